/*
 * Copies a device event log into a view object. The id, time, type and note are kept as they are,
 * and the device's station id replaces the device object itself. fromLogEvento wraps the
 * constructor, and fromLogEventoList maps a list element by element, in order.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.enums.TipoEventoDispositivo;
import renvivik.controleacesso.model.LogEventoDispositivo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogEventoDTO {
    private Long id;
    private Date horario;
    private String dispositivo;
    private String obs;
    private TipoEventoDispositivo tipo;

    public LogEventoDTO(LogEventoDispositivo logEventoDispositivo) {
        this.id = logEventoDispositivo.getId();
        // A log with no device leaves dispositivo null rather than failing; with a device, only
        // its getIdestacao value is kept.
        if (logEventoDispositivo.getDispositivo() != null) {
            this.dispositivo = logEventoDispositivo.getDispositivo().getIdestacao();
        }
        this.horario = logEventoDispositivo.getHorario();
        this.tipo = logEventoDispositivo.getTipo();
        this.obs = logEventoDispositivo.getObs();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDispositivo() {
        return dispositivo;
    }

    /**
     * Expects the station id string, the same kind of value the constructor stores.
     */
    public void setDispositivo(String dispositivo) {
        this.dispositivo = dispositivo;
    }

    public Date getHorario() {
        return horario;
    }

    public void setHorario(Date datahora) {
        horario = datahora;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public static LogEventoDTO fromLogEvento(LogEventoDispositivo logEventoDispositivo) {
        LogEventoDTO dto = new LogEventoDTO(logEventoDispositivo);
        return dto;
    }

    /**
     * Returns a new list in input order; an empty list gives an empty list, and a null list or
     * null element throws NullPointerException.
     */
    public static List<LogEventoDTO> fromLogEventoList(List<LogEventoDispositivo> logEventos) {
        List<LogEventoDTO> dtos = new ArrayList<>();
        for (LogEventoDispositivo logEvento : logEventos) {
            dtos.add(fromLogEvento(logEvento));
        }
        return dtos;
    }

    public TipoEventoDispositivo getTipo() {
        return tipo;
    }

    public void setTipo(TipoEventoDispositivo tipo) {
        this.tipo = tipo;
    }
}
