package renvivik.controleacesso.api;

/**
 * Resultado da decisão de acesso, com a direção liberada e o número de vagas a informar à
 * controladora.
 */
public class AcaoAcesso {

	public enum Acao {
		NEGADO, IGNORAR, PERMITIDO, PERMITIDO_ALARME, PERMITIDO_OFFLINE
	}

	private Acao acao;

	/**
	 * 0 qualquer sentido, 1 entrada, 2 saída (índice de Direction).
	 */
	private int direcao;

	/**
	 * 0xFF quando não há contagem de vagas.
	 */
	private int numeroVagas;

	public AcaoAcesso(Acao acao) {
		this.acao = acao;
	}

	public AcaoAcesso(Acao acao, int direcao, int numeroVagas) {
		this.acao = acao;
		this.direcao = direcao;
		this.numeroVagas = numeroVagas;
	}

	public Acao getAcao() {
		return acao;
	}

	public int getDirecao() {
		return direcao;
	}

	public void setDirecao(int direcao) {
		this.direcao = direcao;
	}

	/**
	 * Código enviado à controladora com a autorização: o número de vagas.
	 */
	public int getCode() {
		return numeroVagas;
	}
}
