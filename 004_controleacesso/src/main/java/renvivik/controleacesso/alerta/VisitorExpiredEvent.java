package renvivik.controleacesso.alerta;

import renvivik.controleacesso.model.LogAlerta;

import java.util.Date;

/**
 * Event posted by VisitorStayScheduler. It carries the same LogAlerta handed to the DAO, and it is
 * sent even when saving that record failed.
 */
public class VisitorExpiredEvent {
	
	private int expiredMinutes;
	private Date horarioEntrada;
	private LogAlerta logAlerta;
	
	
	/**
	 * tempoExpirado is the minutes beyond the estimated stay; 105 elapsed against 90 allowed gives
	 * 15.
	 */
	public VisitorExpiredEvent(LogAlerta alerta, int tempoExpirado, Date horarioEntrada) {
		this.expiredMinutes = tempoExpirado;
		this.horarioEntrada = horarioEntrada;
		this.logAlerta = alerta;
	}
	
	/**
	 * @return the expiredMinutes
	 */
	public int getExpiredMinutes() {
		return expiredMinutes;
	}

	/**
	 * @param tempoExpirado the expiredMinutes to set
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
	 * @param horarioEntrada the horarioEntrada to set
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
	 * @param alerta the logAlerta to set
	 */
	public void setLogAlerta(LogAlerta alerta) {
		this.logAlerta = alerta;
	}
	
}
