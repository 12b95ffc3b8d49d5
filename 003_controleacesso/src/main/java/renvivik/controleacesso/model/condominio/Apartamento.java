/*
 * Maps Apartamento as a Local subtype stored under discriminator value A, with its torre, bloco
 * and numero strings, four vagas counts, a Boolean flag, a GrupoVagas and four eager sets of
 * Usuario subtypes. The three strings are also written to the Apartamento full-text index. All
 * four sets join on the same id_apartamento column and are told apart only by their tipo filter,
 * so each set holds only one subclass. The count getters and the flag getter turn a stored null
 * into 0 or false inside the field itself, so callers never receive null from them.
 */
package renvivik.controleacesso.model.condominio;

import renvivik.controleacesso.jpa.annotations.Auditavel;
import renvivik.controleacesso.jpa.search.IndexNaoDeletados;
import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.model.Local;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.hibernate.annotations.Where;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;

@Entity
@Auditavel
@Cacheable(value = false)
@DiscriminatorValue(value = "A")
@Indexed(index = "Apartamento", interceptor = IndexNaoDeletados.class)
@Analyzer(impl = BrazilianAnalyzer.class)
public class Apartamento extends Local {

	/**
	 * Indexed as one untokenized term and stored in the index, so a search must match the whole
	 * value exactly and the BrazilianAnalyzer never touches it; the same holds for bloco and
	 * numero.
	 */
	@Field(index = Index.YES, analyze = Analyze.NO, store = Store.YES)
	private String torre;
	@Field(index = Index.YES, analyze = Analyze.NO, store = Store.YES)
	private String bloco;
	@Field(index = Index.YES, analyze = Analyze.NO, store = Store.YES)
	private String numero;
	/**
	 * The column default of 0 comes only from columnDefinition when the schema is generated; rows
	 * can still hold null, which getNumerovagas maps to 0.
	 */
	@Column(name = "numerovagas", columnDefinition = "int default 0", nullable = true)
	private Integer numerovagas;
	@Column(name = "numerovagasatual", columnDefinition = "int default 0", nullable = true)
	private Integer numerovagasatual;
	@Column(name = "numerovagasmotocicletas", columnDefinition = "int default 0", nullable = true)
	private Integer numeroVagasMotocicletas;
	@Column(name = "numerovagasatualmotocicletas", columnDefinition = "int default 0", nullable = true)
	private Integer numeroVagasAtualMotocicletas;
	/**
	 * Starts as false for new objects, but a loaded row may set it to null, which the getter turns
	 * back into false.
	 */
	@Column(name = "possuivagasmotocicleta", nullable = true)
	private Boolean possuiVagasMotocicleta = false;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_grupo_vagas")
	private GrupoVagas grupovagas;


	/**
	 * Only REFRESH cascades here, so saving or deleting the apartment never saves or deletes its
	 * vehicles, and taking one out of the set does not delete it; tipo K matches the Veiculo
	 * discriminator.
	 */
	@OneToMany(cascade = CascadeType.REFRESH, targetEntity = Veiculo.class, fetch = FetchType.EAGER, orphanRemoval = false)
	@JoinColumn(name = "id_apartamento")
	@Where(clause = "tipo = 'K'")
	private Set<Veiculo> veiculos = new HashSet<Veiculo>();


	/**
	 * Unlike the other three sets, cards follow the apartment in every cascade, and orphanRemoval
	 * deletes any card taken out of this set.
	 */
	@OneToMany(cascade = CascadeType.ALL, targetEntity = CartaoAvulso.class, fetch = FetchType.EAGER, orphanRemoval = true)
	@JoinColumn(name = "id_apartamento")
	@Where(clause = "tipo = 'A'")
	private Set<CartaoAvulso> cartoesAvulsos = new HashSet<CartaoAvulso>();

	/**
	 * Keeps only rows with tipo M, the Morador discriminator; as with veiculos, only refresh
	 * cascades.
	 */
	@OneToMany(cascade = CascadeType.REFRESH, targetEntity = Morador.class, fetch = FetchType.EAGER, orphanRemoval = false)
	@JoinColumn(name = "id_apartamento")
	@Where(clause = "tipo = 'M'")
	private Set<Morador> moradores = new HashSet<Morador>();


	@OneToMany(cascade = CascadeType.REFRESH, targetEntity = Funcionario.class, fetch = FetchType.EAGER, orphanRemoval = false)
	@JoinColumn(name = "id_apartamento")
	@Where(clause = "tipo = 'F'")
	private Set<Funcionario> funcionarios = new HashSet<Funcionario>();

	public Set<Morador> getMoradores() {
		return moradores;
	}

	public void setMoradores(Set<Morador> moradores) {
		this.moradores = moradores;
	}

	public Set<Veiculo> getVeiculos() {
		return veiculos;
	}

	public void setVeiculos(Set<Veiculo> veiculos) {
		this.veiculos = veiculos;
	}

	public Set<Funcionario> getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Set<Funcionario> funcionarios) {
		this.funcionarios = funcionarios;
	}

	public String getTorre() {
		return torre;
	}

	public void setTorre(String torre) {
		this.torre = torre;
	}

	public String getBloco() {
		return bloco;
	}

	public void setBloco(String bloco) {
		this.bloco = bloco;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public Integer getNumerovagas() {
		// Writes 0 back into the field, not just into the return value; e.g. a row loaded with a
		// null numerovagas holds 0 in this field after the first call.
		if (numerovagas == null) {
			numerovagas = 0;
		}
		return numerovagas;
	}

	public void setNumerovagas(Integer numerovagas) {
		this.numerovagas = numerovagas;
	}

	public Integer getNumerovagasatual() {
		if (numerovagasatual == null) {
			numerovagasatual = 0;
		}
		return numerovagasatual;
	}

	public void setNumerovagasatual(Integer numerovagasatual) {
		this.numerovagasatual = numerovagasatual;
	}

	public GrupoVagas getGrupovagas() {
		return grupovagas;
	}

	public void setGrupovagas(GrupoVagas grupovagas) {
		this.grupovagas = grupovagas;
	}

	public Set<CartaoAvulso> getCartoesAvulsos() {
		return cartoesAvulsos;
	}

	public void setCartoesAvulsos(Set<CartaoAvulso> cartoesAvulsos) {
		this.cartoesAvulsos = cartoesAvulsos;
	}

	public Integer getNumeroVagasMotocicletas() {
		if (numeroVagasMotocicletas == null) {
			numeroVagasMotocicletas = 0;
		}
		return numeroVagasMotocicletas;
	}

	public void setNumeroVagasMotocicletas(Integer numeroVagasMotocicletas) {
		this.numeroVagasMotocicletas = numeroVagasMotocicletas;
	}

	public Integer getNumeroVagasAtualMotocicletas() {
		if (numeroVagasAtualMotocicletas == null) {
			numeroVagasAtualMotocicletas = 0;
		}
		return numeroVagasAtualMotocicletas;
	}

	public void setNumeroVagasAtualMotocicletas(Integer numeroVagasAtualMotocicletas) {
		this.numeroVagasAtualMotocicletas = numeroVagasAtualMotocicletas;
	}

	public Boolean getPossuiVagasMotocicleta() {
		if (possuiVagasMotocicleta == null) {
			possuiVagasMotocicleta = false;
		}
		return possuiVagasMotocicleta;
	}

	public void setPossuiVagasMotocicleta(Boolean possuiVagasMotocicleta) {
		this.possuiVagasMotocicleta = possuiVagasMotocicleta;
	}
}
