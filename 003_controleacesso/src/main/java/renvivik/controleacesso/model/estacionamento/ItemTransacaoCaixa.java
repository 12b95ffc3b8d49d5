/*
 * Persists one share of a cash transaction's amount together with the payment method that covered
 * it. Each row points to its TransacaoCaixa through id_transacao_caixa and to a FormaPagamento
 * through id_forma_pagamento. Both links load eagerly and cascade only REFRESH, so the transaction
 * and the payment method must already be persisted before an item that references them is saved.
 * Jackson leaves the transacao field out when writing JSON, so serializing a transaction together
 * with its items does not loop back.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.math.BigDecimal;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Parte do valor de uma transação paga com uma forma de pagamento.
 */
@Entity
@Table(name = "estacionamento_item_transacao_caixa")
@SequenceGenerator(name = "seq_estacionamento_item_transacao_caixa", sequenceName = "estacionamento_item_transacao_caixa_id_seq", allocationSize = 1)
public class ItemTransacaoCaixa extends BaseModel {

	/**
	 * Ids come one at a time from estacionamento_item_transacao_caixa_id_seq, because
	 * allocationSize 1 makes every insert fetch a fresh sequence value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_item_transacao_caixa")
	private Long id;

	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_transacao_caixa")
	@JsonBackReference(value = "transacao")
	private TransacaoCaixa transacao;

	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_forma_pagamento")
	private FormaPagamento formaPagamento;

	private BigDecimal valor;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public TransacaoCaixa getTransacao() {
		return transacao;
	}

	public void setTransacao(TransacaoCaixa transacao) {
		this.transacao = transacao;
	}

	public FormaPagamento getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(FormaPagamento formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
