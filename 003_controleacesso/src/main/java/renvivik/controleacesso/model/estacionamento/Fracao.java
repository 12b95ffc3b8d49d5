/*
 * Entity for one charging step: an int duration and a BigDecimal price, with ids from
 * estacionamento_fracao_id_seq, and cacheable. For example, duracao 30 with valor 5.00 is a
 * thirty-minute step priced at 5.00.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;

import java.math.BigDecimal;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Um período de cobrança de uma política: dura duracao minutos e custa valor.
 */
@Entity
@Table(name = "estacionamento_fracao")
@SequenceGenerator(name = "seq_estacionamento_fracao", sequenceName = "estacionamento_fracao_id_seq", allocationSize = 1)
@Cacheable(true)
public class Fracao extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_fracao")
	private Long id;

	/**
	 * Duração em minutos.
	 */
	private int duracao;

	@NotNull
	private BigDecimal valor;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getDuracao() {
		return duracao;
	}

	/**
	 * There is no range check here: zero or negative minutes are stored as given, and a new Fracao
	 * starts at 0.
	 */
	public void setDuracao(int duracao) {
		this.duracao = duracao;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
