/*
 * REST resource at /operadoresgrupo that exposes CRUD operations for OperadorGrupo through
 * CrudService. The annotation requires the USUARIOSISTEMA permission. The DAO is supplied to the
 * base class through getDao.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.OperadorGrupoDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.permissoes.OperadorGrupo;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/operadoresgrupo")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.USUARIOSISTEMA)
public class OperadorGrupoService extends CrudService<OperadorGrupo>{

	private OperadorGrupoDAO operadorGrupoDAO = new OperadorGrupoDAO();
	
	@Override
	public BaseDAO<OperadorGrupo> getDao() {
		return operadorGrupoDAO;
	}

     	
}
