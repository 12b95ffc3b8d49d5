/*
 * Pairs a payment method with an amount. Only the amount has a setter, so the method stays fixed
 * after construction while the amount can be replaced.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.estacionamento.FormaPagamento;

import java.math.BigDecimal;

/**
 * Amount received with one payment method.
 */
public class ValorFormaPagamento {

	private FormaPagamento formaPagamento;
	private BigDecimal valor;

	public ValorFormaPagamento(FormaPagamento formaPagamento, BigDecimal valor) {
		this.formaPagamento = formaPagamento;
		this.valor = valor;
	}

	public FormaPagamento getFormaPagamento() {
		return formaPagamento;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
