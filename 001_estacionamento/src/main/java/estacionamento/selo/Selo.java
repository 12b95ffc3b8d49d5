package estacionamento.selo;

/**
 * Representação do selo.<br/>
 * No selo são contidas {@link #seloCodigoBarra} e {@link #seloValorImpresso}
 * 
 *
 */
public class Selo {
	/**
	 * Valor do selo para imprimir no código de barras
	 */
	private String seloCodigoBarra;
	/**
	 * Valor do selo para imprimir no formato real do selo
	 */
	private String seloValorImpresso;

	public Selo(String seloCodigoBarra, String seloValorImpresso) {
		super();
		this.seloCodigoBarra = seloCodigoBarra;
		this.seloValorImpresso = seloValorImpresso;
	}

	public String getSeloCodigoBarra() {
		return seloCodigoBarra;
	}

	public void setSeloCodigoBarra(String seloCodigoBarra) {
		this.seloCodigoBarra = seloCodigoBarra;
	}

	public String getSeloValorImpresso() {
		return seloValorImpresso;
	}

	public void setSeloValorImpresso(String seloValorImpresso) {
		this.seloValorImpresso = seloValorImpresso;
	}
}
