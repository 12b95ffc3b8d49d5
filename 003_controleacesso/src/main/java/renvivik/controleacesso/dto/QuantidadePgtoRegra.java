/*
 * Holds one row of TransacaoCaixaDAO.listarQuantidadesPorRegra: its JPQL constructor expression
 * passes the rule, count(t) and sum(t.valor) to the constructor in that order.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;

import java.math.BigDecimal;

/**
 * Number and amount of the payments made under one parking rule.
 */
public class QuantidadePgtoRegra {

	private RegraEstacionamento regraEstacionamento;
	/**
	 * Typed Long to match what JPQL count yields.
	 */
	private Long quantidade;
	/**
	 * sum(t.valor) gives null when every summed value is null.
	 */
	private BigDecimal valor;

	public QuantidadePgtoRegra(RegraEstacionamento regraEstacionamento, Long quantidade, BigDecimal valor) {
		this.regraEstacionamento = regraEstacionamento;
		this.quantidade = quantidade;
		this.valor = valor;
	}

	public RegraEstacionamento getRegraEstacionamento() {
		return regraEstacionamento;
	}

	public Long getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Long quantidade) {
		this.quantidade = quantidade;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
