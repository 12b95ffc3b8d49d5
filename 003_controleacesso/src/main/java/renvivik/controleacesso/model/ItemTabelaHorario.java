/*
 * Persists one schedule entry: an entry time, an exit time and eight day flags covering Sunday to
 * Saturday plus holidays. getDiasdasemana combines the flags into a bitmask. equals and hashCode
 * compare entries by that mask and the two times and ignore the id.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "itens_tabela_horario")
@SequenceGenerator(name = "seq_itens_tabela_horario", sequenceName = "itens_tabela_horario_id_seq", allocationSize = 1)
@Cacheable(value = true)
public class ItemTabelaHorario extends BaseModel {
	
	/**
	 * Each day is a distinct power of two so days can be combined with | into one int. All eight
	 * together give 255.
	 */
	public static final int DOMINGO = 1;
	public static final int SEGUNDA = 2;
	public static final int TERCA = 4;
	public static final int QUARTA = 8;
	public static final int QUINTA = 16;
	public static final int SEXTA = 32;
	public static final int SABADO = 64;
	public static final int FERIADOS = 128;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_itens_tabela_horario")
	private Long id;
	/**
	 * Both times are full timestamps, so equality compares the whole Date value, including the
	 * date part.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date entrada;
	@Temporal(TemporalType.TIMESTAMP)
	private Date saida;
	/**
	 * The day flags are nullable, and a null flag counts the same as false in the mask.
	 */
	private Boolean dom;
	private Boolean seg;
	private Boolean ter;
	private Boolean qua;
	private Boolean qui;
	private Boolean sex;
	private Boolean sab;
	private Boolean feriado;

	public Boolean getDom() {
		return dom;
	}

	public void setDom(Boolean dom) {
		this.dom = dom;
	}

	public Boolean getQua() {
		return qua;
	}

	public void setQua(Boolean quar) {
		this.qua = quar;
	}

	public Boolean getQui() {
		return qui;
	}

	public void setQui(Boolean qui) {
		this.qui = qui;
	}

	public Boolean getSab() {
		return sab;
	}

	public void setSab(Boolean sab) {
		this.sab = sab;
	}

	public Boolean getSeg() {
		return seg;
	}

	public void setSeg(Boolean seg) {
		this.seg = seg;
	}

	public Boolean getSex() {
		return sex;
	}

	public void setSex(Boolean sex) {
		this.sex = sex;
	}

	public Boolean getTer() {
		return ter;
	}

	public void setTer(Boolean ter) {
		this.ter = ter;
	}
	
	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "arrumar";
	}

	public Date getEntrada() {
		return entrada;
	}

	public void setEntrada(Date entrada) {
		this.entrada = entrada;
	}

	public Date getSaida() {
		return saida;
	}

	public void setSaida(Date saida) {
		this.saida = saida;
	}

	/**
	 * Not stored; built from the day flags. Example: seg, qua and sex true gives 2 | 8 | 32 = 42.
	 * A flag left null counts as false.
	 */
	@Transient
	public int getDiasdasemana() {
		// Starts at 0, so an entry with no day set returns 0.
		int diasdasemana = 0;

		if (Boolean.TRUE.equals(dom)) {
			diasdasemana |= DOMINGO;
		}

		if (Boolean.TRUE.equals(seg)) {
			diasdasemana |= SEGUNDA;
		}

		if (Boolean.TRUE.equals(ter)) {
			diasdasemana |= TERCA;
		}

		if (Boolean.TRUE.equals(qua)) {
			diasdasemana |= QUARTA;
		}

		if (Boolean.TRUE.equals(qui)) {
			diasdasemana |= QUINTA;
		}

		if (Boolean.TRUE.equals(sex)) {
			diasdasemana |= SEXTA;
		}

		if (Boolean.TRUE.equals(sab)) {
			diasdasemana |= SABADO;
		}
		
		if (Boolean.TRUE.equals(feriado)) {
			diasdasemana |= FERIADOS;
		}

		return diasdasemana;
	}

	/**
	 * Ignores id, so two stored entries with different ids but the same days and times are equal.
	 * Because the mask treats null as false, an entry with seg null equals one with seg false when
	 * everything else matches.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ItemTabelaHorario)) {
			return false;
		}
		ItemTabelaHorario c = (ItemTabelaHorario) obj;
		if (c.getDiasdasemana() == this.getDiasdasemana() && Objects.equals(c.entrada, this.entrada)
				&& Objects.equals(c.saida, this.saida)) {
			return true;
		}
		return false;
	}

	/**
	 * Built from the same three values that equals compares, so equal entries always share a hash.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 53 * hash + (this.entrada != null ? this.entrada.hashCode() : 0);
		hash = 53 * hash + (this.saida != null ? this.saida.hashCode() : 0);
		hash = 53 * hash + this.getDiasdasemana();
		return hash;
	}

	public Boolean getFeriado() {
		return feriado;
	}

	public void setFeriado(Boolean feriado) {
		this.feriado = feriado;
	}
}
