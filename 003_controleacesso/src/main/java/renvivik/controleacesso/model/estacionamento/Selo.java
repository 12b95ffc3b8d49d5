/*
 * Persisted discount stamp keyed by its own text value, built from a decoded ValorSelo and
 * optionally linked to the cash transaction it was applied to. The usage date and the
 * lowest-discount flag carry defaults in field initialisers and extra null fallbacks in their
 * getters.
 */
package renvivik.controleacesso.model.estacionamento;

import com.fasterxml.jackson.annotation.JsonBackReference;

import estacionamento.selo.TipoDesconto;
import estacionamento.selo.ValorSelo;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "estacionamento_desconto_selo")
public class Selo {
	/**
	 * The stamp text is the primary key, so the same stamp cannot be stored twice; it is limited
	 * to 64 characters.
	 */
	@Id
	@Column(nullable = false, length = 64, unique = true)
	private String valorSelo;
	private int codigoGaragem;
	private int serial;
	@Enumerated(EnumType.STRING)
	private TipoDesconto tipoDesconto;
	private BigDecimal valor;
	private BigDecimal valorVenda;
	private Date dataExpiracao;
	/**
	 * Starts at the moment the object is created; JPA loading overwrites it with the stored value,
	 * which may be null.
	 */
	private Date dataUtilizacao = new Date();
	private Boolean menorDescontoTransacao  = false;
	
	/**
	 * Marked as the back side for JSON, so this field is skipped when serialising and the
	 * transaction-to-stamp cycle is not followed.
	 */
	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_transacao_caixa")
	@JsonBackReference("transacao")
	private TransacaoCaixa transacao;

	
	public Selo() {}
	
	/**
	 * Copies every decoded field from valorSelo; transacao stays null, dataUtilizacao keeps its
	 * creation-time value and menorDescontoTransacao stays false.
	 */
	public Selo(String strSelo, ValorSelo valorSelo){
		this.codigoGaragem = valorSelo.getCodigoGaragem();
		this.serial = valorSelo.getSerial();
		this.tipoDesconto = valorSelo.getTipoDesconto();
		this.dataExpiracao = valorSelo.getExpiracao();
		this.valorSelo = strSelo;
		this.valor = valorSelo.getValorDesconto();
		this.valorVenda = valorSelo.getValorVenda();
		
	}

	public String getValorSelo() {
		return valorSelo;
	}

	public void setValorSelo(String valorSelo) {
		this.valorSelo = valorSelo;
	}

	public int getCodigoGaragem() {
		return codigoGaragem;
	}

	public void setCodigoGaragem(int codigoGaragem) {
		this.codigoGaragem = codigoGaragem;
	}

	public int getSerial() {
		return serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	public TipoDesconto getTipoDesconto() {
		return tipoDesconto;
	}

	public void setTipoDesconto(TipoDesconto tipoDesconto) {
		this.tipoDesconto = tipoDesconto;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public Date getDataExpiracao() {
		return dataExpiracao;
	}

	public void setDataExpiracao(Date dataExpiracao) {
		this.dataExpiracao = dataExpiracao;
	}

	/**
	 * A null date is answered with the current time on each call without being stored, so two
	 * calls can return different values.
	 */
	public Date getDataUtilizacao() {
		if(this.dataUtilizacao == null){
			return new Date();
		}
		
		return dataUtilizacao;
	}

	public void setDataUtilizacao(Date dataUtilizacao) {
		this.dataUtilizacao = dataUtilizacao;
	}

	public BigDecimal getValorVenda() {
		return valorVenda;
	}

	public void setValorVenda(BigDecimal valorVenda) {
		this.valorVenda = valorVenda;
	}

	public TransacaoCaixa getTransacao() {
		return transacao;
	}

	public void setTransacao(TransacaoCaixa transacao) {
		this.transacao = transacao;
	}

	/**
	 * A null flag becomes true and is stored, while a newly built Selo starts at false.
	 */
	public Boolean getMenorDescontoTransacao() {
		if (this.menorDescontoTransacao == null) {
			this.menorDescontoTransacao = true;
		}
		return menorDescontoTransacao;
	}

	public void setMenorDescontoTransacao(Boolean menorDescontoTransacao) {
		this.menorDescontoTransacao = menorDescontoTransacao;
	}
}
