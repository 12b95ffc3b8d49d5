/*
 * Data access for Feriado entities through BaseDAO, with one plain listing added.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Feriado;

import java.util.List;

/**
 * Acesso aos dados dos feriados.
 */
public class FeriadoDAO extends BaseDAO<Feriado> {

	public FeriadoDAO() {
		super(Feriado.class);
	}

	/**
	 * Returns just the dados list of the inherited listar() result.
	 */
	public List<Feriado> listarFeriados() {
		return listar().dados;
	}
}
