/*
 * Data access for Setor entities, using only the operations inherited from BaseDAO.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.Setor;

public class SetorDAO extends BaseDAO<Setor> {

	public SetorDAO() {
		super(Setor.class);
	}
}
