package renvivik.controleacesso.alerta;

import renvivik.controleacesso.model.LogAlerta;

import java.util.Date;

/**
 * Event posted by StayAlertScheduler for an exceeded stay or for presence outside the allowed
 * schedule. tipoUsuario comes from the presence record, not from the type being checked.
 */
public class StayExpiredEvent {

	private int expiredMinutes;
	private Date horarioEntrada;
	private LogAlerta logAlerta;
	private String tipoUsuario;

	public StayExpiredEvent(LogAlerta alerta, int tempoExpirado, Date horarioEntrada, String tipoUsuario) {
		this.expiredMinutes = tempoExpirado;
		this.horarioEntrada = horarioEntrada;
		this.logAlerta = alerta;
		this.tipoUsuario = tipoUsuario;
	}

	/**
	 * Used for out-of-hours alerts, where no duration applies, so expiredMinutes keeps its default
	 * of 0.
	 */
	public StayExpiredEvent(LogAlerta alerta, Date horarioEntrada, String tipoUsuario) {
		this.horarioEntrada = horarioEntrada;
		this.logAlerta = alerta;
		this.tipoUsuario = tipoUsuario;
	}

	/**
	 * @return the expiredMinutes
	 */
	public int getExpiredMinutes() {
		return expiredMinutes;
	}

	/**
	 * @param tempoExpirado
	 *            the expiredMinutes to set
	 */
	public void setExpiredMinutes(int tempoExpirado) {
		this.expiredMinutes = tempoExpirado;
	}

	/**
	 * @return the horarioEntrada
	 */
	public Date getHorarioEntrada() {
		return horarioEntrada;
	}

	/**
	 * @param horarioEntrada
	 *            the horarioEntrada to set
	 */
	public void setHorarioEntrada(Date horarioEntrada) {
		this.horarioEntrada = horarioEntrada;
	}

	/**
	 * @return the logAlerta
	 */
	public LogAlerta getLogAlerta() {
		return logAlerta;
	}

	/**
	 * @param alerta
	 *            the logAlerta to set
	 */
	public void setLogAlerta(LogAlerta alerta) {
		this.logAlerta = alerta;
	}

	/**
	 * @return the tipoUsuario
	 */
	public String getTipoUsuario() {
		return tipoUsuario;
	}

	/**
	 * @param tipoUsuario
	 *            the tipoUsuario to set
	 */
	public void setTipoUsuario(String tipoUsuario) {
		this.tipoUsuario = tipoUsuario;
	}

}
