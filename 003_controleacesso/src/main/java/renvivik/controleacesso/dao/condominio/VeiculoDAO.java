/*
 * Binds UsuarioDAO to Veiculo by class token; TipoVeiculoDAO serves the same entity through
 * BaseDAO instead.
 */
package renvivik.controleacesso.dao.condominio;

import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.model.condominio.Veiculo;

/**
 * UsuarioDAO bound to Veiculo.
 */
public class VeiculoDAO extends UsuarioDAO<Veiculo> {

	public VeiculoDAO() {
		super(Veiculo.class);
	}
}
