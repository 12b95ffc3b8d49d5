/*
 * Persisted, auditable parking rule that owns a set of items, each tying a time table to a parking
 * policy, plus an optional tie-breaking rule. Lookups take a moment and a holiday list, find the
 * first item whose time table contains that moment, and read the matching tolerance from its
 * policy, falling back to zero when none matches. Two flags default to true both at construction
 * and when read back as null.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.annotations.Auditavel;
import renvivik.controleacesso.model.Feriado;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "estacionamento_regra")
@SequenceGenerator(name = "seq_estacionamento_regra", sequenceName = "estacionamento_regra_id_seq", allocationSize = 1)
@Auditavel
@Cacheable(true)
public class RegraEstacionamento extends ModelNaoDeletavel {
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_regra")
	private Long id;

	@NotNull(message = "É necessário preencher o campo nome.")
	@Size(max = 255)
	private String nome;

	/**
	 * Items are owned: saving or deleting the rule cascades to them, and an item removed from the
	 * set is deleted. The set is a HashSet, so its iteration order is not fixed.
	 */
	@OneToMany(mappedBy = "regraestacionamento", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	@JsonManagedReference("regraestacionamento")
	private Set<ItemRegraEstacionamento> itensRegraEstacionamento = new HashSet<>();

	@ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_regra_desempate")
	private RegraDesempateDisponivel regraDesempate;

	private Boolean disponivelCaixa = true;
	private Boolean permitePagamentoAntecipado = true;

	@Type(type = "text")
	private String obs;

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns the first item in set iteration order whose time table contains data; if time tables
	 * overlap, which item wins is not defined. Returns null when none match, including when the
	 * set is empty.
	 */
	public ItemRegraEstacionamento obterPoliticaValidaEm(Date data, List<Feriado> feriados) {
		for (ItemRegraEstacionamento item : itensRegraEstacionamento){
			if (item.getTabelahorario().estaDentro(data, feriados)){
				return item;
			}	
		}
		return null;
	}
	
	/**
	 * This and the three lookups below return 0 when no item covers the moment, so an uncovered
	 * time gets no tolerance rather than an error.
	 */
	public int obterToleranciaSaidaValidaNoMomento(List<Feriado> feriados, Date momento){
		ItemRegraEstacionamento regra = obterPoliticaValidaEm(momento, feriados);
		if (regra == null){
			return 0;
		}
		return regra.getPoliticaestacionamento().getToleranciaSaida();
	}
	
	public int obterToleranciaEntradaValidaNoMomento(List<Feriado> feriados, Date momento){
		ItemRegraEstacionamento regra = obterPoliticaValidaEm(momento, feriados);
		if (regra == null){
			return 0;
		}
		return regra.getPoliticaestacionamento().getToleranciaEntrada();
	}
	
	public int obterToleranciaPagamentoValidaNoMomento(List<Feriado> feriados, Date momento){
		ItemRegraEstacionamento regra = obterPoliticaValidaEm(momento, feriados);
		if (regra == null){
			return 0;
		}
		return regra.getPoliticaestacionamento().getToleranciaPagamento();
	}
	
	public int obterToleranciaCargaDescargaValidaNoMomento(List<Feriado> feriados, Date momento){
		ItemRegraEstacionamento regra = obterPoliticaValidaEm(momento, feriados);
		if (regra == null){
			return 0;
		}
		return regra.getPoliticaestacionamento().getToleranciaCargaDescarga();
	}
	
	@JsonManagedReference("regraestacionamento")
	public Set<ItemRegraEstacionamento> getItensRegraEstacionamento() {
		return itensRegraEstacionamento;
	}

	@JsonManagedReference("regraestacionamento")
	public void setItensRegraEstacionamento(Set<ItemRegraEstacionamento> itemregraestacionamento) {
		this.itensRegraEstacionamento = itemregraestacionamento;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public RegraDesempateDisponivel getRegraDesempate() {
		return regraDesempate;
	}

	public void setRegraDesempate(RegraDesempateDisponivel regraDesempate) {
		this.regraDesempate = regraDesempate;
	}

	/**
	 * A null flag is stored back as true before unboxing, which keeps the primitive return from
	 * throwing.
	 */
	public boolean isPermitePagamentoAntecipado() {
		if(this.permitePagamentoAntecipado == null)
			this.permitePagamentoAntecipado = true;
		
		return permitePagamentoAntecipado;
	}

	/**
	 * Takes a primitive, so this flag cannot be set back to null through the setter, unlike
	 * disponivelCaixa.
	 */
	public void setPermitePagamentoAntecipado(boolean permitePagamentoAntecipado) {
		this.permitePagamentoAntecipado = permitePagamentoAntecipado;
	}

	/**
	 * Same null-to-true repair as above, but returns the boxed value.
	 */
	public Boolean isDisponivelCaixa() {
		if (this.disponivelCaixa == null)
			this.disponivelCaixa = true;
		return disponivelCaixa;
	}

	public void setDisponivelCaixa(Boolean disponivelCaixa) {
		this.disponivelCaixa = disponivelCaixa;
	}
}
