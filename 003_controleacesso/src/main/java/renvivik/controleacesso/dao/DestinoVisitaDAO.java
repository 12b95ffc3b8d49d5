package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.DestinoVisita;

/**
 * DAO for DestinoVisita that adds nothing beyond the inherited BaseDAO operations.
 */
public class DestinoVisitaDAO extends BaseDAO<DestinoVisita> {

	public DestinoVisitaDAO() {
		super(DestinoVisita.class);
	}
}
