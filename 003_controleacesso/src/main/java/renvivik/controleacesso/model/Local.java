/*
 * Entity for a place, holding a name, location fields, a responsible user, a set of access
 * profiles and alert settings. Subclasses share table locais, and the tipo column tells rows
 * apart. Loading a Local reads its responsible user at once and its profiles through a second
 * query. It is kept out of the second-level cache, so every lookup reads the database. The name is
 * indexed for both word search and sorting.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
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
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Fields;
import org.hibernate.search.annotations.Store;

/**
 * Raiz dos locais (Apartamento "A", DestinoVisita "V"), todos na tabela locais com o
 * discriminador tipo. Os perfis do local valem para os usuários do apartamento e são copiados
 * para o visitante a cada visita.
 */
@Entity
@Table(name = "locais")
@SequenceGenerator(name = "seq_locais", sequenceName = "locais_id_seq", allocationSize = 1)
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "tipo", discriminatorType = DiscriminatorType.STRING)
@Cacheable(false)
public class Local extends ModelNaoDeletavel {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until persisted. Each insert takes the next value of locais_id_seq, one at a time.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_locais")
	private Long id;

	/**
	 * Indexed twice. The default field is analyzed and stored, so it can be searched by word and
	 * read back from the index. SORT holds the whole unanalyzed name, so results can be ordered by
	 * it.
	 */
	@Fields({ @Field(store = Store.YES), @Field(name = "SORT", analyze = Analyze.NO) })
	private String nome;

	/**
	 * Eager: reading a Local also reads the user in id_responsavel. The field is left null when
	 * that column is empty.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_responsavel")
	private Usuario responsavel;

	private String setor;

	private String quadra;

	private String andar;

	private String lote;

	/**
	 * SELECT mode loads the profiles with a separate query per Local instead of joining them into
	 * the main query. As a result, the Local rows are not repeated once per profile.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@JoinTable(name = "local_perfil_acesso", joinColumns = @JoinColumn(name = "id_local"), inverseJoinColumns = @JoinColumn(name = "id_perfil_acesso"))
	private Set<PerfilAcesso> perfis = new HashSet<PerfilAcesso>();

	/**
	 * These defaults hold only for new instances. A loaded row takes the column values, which can
	 * be null because the fields are Boolean wrappers.
	 */
	private Boolean ativo = true;

	private Boolean alertaAtivo = false;

	/**
	 * Stored regardless of alertaAtivo; nothing in this class ties the message to the flag.
	 */
	private String mensagemAlerta;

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

	public Usuario getResponsavel() {
		return responsavel;
	}

	public void setResponsavel(Usuario responsavel) {
		this.responsavel = responsavel;
	}

	public String getSetor() {
		return setor;
	}

	public void setSetor(String setor) {
		this.setor = setor;
	}

	public String getQuadra() {
		return quadra;
	}

	public void setQuadra(String quadra) {
		this.quadra = quadra;
	}

	public String getAndar() {
		return andar;
	}

	public void setAndar(String andar) {
		this.andar = andar;
	}

	public String getLote() {
		return lote;
	}

	public void setLote(String lote) {
		this.lote = lote;
	}

	public Set<PerfilAcesso> getPerfis() {
		return perfis;
	}

	public void setPerfis(Set<PerfilAcesso> perfis) {
		this.perfis = perfis;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public Boolean getAlertaAtivo() {
		return alertaAtivo;
	}

	public void setAlertaAtivo(Boolean alertaAtivo) {
		this.alertaAtivo = alertaAtivo;
	}

	public String getMensagemAlerta() {
		return mensagemAlerta;
	}

	public void setMensagemAlerta(String mensagemAlerta) {
		this.mensagemAlerta = mensagemAlerta;
	}
}
