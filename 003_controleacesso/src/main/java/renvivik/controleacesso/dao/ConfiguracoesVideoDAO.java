package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.ConfiguracoesVideo;

/**
 * Acesso aos dados do objeto ConfiguracoesVideo
 */
public class ConfiguracoesVideoDAO extends BaseDAO<ConfiguracoesVideo> {

	public ConfiguracoesVideoDAO() {
		super(ConfiguracoesVideo.class);
	}

	/**
	 * A configuração de vídeo (linha de id 1), ou null enquanto não foi salva.
	 */
	public ConfiguracoesVideo buscarConfiguracoes() {
		return localizarPorId(1L);
	}
}
