/*
 * Data access for TabelaHorario entities, using only the operations inherited from BaseDAO.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.TabelaHorario;

public class TabelaHorarioDAO extends BaseDAO<TabelaHorario> {

	public TabelaHorarioDAO() {
		super(TabelaHorario.class);
	}
}
