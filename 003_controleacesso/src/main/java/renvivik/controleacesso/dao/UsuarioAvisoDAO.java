package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.UsuarioAviso;

/**
 * DAO for UsuarioAviso that adds nothing beyond the inherited BaseDAO operations.
 */
public class UsuarioAvisoDAO extends BaseDAO<UsuarioAviso> {

	public UsuarioAvisoDAO() {
		super(UsuarioAviso.class);
	}
}
