/*
 * Entity for a notice with a name, a description, a flag and a creation time. Its ids come one at
 * a time from usuario_aviso_id_seq, and it may be served from the second-level cache. It holds no
 * reference back to users; the links live in Usuario's join table, so a notice is found from the
 * user side.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;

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

/**
 * Aviso ligado a usuários (Usuario.avisos). Gera um alerta no acesso do usuário; com avisoCadastro
 * também no cadastro do visitante.
 */
@Entity
@Table(name = "usuario_aviso")
@SequenceGenerator(name = "seq_usuario_aviso", sequenceName = "usuario_aviso_id_seq", allocationSize = 1)
@Cacheable(true)
public class UsuarioAviso extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_usuario_aviso")
	private Long id;

	@Size(max = 255)
	private String nome;

	@Size(max = 255)
	private String descricao;

	/**
	 * Defaults to false for new instances. A loaded row takes the column value, which can be null.
	 */
	private Boolean avisoCadastro = false;

	/**
	 * Set to the moment the object is constructed. JPA overwrites it with the stored value when
	 * loading, so only new notices get the current time automatically.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date datacadastro = new Date();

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

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Boolean getAvisoCadastro() {
		return avisoCadastro;
	}

	public void setAvisoCadastro(Boolean avisoCadastro) {
		this.avisoCadastro = avisoCadastro;
	}

	public Date getDatacadastro() {
		return datacadastro;
	}

	public void setDatacadastro(Date datacadastro) {
		this.datacadastro = datacadastro;
	}
}
