/*
 * Stores an event reported by a device as a row of log_eventos_dispositivo, with the device, the
 * time, an event type and a note. Every constructor funnels into the four-argument one, which
 * supplies the defaults: the current time when none is given, and the type's message() as the note
 * when no text is passed. The no-argument constructor only stamps the time.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.enums.TipoEventoDispositivo;
import renvivik.controleacesso.jpa.BaseModel;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
@Table(name = "log_eventos_dispositivo")
@SequenceGenerator(name = "seq_log_eventos_dispositivo", sequenceName = "log_eventos_dispositivo_id_seq", allocationSize = 1)
public class LogEventoDispositivo extends BaseModel {
	// UID/primary key
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_log_eventos_dispositivo")
	private Long id;

	/**
	 * Loaded eagerly with each event.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "id_dispositivo")
	private Dispositivo dispositivo;

	@Temporal(TemporalType.TIMESTAMP)
	private Date horario;
	
	@Enumerated(EnumType.STRING)
	private TipoEventoDispositivo tipo;
	
	/**
	 * TEXT column, so notes are not capped at 255 characters.
	 */
	@Column(columnDefinition = "TEXT")
	private String obs;

	public LogEventoDispositivo() {
		this.horario = new Date();
	}
	
	/**
	 * Shortcut for the full constructor; the note becomes tipo.message() and the time becomes now.
	 */
	public LogEventoDispositivo(Dispositivo d, TipoEventoDispositivo tipo ) {
		this(d, tipo, (String)null, (Date)null);
	}
	
	public LogEventoDispositivo(Dispositivo d, TipoEventoDispositivo tipo, String nome ) {
		this(d, tipo, nome, (Date)null);
	}
	
	public LogEventoDispositivo(Dispositivo d, TipoEventoDispositivo tipo, Date datahora ) {
		this(d, tipo, (String)null, datahora);
	}

	/**
	 * When datahora is null the time is now. When nome is null and tipo is set, the note becomes
	 * tipo.message(); with both null the note stays null. For example, (d, tipo, "x", null) stores
	 * note "x" and the current time.
	 */
	public LogEventoDispositivo(Dispositivo d, TipoEventoDispositivo tipo, String nome, Date datahora ) {
		if ( datahora == null )
			this.horario = new Date();
		else
			this.horario = datahora;
		
		this.tipo = tipo;
		this.obs = nome;
		
		if ( tipo != null && nome == null )
			this.obs = tipo.message();
		this.dispositivo = d;
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Dispositivo getDispositivo() {
		return dispositivo;
	}

	public void setDispositivo(Dispositivo dispositivo) {
		this.dispositivo = dispositivo;
	}

	public Date getHorario() {
		return horario;
	}

	public void setHorario(Date horario) {
		this.horario = horario;
	}

	/**
	 * Uses the type's message rather than obs, so a custom note does not show here.
	 */
	public String toString() {
		String nome = "";

		if (horario != null)
			nome += horario.toString();

		if (getTipo() != null)
			nome += " - " + getTipo().message();

		return nome;
	}

	public String getObs() {
		return this.obs;
	}

	public void setObs(String observacao) {
		this.obs = observacao;
	}

	public TipoEventoDispositivo getTipo() {
		return tipo;
	}

	public void setTipo(TipoEventoDispositivo tipo) {
		this.tipo = tipo;
	}
}
