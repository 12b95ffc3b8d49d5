package renvivik.controleacesso.helpers;

/**
 * Versões da aplicação: a do sistema (propriedade CA_VERSION) e a do esquema do índice Lucene
 * (configuração LUCENE_INDEX_VERSION; ao mudar, o índice é recriado na inicialização).
 */
public class AppVersionHelper {

	private static final String VERSAO = "1.0-SNAPSHOT";
	private static final String VERSAO_INDICE = "1";

	public static String getVersion() {
		return VERSAO;
	}

	public static String getIndexVersion() {
		return VERSAO_INDICE;
	}
}
