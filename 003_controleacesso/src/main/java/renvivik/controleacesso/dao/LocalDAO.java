package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Local;

/**
 * DAO for Local that adds nothing beyond the inherited BaseDAO operations.
 */
public class LocalDAO extends BaseDAO<Local> {

	public LocalDAO() {
		super(Local.class);
	}
}
