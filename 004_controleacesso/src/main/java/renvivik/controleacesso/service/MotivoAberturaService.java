/*
 * REST resource at /motivos that exposes CRUD operations for MotivoAbertura through CrudService,
 * which gets its data access from getDao. The annotation names MOTIVOABERTURA as the required
 * permission and ABRIRPORTA as an alternative.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.MotivoAberturaDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.MotivoAbertura;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/motivos")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.MOTIVOABERTURA,permissoesAlternativas = Permissao.ABRIRPORTA)
public class MotivoAberturaService extends CrudService<MotivoAbertura>{

	/**
	 * Each service instance creates and keeps its own DAO.
	 */
	private MotivoAberturaDAO motivoAberturaDAO = new MotivoAberturaDAO();
	
	@Override
	public BaseDAO<MotivoAbertura> getDao() {
		return motivoAberturaDAO;
	}	
	
	
}
