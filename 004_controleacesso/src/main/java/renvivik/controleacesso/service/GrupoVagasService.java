/*
 * Serves GrupoVagas records under /grupos by supplying a GrupoVagasDAO to the generic CrudService.
 * The annotation names GRUPOS as the permission and USUARIOS and CREDENCIADOS as alternatives.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.GrupoVagasDAO;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.model.permissoes.Permissao;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/grupos")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.GRUPOS, permissoesAlternativas = { Permissao.USUARIOS, Permissao.CREDENCIADOS })
public class GrupoVagasService extends CrudService<GrupoVagas> {

	private GrupoVagasDAO grupoVagasDAO = new GrupoVagasDAO();

	@Override
	public BaseDAO<GrupoVagas> getDao() {
		return grupoVagasDAO;
	}

}
