/*
 * Hands Morador.class to the UsuarioDAO constructor, the only runtime token of the generic entity
 * type.
 */
package renvivik.controleacesso.dao.condominio;

import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.model.condominio.Morador;

/**
 * UsuarioDAO bound to Morador.
 */
public class MoradorDAO extends UsuarioDAO<Morador> {

	public MoradorDAO() {
		super(Morador.class);
	}
}
