/*
 * Exposes UsuarioSistema records under /sistemausuariospermissao, gated by the USUARIOSISTEMA
 * permission, with only the DAO hook defined here.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.dao.UsuarioSistemaDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/sistemausuariospermissao")
@ManagedBean
@PermissaoRequerida(permissoes={Permissao.USUARIOSISTEMA})
public class UsuarioSistemaService extends CrudService<UsuarioSistema>{
	private UsuarioSistemaDAO usuarioSistemaDAO = new UsuarioSistemaDAO();

	// Overrides the CrudService hook and returns this service's one UsuarioSistemaDAO instance.
	@Override
	public BaseDAO<UsuarioSistema> getDao() {
		return usuarioSistemaDAO;
	}
}
