package renvivik.controleacesso.estacionamento;

import java.math.BigDecimal;

/**
 * Resultado de um cálculo da CalculadoraCobranca: o valor ainda devido e os minutos que restam da
 * fração paga, que a liberação do ticket soma à validade.
 */
public class Cobranca {

	private BigDecimal valorDevido;

	private int tempoLiberado;

	public Cobranca(BigDecimal valorDevido, int tempoLiberado) {
		this.valorDevido = valorDevido;
		this.tempoLiberado = tempoLiberado;
	}

	public BigDecimal getValorDevido() {
		return valorDevido;
	}

	public int getTempoLiberado() {
		return tempoLiberado;
	}
}
