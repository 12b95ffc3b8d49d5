package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesEstacionamento;

/**
 * The parking settings are one row with the fixed id 1, created at start-up.
 */
public class ConfiguracoesEstacionamentoDAO extends BaseDAO<ConfiguracoesEstacionamento> {

	public ConfiguracoesEstacionamentoDAO() {
		super(ConfiguracoesEstacionamento.class);
	}

	/**
	 * Returns null until the row with id 1 exists.
	 */
	public ConfiguracoesEstacionamento obterConfiguracoes() {
		return localizarPorId(1L);
	}
}
