/*
 * Maps the same estado_presenca table as EstadoPresenca but keeps the user, casual user and entry
 * point as raw Long foreign keys, so reading or writing a row loads no related entity. Both
 * classes name the generator seq_estado_presenca over estado_presenca_id_seq, so ids issued
 * through either stay unique in the table.
 */
package renvivik.controleacesso.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "estado_presenca")
@SequenceGenerator(name = "seq_estado_presenca", sequenceName = "estado_presenca_id_seq", allocationSize = 1)
public class EstadoPresencaSimplificado {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estado_presenca")
	private Long id;
	
	/**
	 * Each key may be null, and these fields do not check that the id exists in its target table.
	 */
	@Column(name="id_usuario", nullable=true)
	private Long idUsuario;
	
	@Column(name="id_usuario_avulso", nullable=true)
	private Long idUsuarioAvulso;
	
	@Column(name="id_ponto_acesso", nullable=true)
	private Long idPontoEntrada;
	
	/**
	 * Column name comes from the field name, matching the horarioEntrada mapping in
	 * EstadoPresenca.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date horarioEntrada;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getHorarioEntrada() {
		return horarioEntrada;
	}

	public void setHorarioEntrada(Date horarioEntrada) {
		this.horarioEntrada = horarioEntrada;
	}

	public Long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public Long getIdUsuarioAvulso() {
		return idUsuarioAvulso;
	}

	public void setIdUsuarioAvulso(Long idUsuarioAvulso) {
		this.idUsuarioAvulso = idUsuarioAvulso;
	}

	public Long getIdPontoEntrada() {
		return idPontoEntrada;
	}

	public void setIdPontoEntrada(Long idPontoEntrada) {
		this.idPontoEntrada = idPontoEntrada;
	}

}
