/*
 * Entity for an invoice with a payment timestamp and a many-to-one link to the TransacaoCaixa in
 * id_transacao_caixa, so several invoices can point to the same transaction. The link loads
 * eagerly, and only REFRESH cascades, so saving an invoice never saves or deletes its transaction,
 * which must already exist.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;

import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Fatura de um credenciado. Fica paga quando ligada à transação de mensalidade que a pagou;
 * cancelar essa transação desfaz a ligação.
 */
@Entity
@Table(name = "estacionamento_credenciado_fatura")
@SequenceGenerator(name = "seq_estacionamento_credenciado_fatura", sequenceName = "estacionamento_credenciado_fatura_id_seq", allocationSize = 1)
public class CredenciadoFatura extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_credenciado_fatura")
	private Long id;

	/**
	 * Stored separately from transacaoCaixa; nothing in this class changes one when the other is
	 * set.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date pagamento;

	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_transacao_caixa")
	private TransacaoCaixa transacaoCaixa;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getPagamento() {
		return pagamento;
	}

	public void setPagamento(Date pagamento) {
		this.pagamento = pagamento;
	}

	public TransacaoCaixa getTransacaoCaixa() {
		return transacaoCaixa;
	}

	/**
	 * Passing null clears id_transacao_caixa on the next save.
	 */
	public void setTransacaoCaixa(TransacaoCaixa transacaoCaixa) {
		this.transacaoCaixa = transacaoCaixa;
	}
}
