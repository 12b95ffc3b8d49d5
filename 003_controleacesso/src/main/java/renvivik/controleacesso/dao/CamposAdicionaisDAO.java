/*
 * Data access for CamposAdicionais entities, using only the operations inherited from BaseDAO.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.CamposAdicionais;

public class CamposAdicionaisDAO extends BaseDAO<CamposAdicionais> {

	public CamposAdicionaisDAO() {
		super(CamposAdicionais.class);
	}
}
