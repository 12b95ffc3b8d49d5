/*
 * Persisted, auditable sector with a name, notes and an owned set of links to parking rules, each
 * link tagged with a type character. regraAssoaciadaPorTipo resolves the rule for a type, falling
 * back to the links tagged 'T'.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "setor")
@SequenceGenerator(name = "seq_setor", sequenceName = "setor_id_seq", allocationSize = 1)
@Auditavel
@Cacheable(true)
public class Setor extends BaseModel {
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_setor")
	private Long id;

	@Size(max = 255)
	private String nome;
	
	/**
	 * Links are owned: cascade ALL plus orphanRemoval deletes a link dropped from the set; the
	 * collection also has its own non-strict read-write cache.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
	private Set<SetorRegraEstacionamento> regrasEstacionamentoAssociadas = new HashSet<SetorRegraEstacionamento>();
	
	@Column(columnDefinition = "text")
	private String obs;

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
	
	@Override
	public String toString() {
		return nome;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public Set<SetorRegraEstacionamento> getRegrasEstacionamentoAssociadas() {
		return regrasEstacionamentoAssociadas;
	}

	public void setRegrasEstacionamentoAssociadas(Set<SetorRegraEstacionamento> regrasEstacionamentoAssociadas) {
		this.regrasEstacionamentoAssociadas = regrasEstacionamentoAssociadas;
	}
	
	/**
	 * Scans all links and keeps the last match in HashSet order, so with two links of the same
	 * type the one returned is not fixed. If none match, a second pass looks for 'T'; asking 'M'
	 * with links only of types 'T' and 'V' returns the 'T' rule. Returns null if neither exists.
	 */
	public RegraEstacionamento regraAssoaciadaPorTipo(char tipo){
		RegraEstacionamento regra = null;
		
		for (SetorRegraEstacionamento pr : this.getRegrasEstacionamentoAssociadas()){
			if (pr.getTipo() == tipo){
				regra = pr.getRegraestacionamento();
			}
		}
		
		if (regra == null){
			for (SetorRegraEstacionamento pr : this.getRegrasEstacionamentoAssociadas()){
				if (pr.getTipo() == 'T'){
					regra = pr.getRegraestacionamento();
				}
			}
		}
		
		return regra;
	}
}
