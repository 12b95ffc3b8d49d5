/*
 * Exposes UsuarioEspecial records under /uespeciais, gated by the USUARIOSESPECIAIS permission,
 * with only the DAO hook defined here.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.dao.UsuarioEspecialDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.UsuarioEspecial;
import renvivik.controleacesso.model.permissoes.Permissao;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/uespeciais")
@ManagedBean
@PermissaoRequerida(permissoes=Permissao.USUARIOSESPECIAIS)
public class UsuarioEspecialService extends CrudService<UsuarioEspecial>{
	
	private UsuarioEspecialDAO usuarioEspecialDAO = new UsuarioEspecialDAO();

	/**
	 * Overrides the CrudService hook and returns this service's one UsuarioEspecialDAO.
	 */
	@Override
	public BaseDAO<UsuarioEspecial> getDao() {
		return usuarioEspecialDAO;
	}

}
