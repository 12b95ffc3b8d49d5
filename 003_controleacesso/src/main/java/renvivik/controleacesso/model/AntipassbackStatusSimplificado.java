/*
 * JPA entity over antipassback_status that maps id_usuario and id_antipassback as plain nullable
 * Long columns, so a row can be written with just the ids. It maps no status column, so rows it
 * inserts leave status out of the insert.
 */
package renvivik.controleacesso.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Shares table antipassback_status and its sequence with AntipassbackStatus but keeps foreign keys
 * as plain ids, so rows load without fetching related entities.
 */
@Entity
@Table(name = "antipassback_status")
@SequenceGenerator(name = "seq_antipassback_status", sequenceName = "antipassback_status_id_seq", allocationSize = 1)
public class AntipassbackStatusSimplificado {

	/**
	 * Uses the same sequence as AntipassbackStatus. With allocationSize 1, each insert takes a
	 * fresh nextval, so the two entities never hand out the same id.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_antipassback_status")
	private Long id;

	@Column(name = "id_usuario", nullable = true)
	private Long idUsuario;

	@Column(name = "id_antipassback", nullable = true)
	private Long idAntipassback;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public Long getIdAntipassback() {
		return idAntipassback;
	}

	public void setIdAntipassback(Long idAntipassback) {
		this.idAntipassback = idAntipassback;
	}
}
