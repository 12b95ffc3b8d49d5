/*
 * Entity for a credentialed client, holding its access profiles and its vehicles; ids come one at
 * a time from estacionamento_credenciado_id_seq. Profiles are linked through join table
 * estacionamento_credenciado_perfil_acesso and are only refreshed, never saved, through this
 * entity. Vehicles are saved, removed and orphan-deleted together with it. Both sets load eagerly
 * with the credenciado.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.annotations.Auditavel;
import renvivik.controleacesso.model.PerfilAcesso;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Cliente credenciado do estacionamento: seus veículos e os perfis de acesso que o regem. Um
 * perfil não tarifado isenta o credenciado da cobrança.
 */
@Entity
@Table(name = "estacionamento_credenciado")
@SequenceGenerator(name = "seq_estacionamento_credenciado", sequenceName = "estacionamento_credenciado_id_seq", allocationSize = 1)
@Auditavel
public class Credenciado extends ModelNaoDeletavel {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_credenciado")
	private Long id;

	/**
	 * Cascade is REFRESH only. Refreshing a credenciado also reloads its profiles, but persisting
	 * it writes only the join rows, so every PerfilAcesso added must already be persisted.
	 */
	@ManyToMany(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
	@JoinTable(name = "estacionamento_credenciado_perfil_acesso", joinColumns = @JoinColumn(name = "id_credenciado"), inverseJoinColumns = @JoinColumn(name = "id_perfil_acesso"))
	private Set<PerfilAcesso> perfis = new HashSet<>();

	/**
	 * CredenciadoVeiculo owns the foreign key, so each vehicle must point back at this credenciado.
	 */
	@OneToMany(mappedBy = "credenciado", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	@JsonManagedReference
	private Set<CredenciadoVeiculo> veiculos = new HashSet<>();

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Set<PerfilAcesso> getPerfis() {
		return perfis;
	}

	public void setPerfis(Set<PerfilAcesso> perfis) {
		this.perfis = perfis;
	}

	public Set<CredenciadoVeiculo> getVeiculos() {
		return veiculos;
	}

	/**
	 * Because of orphanRemoval, Hibernate rejects a managed credenciado whose vehicle set has been
	 * replaced by a new one at flush. Clear and refill the existing set instead; any vehicle
	 * dropped from it is deleted.
	 */
	public void setVeiculos(Set<CredenciadoVeiculo> veiculos) {
		this.veiculos = veiculos;
	}
}
