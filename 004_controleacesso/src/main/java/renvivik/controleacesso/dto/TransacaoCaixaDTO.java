/*
 * Flattens a TransacaoCaixa into plain values for JSON. Associated entities are reduced to their
 * names: the parking rule to its name and the system user to the operator name.
 * fromTransacaoCaixaDTOList maps a list one to one, in the same order.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.estacionamento.TransacaoCaixa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Transação de caixa resumida para a consulta das transações de um cliente: os valores e números
 * da transação, com a regra e o operador pelo nome.
 */
public class TransacaoCaixaDTO {

	private Long id;
	private Date data;
	/**
	 * A String here, so the DTO doesn't expose the entity's type for tipo.
	 */
	private String tipo;
	private String codigoCartao;
	private Integer numeroTransacao;
	private Integer numeroFiscal;
	private Integer numeroSessao;
	private BigDecimal valor;
	private BigDecimal desconto;
	private BigDecimal total;
	private String formasPagamento;
	private String regraEstacionamento;
	private String operador;

	public TransacaoCaixaDTO(TransacaoCaixa t) {
		this.id = t.getId();
		this.data = t.getData();
		// String.valueOf turns a null type into the text "null", not a null field.
		this.tipo = String.valueOf(t.getTipo());
		this.codigoCartao = t.getCodigoCartao();
		this.numeroTransacao = t.getNumeroTransacao();
		this.numeroFiscal = t.getNumeroFiscal();
		this.numeroSessao = t.getNumeroSessao();
		this.valor = t.getValor();
		this.desconto = t.getDesconto();
		this.total = t.getTotal();
		this.formasPagamento = t.getFormasPagamento();
		// With no parking rule or no system user, the name fields stay null.
		if (t.getRegraEstacionamento() != null) {
			this.regraEstacionamento = t.getRegraEstacionamento().getNome();
		}
		if (t.getUsuarioSistema() != null) {
			this.operador = t.getUsuarioSistema().getNome();
		}
	}

	/**
	 * A null list throws NullPointerException in the loop; an empty list gives an empty list.
	 */
	public static List<TransacaoCaixaDTO> fromTransacaoCaixaDTOList(List<TransacaoCaixa> transacoes) {
		List<TransacaoCaixaDTO> dtos = new ArrayList<TransacaoCaixaDTO>();
		for (TransacaoCaixa t : transacoes) {
			dtos.add(new TransacaoCaixaDTO(t));
		}
		return dtos;
	}

	public Long getId() {
		return id;
	}

	public Date getData() {
		return data;
	}

	public String getTipo() {
		return tipo;
	}

	public String getCodigoCartao() {
		return codigoCartao;
	}

	public Integer getNumeroTransacao() {
		return numeroTransacao;
	}

	public Integer getNumeroFiscal() {
		return numeroFiscal;
	}

	public Integer getNumeroSessao() {
		return numeroSessao;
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

	public String getFormasPagamento() {
		return formasPagamento;
	}

	public String getRegraEstacionamento() {
		return regraEstacionamento;
	}

	public String getOperador() {
		return operador;
	}
}
