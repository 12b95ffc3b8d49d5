package renvivik.controleacesso.api;

/**
 * Sentido de passagem, indexado pela direção de AcaoAcesso: 0 qualquer, 1 entrada, 2 saída.
 */
public enum Direction {

	AMBOS, ENTRADA, SAIDA
}
