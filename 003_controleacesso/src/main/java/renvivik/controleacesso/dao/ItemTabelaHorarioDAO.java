/*
 * Data access for ItemTabelaHorario entities, using only the operations inherited from BaseDAO.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.ItemTabelaHorario;

public class ItemTabelaHorarioDAO extends BaseDAO<ItemTabelaHorario> {

	public ItemTabelaHorarioDAO() {
		super(ItemTabelaHorario.class);
	}
}
