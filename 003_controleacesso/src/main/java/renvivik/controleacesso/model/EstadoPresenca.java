/*
 * Maps a row of estado_presenca recording who entered, through which access point and when, with
 * separate columns for a Usuario and a UsuarioAvulso. EstadoPresencaSimplificado maps the same
 * table and draws ids from the same sequence, so rows written through one class can be read
 * through the other.
 */
package renvivik.controleacesso.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "estado_presenca")
@SequenceGenerator(name = "seq_estado_presenca", sequenceName = "estado_presenca_id_seq", allocationSize = 1)
public class EstadoPresenca {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estado_presenca")
	private Long id;
	
	/**
	 * The three relations load eagerly with the row but are left out of JSON, so serialized output
	 * carries only id and horarioEntrada.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name="id_usuario")
	@JsonIgnore
	private Usuario usuario;
	
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name="id_usuario_avulso")
	@JsonIgnore
	private UsuarioAvulso usuarioAvulso;
	
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name="id_ponto_acesso")
	@JsonIgnore
	private PontoAcesso pontoEntrada;
	
	/**
	 * Stored as a full timestamp, date and time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date horarioEntrada;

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

	public UsuarioAvulso getUsuarioAvulso() {
		return usuarioAvulso;
	}

	public void setUsuarioAvulso(UsuarioAvulso usuarioAvulso) {
		this.usuarioAvulso = usuarioAvulso;
	}

	public Date getHorarioEntrada() {
		return horarioEntrada;
	}

	public void setHorarioEntrada(Date horarioEntrada) {
		this.horarioEntrada = horarioEntrada;
	}

	public PontoAcesso getPontoEntrada() {
		return pontoEntrada;
	}

	public void setPontoEntrada(PontoAcesso pontoEntrada) {
		this.pontoEntrada = pontoEntrada;
	}

}
