/*
 * Data access for GrupoVagas entities, using only inherited BaseDAO operations.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.GrupoVagas;

public class GrupoVagasDAO extends BaseDAO<GrupoVagas> {

	public GrupoVagasDAO() {
		super(GrupoVagas.class);
	}
}
