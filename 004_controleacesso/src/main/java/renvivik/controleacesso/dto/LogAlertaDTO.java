/*
 * Copies an alert log's id, time, type and note into a plain view object. fromLogAlerta wraps the
 * constructor, and fromLogAlertaList applies it to each element of a list.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.LogAlerta;
import renvivik.controleacesso.model.TipoEventoAlerta;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogAlertaDTO {
    private Long id;
    private Date horario;
    private String obs;
    private TipoEventoAlerta tipo;

    /**
     * Values are copied as they are, with no defaults, so null fields in the alert stay null here;
     * a null logAlerta throws NullPointerException.
     */
    public LogAlertaDTO(LogAlerta logAlerta) {
        this.id = logAlerta.getId();
        this.horario = logAlerta.getHorario();
        this.tipo = logAlerta.getTipo();
        this.obs = logAlerta.getObs();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public static LogAlertaDTO fromLogAlerta(LogAlerta logAlerta) {
        LogAlertaDTO dto  = new LogAlertaDTO(logAlerta);
        return dto;
    }
    
    /**
     * Keeps input order; an empty list yields an empty list, and a null element throws
     * NullPointerException in the constructor.
     */
    public static List<LogAlertaDTO> fromLogAlertaList(List<LogAlerta> logAlertas){
        List<LogAlertaDTO> dtos = new ArrayList<>();
        for(LogAlerta logAlerta:logAlertas){
            dtos.add(fromLogAlerta(logAlerta));
        }
        return dtos;
    }

    public TipoEventoAlerta getTipo() {
        return tipo;
    }

    public void setTipo(TipoEventoAlerta tipo) {
        this.tipo = tipo;
    }
}
