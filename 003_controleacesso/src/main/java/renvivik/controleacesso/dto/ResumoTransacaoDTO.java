/*
 * Built by the constructor expression in TransacaoCaixaDAO.listarResumoPorSessao, one instance per
 * tipo group, with arguments in the order tipo, valor, desconto, total.
 */
package renvivik.controleacesso.dto;

import java.math.BigDecimal;

/**
 * Sums of the transactions of one tipo in a cash session.
 */
public class ResumoTransacaoDTO {

	private char tipo;
	private BigDecimal valor;
	/**
	 * Null when every desconto in the group is null.
	 */
	private BigDecimal desconto;
	private BigDecimal total;

	public ResumoTransacaoDTO(char tipo, BigDecimal valor, BigDecimal desconto, BigDecimal total) {
		this.tipo = tipo;
		this.valor = valor;
		this.desconto = desconto;
		this.total = total;
	}

	public char getTipo() {
		return tipo;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public BigDecimal getTotal() {
		return total;
	}
}
