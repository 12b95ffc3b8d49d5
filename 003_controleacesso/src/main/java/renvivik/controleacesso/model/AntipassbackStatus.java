/*
 * JPA entity for a row of antipassback_status. It maps id_usuario and id_antipassback to Usuario
 * and Antipassback, both fetched eagerly, so each load also loads both. With allocationSize 1,
 * every insert takes its own nextval from antipassback_status_id_seq.
 * AntipassbackStatusSimplificado draws on the same sequence, so ids from either entity do not
 * overlap.
 */
package renvivik.controleacesso.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Estado de um usuário numa regra de antipassback (0 fora, 1 dentro). Mapeia a mesma tabela e
 * sequência que AntipassbackStatusSimplificado, com as entidades carregadas no lugar dos ids.
 */
@Entity
@Table(name = "antipassback_status")
@SequenceGenerator(name = "seq_antipassback_status", sequenceName = "antipassback_status_id_seq", allocationSize = 1)
public class AntipassbackStatus {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_antipassback_status")
	private Long id;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_usuario")
	@JsonIgnore
	private Usuario usuario;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_antipassback")
	private Antipassback antipassback;

	private Integer status;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Antipassback getAntipassback() {
		return antipassback;
	}

	public void setAntipassback(Antipassback antipassback) {
		this.antipassback = antipassback;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
