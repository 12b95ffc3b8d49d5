/*
 * Persists a named holiday on a calendar date in feriados, audited and second-level cached, where
 * equality depends on the date alone.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import java.util.Date;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Size;

@Entity
@Table(name = "feriados")
@SequenceGenerator(name = "seq_feriados", sequenceName = "feriados_id_seq", allocationSize = 1)
@Auditavel
@Cacheable(true)
public class Feriado extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_feriados")
	private Long id;

	@Size(max = 255)
	private String nome;
	
	/**
	 * TemporalType.DATE stores only the day, so any time of day inside the Date is not kept.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataFeriado;
	
	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Returns nome, which may be null.
	 */
	public String toString() {
		return this.nome;
	}

	public Date getDataFeriado() {
		return dataFeriado;
	}

	public void setDataFeriado(Date data) {
		this.dataFeriado = data;
	}

	/**
	 * Two holidays on the same date are equal even with different names; if either date is null
	 * the result is false, even when obj is this same object.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Feriado)) {
			return false;
		}
		Feriado c = (Feriado) obj;
		if (c.dataFeriado == null || this.dataFeriado == null) {
			return false;
		}
		if (c.dataFeriado.equals(this.dataFeriado)) {
			return true;
		}
		return false;
	}
	
}
