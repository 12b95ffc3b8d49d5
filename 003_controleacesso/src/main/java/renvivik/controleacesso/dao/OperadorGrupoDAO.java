package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.permissoes.OperadorGrupo;

/**
 * Acesso aos dados do objeto OperadorGrupo
 */
public class OperadorGrupoDAO extends BaseDAO<OperadorGrupo> {

	/**
	 * Binds the generic BaseDAO operations to the OperadorGrupo entity class.
	 */
	public OperadorGrupoDAO() {
		super(OperadorGrupo.class);
	}
}
