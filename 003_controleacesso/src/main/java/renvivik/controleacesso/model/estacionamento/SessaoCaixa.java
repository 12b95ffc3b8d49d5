/*
 * Persisted cash-register session recording who opened and closed it, when, the opening and
 * closing amounts, and running totals for takings, withdrawals and deposits. The total getters
 * turn null into zero and store it, the increment and decrement methods build on those getters,
 * and getSaldo combines the opening amount with the three totals.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.math.BigDecimal;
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
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "estacionamento_sessao_caixa")
@SequenceGenerator(name = "seq_estacionamento_sessao_caixa", sequenceName = "estacionamento_sessao_caixa_id_seq", allocationSize = 1)
public class SessaoCaixa extends BaseModel {
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_sessao_caixa")
	private Long id;

	@NotNull
	@Temporal(TemporalType.TIMESTAMP)
	private Date horarioAbertura;

	@Temporal(TemporalType.TIMESTAMP)
	private Date horarioFechamento;

	@NotNull
	private BigDecimal valorAbertura;

	/**
	 * Required by validation like valorAbertura, so a session must carry a closing amount before
	 * it is saved even though horarioFechamento may still be null.
	 */
	@NotNull
	private BigDecimal valorFechamento;

	/**
	 * Running totals start at zero; BigDecimal is immutable, so each change replaces the field
	 * through its setter.
	 */
	private BigDecimal totalArrecadacao = BigDecimal.ZERO;

	private BigDecimal totalSangria = BigDecimal.ZERO;

	private BigDecimal totalAporte = BigDecimal.ZERO;

	/**
	 * Session number kept as given; nothing here assigns or checks it.
	 */
	private Integer numeroSessao;

	/**
	 * Operator and register links cascade only REFRESH and load eagerly; saving a session never
	 * saves a UsuarioSistema or Caixa.
	 */
	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_operador_abertura")
	private UsuarioSistema operadorAbertura;

	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_operador_fechamento")
	private UsuarioSistema operadorFechamento;

	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_caixa")
	private Caixa caixa;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public UsuarioSistema getOperadorAbertura() {
		return operadorAbertura;
	}

	public void setOperadorAbertura(UsuarioSistema operadorAbertura) {
		this.operadorAbertura = operadorAbertura;
	}

	public UsuarioSistema getOperadorFechamento() {
		return operadorFechamento;
	}

	public void setOperadorFechamento(UsuarioSistema operadorFechamento) {
		this.operadorFechamento = operadorFechamento;
	}

	public Date getHorarioAbertura() {
		return horarioAbertura;
	}

	public void setHorarioAbertura(Date horarioAbertura) {
		this.horarioAbertura = horarioAbertura;
	}

	public Date getHorarioFechamento() {
		return horarioFechamento;
	}

	public void setHorarioFechamento(Date horarioFechamento) {
		this.horarioFechamento = horarioFechamento;
	}

	public BigDecimal getValorAbertura() {
		return valorAbertura;
	}

	public void setValorAbertura(BigDecimal valorAbertura) {
		this.valorAbertura = valorAbertura;
	}

	public BigDecimal getValorFechamento() {
		return valorFechamento;
	}

	public void setValorFechamento(BigDecimal valorFechamento) {
		this.valorFechamento = valorFechamento;
	}

	public Caixa getCaixa() {
		return caixa;
	}

	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;
	}

	public BigDecimal getTotalArrecadacao() {
		// Repairs a null total to zero in place, so arithmetic on it never starts from null.
		if (totalArrecadacao == null) {
			totalArrecadacao = BigDecimal.ZERO;
		}
		return totalArrecadacao;
	}

	/**
	 * Adds to takings and returns the new total; a null incremento makes add throw, leaving the
	 * total unchanged.
	 */
	public BigDecimal incrementarArrecadacao(BigDecimal incremento) {
		setTotalArrecadacao(getTotalArrecadacao().add(incremento));
		return getTotalArrecadacao();
	}

	/**
	 * Subtracts from takings and returns the new total; nothing here stops it going below zero,
	 * for example 10 minus 15 gives -5.
	 */
	public BigDecimal decrementarArrecadacao(BigDecimal decremento) {
		setTotalArrecadacao(getTotalArrecadacao().subtract(decremento));
		return getTotalArrecadacao();
	}

	public void setTotalArrecadacao(BigDecimal totalArrecadacao) {
		this.totalArrecadacao = totalArrecadacao;
	}

	public BigDecimal getTotalSangria() {
		if (totalSangria == null) {
			totalSangria = BigDecimal.ZERO;
		}
		return totalSangria;
	}

	/**
	 * Adds to the withdrawal total, which getSaldo subtracts.
	 */
	public BigDecimal incrementarTotalSangria(BigDecimal incremento) {
		setTotalSangria(getTotalSangria().add(incremento));
		return getTotalSangria();
	}

	public void setTotalSangria(BigDecimal totalSangria) {
		this.totalSangria = totalSangria;
	}

	public BigDecimal getTotalAporte() {
		if (totalAporte == null) {
			totalAporte = BigDecimal.ZERO;
		}
		return totalAporte;
	}

	/**
	 * Adds to the deposit total, which getSaldo adds.
	 */
	public BigDecimal incrementarTotalAporte(BigDecimal incremento) {
		setTotalAporte(getTotalAporte().add(incremento));
		return getTotalAporte();
	}

	public void setTotalAporte(BigDecimal totalAporte) {
		this.totalAporte = totalAporte;
	}

	/**
	 * Opening amount plus deposits plus takings minus withdrawals: opening 100, deposits 20,
	 * takings 50, withdrawals 30 gives 140. valorAbertura has no null fallback, so it must be set
	 * before this is called.
	 */
	public BigDecimal getSaldo() {
		return getValorAbertura().add(this.getTotalAporte()).add(getTotalArrecadacao()).subtract(getTotalSangria());
	}

	public Integer getNumeroSessao() {
		return numeroSessao;
	}

	public void setNumeroSessao(Integer numeroSessao) {
		this.numeroSessao = numeroSessao;
	}
}
