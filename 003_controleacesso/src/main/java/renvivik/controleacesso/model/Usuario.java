/*
 * Entity for every kind of person or vehicle record, kept in one table with a self-reference that
 * links dependents and vehicles to a titular. Three columns are mapped twice, once writable and
 * once read-only: tipo, id_usuario_pai and id_apartamento. After a save, the read-only side keeps
 * its in-memory value until the entity is reloaded. Loading a user eagerly pulls in its parent,
 * apartment, parking group, dependents, vehicles, fingerprints, profiles and notices, each
 * collection by its own query. The same happens again for every dependent loaded. To link a
 * dependent, set its usuariopai and add it to usuariosadicionais; cascade ALL then saves or
 * removes it with the titular.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.search.CamposIndexadosFieldBridge;
import renvivik.controleacesso.jpa.search.IndexUsuarios;
import renvivik.controleacesso.jpa.search.UsuariosFieldBridge;
import renvivik.controleacesso.model.condominio.Apartamento;
import renvivik.controleacesso.model.condominio.Veiculo;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Where;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.ClassBridge;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;

/**
 * Raiz da hierarquia de usuários, todos na tabela usuarios. A coluna tipo é o discriminador
 * (U usuário, E especial, V visitante, P prestador, A cartão avulso, F funcionário, M morador,
 * K veículo); o atributo tipo só a lê. O índice recebe de UsuariosFieldBridge os campos id,
 * usuariopai, nome e SORT, com o nome do titular à frente do nome do dependente. Fora do cache de
 * segundo nível: o cache guardaria tipo, apartamento e idUsuarioPai, que são só leitura, com os
 * valores em memória na gravação (nulos), e não com os da linha.
 */
@Entity
@Table(name = "usuarios")
@SequenceGenerator(name = "seq_usuarios", sequenceName = "usuarios_id_seq", allocationSize = 1)
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "tipo", discriminatorType = DiscriminatorType.STRING, length = 1)
@DiscriminatorValue("U")
@Cacheable(false)
@Indexed(index = "Usuario", interceptor = IndexUsuarios.class)
@Analyzer(impl = BrazilianAnalyzer.class)
@ClassBridge(impl = UsuariosFieldBridge.class)
@CamposIndexadosFieldBridge(fields = { "id", "usuariopai", "nome", "SORT" })
public class Usuario extends ModelNaoDeletavel {

	private static final long serialVersionUID = 1L;

	// Null until persisted. Because allocationSize is 1, every insert, including each cascaded
	// dependent or vehicle, takes its own value from usuarios_id_seq.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_usuarios")
	private Long id;

	private String nome;

	/**
	 * Mesma coluna do discriminador, por isso só leitura: o valor gravado vem da classe.
	 */
	@Column(name = "tipo", insertable = false, updatable = false)
	@Field(store = Store.YES)
	private String tipo;

	/**
	 * Única escrita de id_usuario_pai; idUsuarioPai é a leitura da mesma coluna. No JSON o pai não
	 * é escrito, e ao ler um titular os seus dependentes e veículos já recebem o pai.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_usuario_pai")
	@JsonBackReference("usuariopai")
	private Usuario usuariopai;

	// Filled only when the entity is loaded. After usuariopai is set and saved, this field keeps
	// its old value until the user is read again, so code that has just linked a dependent should
	// use getUsuariopai() instead.
	@Column(name = "id_usuario_pai", insertable = false, updatable = false)
	private Long idUsuarioPai;

	/**
	 * Dependentes; os veículos do titular ficam em veiculosUsuario.
	 */
	@OneToMany(mappedBy = "usuariopai", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@Where(clause = "tipo <> 'K'")
	@JsonManagedReference("usuariopai")
	private Set<Usuario> usuariosadicionais = new HashSet<Usuario>();

	// The join column is read-only here, so adding a Veiculo to this set never writes its
	// id_usuario_pai; the vehicle row needs its parent set on its own side. Cascade ALL still
	// saves and deletes it with the titular. The two @Where clauses split the rows that share this
	// parent: rows of type K land here, and all others go into usuariosadicionais.
	@OneToMany(targetEntity = Veiculo.class, cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_usuario_pai", insertable = false, updatable = false)
	@Fetch(FetchMode.SELECT)
	@Where(clause = "tipo = 'K'")
	@JsonManagedReference("usuariopai")
	private Set<Veiculo> veiculosUsuario = new HashSet<Veiculo>();

	// The foreign key is owned by ImpressaoDigital.usuario. With orphanRemoval, a fingerprint row
	// is deleted once it leaves this set. Edit the set in place rather than through the setter,
	// because Hibernate rejects a managed entity whose orphan-removal collection has been swapped
	// for a new one.
	@OneToMany(mappedBy = "usuario", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
	@Fetch(FetchMode.SELECT)
	@JsonManagedReference
	private Set<ImpressaoDigital> impressoesdigitais = new HashSet<ImpressaoDigital>();

	/**
	 * Só leitura; a escrita de id_apartamento é idApartamento.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_apartamento", insertable = false, updatable = false)
	@JsonIgnore
	private Apartamento apartamento;

	// The only writable mapping of id_apartamento. Changing it leaves apartamento pointing at the
	// old Apartamento until the user is reloaded.
	@Column(name = "id_apartamento")
	private Long idApartamento;

	private String codigocartao;

	private String codigocartaoexibicao;

	private String senha;

	private String cpf;

	private String rg;

	private String placacarro;

	@Temporal(TemporalType.DATE)
	private Date nascimento;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataexpiracao;

	@Temporal(TemporalType.TIMESTAMP)
	private Date datacadastro;

	// These are primitives, so a new user starts inactive and not master unless set otherwise.
	// Unlike the wrapper flags below, they cannot hold null.
	private boolean ativo;

	private boolean master;

	// The wrapper defaults apply only to new instances. A loaded row takes the column value, null
	// included.
	private Boolean panico = false;

	private Boolean antipassback = false;

	private Boolean sincronizar = true;

	private Boolean somenteleitura = false;

	// Both counters start at 0 for a new user. Nothing in this class compares numerovagasatual
	// with numerovagas or reads permiteExcederVagas.
	private Integer numerovagas = 0;

	private Integer numerovagasatual = 0;

	private Boolean permiteExcederVagas = false;

	private Boolean entradaComoVisitante = false;

	// Eager many-to-one through id_grupo_vagas; the field is null when the column is empty.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_grupo_vagas")
	private GrupoVagas grupovagas;

	// Each eager SELECT collection costs one query per loaded user. For example, loading a titular
	// with three dependents runs this profile query four times, and the other collections repeat
	// the same pattern.
	@ManyToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@JoinTable(name = "usuario_perfil_acesso", joinColumns = @JoinColumn(name = "id_usuario"), inverseJoinColumns = @JoinColumn(name = "id_perfil_acesso"))
	private Set<PerfilAcesso> perfis = new HashSet<PerfilAcesso>();

	// The links live in join table usuario_avisos. There is no cascade, so saving a user writes
	// only the link rows, and each UsuarioAviso must already exist.
	@ManyToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@JoinTable(name = "usuario_avisos", joinColumns = @JoinColumn(name = "id_usuario"), inverseJoinColumns = @JoinColumn(name = "id_usuario_aviso"))
	private Set<UsuarioAviso> avisos = new HashSet<UsuarioAviso>();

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

	public String getTipo() {
		return tipo;
	}

	// Writes only the in-memory field. The stored type comes from the entity class, so this call
	// never changes a row's tipo.
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Usuario getUsuariopai() {
		return usuariopai;
	}

	// Changing the parent here is what moves a dependent to another titular. This call does not
	// update the titular's usuariosadicionais set.
	public void setUsuariopai(Usuario usuariopai) {
		this.usuariopai = usuariopai;
	}

	public Long getIdUsuarioPai() {
		return idUsuarioPai;
	}

	// Affects memory only; the column is never written from this field.
	public void setIdUsuarioPai(Long idUsuarioPai) {
		this.idUsuarioPai = idUsuarioPai;
	}

	public Set<Usuario> getUsuariosadicionais() {
		return usuariosadicionais;
	}

	public void setUsuariosadicionais(Set<Usuario> usuariosadicionais) {
		this.usuariosadicionais = usuariosadicionais;
	}

	public Set<Veiculo> getVeiculosUsuario() {
		return veiculosUsuario;
	}

	public void setVeiculosUsuario(Set<Veiculo> veiculosUsuario) {
		this.veiculosUsuario = veiculosUsuario;
	}

	public Set<ImpressaoDigital> getImpressoesdigitais() {
		return impressoesdigitais;
	}

	public void setImpressoesdigitais(Set<ImpressaoDigital> impressoesdigitais) {
		this.impressoesdigitais = impressoesdigitais;
	}

	public Apartamento getApartamento() {
		return apartamento;
	}

	// Affects memory only. Saving ignores this field, and the next load replaces it with the
	// Apartamento found through id_apartamento.
	public void setApartamento(Apartamento apartamento) {
		this.apartamento = apartamento;
	}

	public Long getIdApartamento() {
		return idApartamento;
	}

	public void setIdApartamento(Long idApartamento) {
		this.idApartamento = idApartamento;
	}

	public String getCodigocartao() {
		return codigocartao;
	}

	public void setCodigocartao(String codigocartao) {
		this.codigocartao = codigocartao;
	}

	public String getCodigocartaoexibicao() {
		return codigocartaoexibicao;
	}

	public void setCodigocartaoexibicao(String codigocartaoexibicao) {
		this.codigocartaoexibicao = codigocartaoexibicao;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getRg() {
		return rg;
	}

	public void setRg(String rg) {
		this.rg = rg;
	}

	public String getPlacacarro() {
		return placacarro;
	}

	public void setPlacacarro(String placacarro) {
		this.placacarro = placacarro;
	}

	public Date getNascimento() {
		return nascimento;
	}

	public void setNascimento(Date nascimento) {
		this.nascimento = nascimento;
	}

	public Date getDataexpiracao() {
		return dataexpiracao;
	}

	public void setDataexpiracao(Date dataexpiracao) {
		this.dataexpiracao = dataexpiracao;
	}

	public Date getDatacadastro() {
		return datacadastro;
	}

	public void setDatacadastro(Date datacadastro) {
		this.datacadastro = datacadastro;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public Boolean getPanico() {
		return panico;
	}

	public void setPanico(Boolean panico) {
		this.panico = panico;
	}

	public Boolean getAntipassback() {
		return antipassback;
	}

	public void setAntipassback(Boolean antipassback) {
		this.antipassback = antipassback;
	}

	public Boolean getSincronizar() {
		return sincronizar;
	}

	public void setSincronizar(Boolean sincronizar) {
		this.sincronizar = sincronizar;
	}

	public Boolean getSomenteleitura() {
		return somenteleitura;
	}

	public void setSomenteleitura(Boolean somenteleitura) {
		this.somenteleitura = somenteleitura;
	}

	public Integer getNumerovagas() {
		return numerovagas;
	}

	public void setNumerovagas(Integer numerovagas) {
		this.numerovagas = numerovagas;
	}

	public Integer getNumerovagasatual() {
		return numerovagasatual;
	}

	public void setNumerovagasatual(Integer numerovagasatual) {
		this.numerovagasatual = numerovagasatual;
	}

	public Boolean getPermiteExcederVagas() {
		return permiteExcederVagas;
	}

	public void setPermiteExcederVagas(Boolean permiteExcederVagas) {
		this.permiteExcederVagas = permiteExcederVagas;
	}

	public Boolean getEntradaComoVisitante() {
		return entradaComoVisitante;
	}

	public void setEntradaComoVisitante(Boolean entradaComoVisitante) {
		this.entradaComoVisitante = entradaComoVisitante;
	}

	public GrupoVagas getGrupovagas() {
		return grupovagas;
	}

	public void setGrupovagas(GrupoVagas grupovagas) {
		this.grupovagas = grupovagas;
	}

	public Set<PerfilAcesso> getPerfis() {
		return perfis;
	}

	public void setPerfis(Set<PerfilAcesso> perfis) {
		this.perfis = perfis;
	}

	public Set<UsuarioAviso> getAvisos() {
		return avisos;
	}

	public void setAvisos(Set<UsuarioAviso> avisos) {
		this.avisos = avisos;
	}
}
