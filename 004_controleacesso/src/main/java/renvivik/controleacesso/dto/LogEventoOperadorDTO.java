package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.LogEventoOperador;
import renvivik.controleacesso.model.LogEventoOperador.TipoEventoOperador;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cópia de um evento de operador. O operador é reduzido ao seu login; sem operador (por exemplo,
 * uma falha de login) fica nulo.
 */
public class LogEventoOperadorDTO {

	private Long id;
	private Date horario;
	private String operador;
	private String obs;
	private TipoEventoOperador tipo;

	public LogEventoOperadorDTO(LogEventoOperador logEvento) {
		this.id = logEvento.getId();
		this.horario = logEvento.getHorario();
		if (logEvento.getOperador() != null) {
			this.operador = logEvento.getOperador().getLogin();
		}
		this.obs = logEvento.getObs();
		this.tipo = logEvento.getTipo();
	}

	public Long getId() {
		return id;
	}

	public Date getHorario() {
		return horario;
	}

	public String getOperador() {
		return operador;
	}

	public String getObs() {
		return obs;
	}

	public TipoEventoOperador getTipo() {
		return tipo;
	}

	/** Mantém a ordem da lista recebida. */
	public static List<LogEventoOperadorDTO> fromLogEventoOperadorList(List<LogEventoOperador> logEventos) {
		List<LogEventoOperadorDTO> dtos = new ArrayList<>();
		for (LogEventoOperador logEvento : logEventos) {
			dtos.add(new LogEventoOperadorDTO(logEvento));
		}
		return dtos;
	}
}
