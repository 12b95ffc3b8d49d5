/*
 * Binds UsuarioDAO to PrestadorServico through its class token and adds no query of its own.
 */
package renvivik.controleacesso.dao.condominio;

import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.model.condominio.PrestadorServico;

/**
 * UsuarioDAO bound to PrestadorServico.
 */
public class PrestadorServicoDAO extends UsuarioDAO<PrestadorServico> {

	public PrestadorServicoDAO() {
		super(PrestadorServico.class);
	}
}
