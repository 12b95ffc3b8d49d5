/*
 * Data access for Departamento entities, using only the operations inherited from BaseDAO.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Departamento;

public class DepartamentoDAO extends BaseDAO<Departamento> {

	public DepartamentoDAO() {
		super(Departamento.class);
	}
}
