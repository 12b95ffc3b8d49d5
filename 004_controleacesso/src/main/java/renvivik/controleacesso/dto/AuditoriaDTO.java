/*
 * Flattens Auditoria entities into plain rows. fromAuditoria copies the id, timestamp and entity
 * id, stores the entity field as cadastro, reduces the operator to its login and turns the type
 * into text. fromAuditoriaList applies that conversion to each element of a list.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.Auditoria;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditoriaDTO {
    private Long     id;
    private String   operador;
    private Long     idEntidade;
    private String   cadastro;
    private Date     horario;
    private String   tipo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOperador() {
        return operador;
    }

    public void setOperador(String operador) {
        this.operador = operador;
    }

    public Long getIdEntidade() {
        return idEntidade;
    }

    public void setIdEntidade(Long idEntidade) {
        this.idEntidade = idEntidade;
    }

    public String getCadastro() {
        return cadastro;
    }

    public void setCadastro(String cadastro) {
        this.cadastro = cadastro;
    }

    public Date getHorario() {
        return horario;
    }

    public void setHorario(Date horario) {
        this.horario = horario;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * The operador field stays null when the entry has no operator, instead of failing. The tipo
     * value goes through String.valueOf, so if getTipo returns a null object the row holds the
     * text "null" rather than a null field.
     */
    public static AuditoriaDTO fromAuditoria(Auditoria a) {
        AuditoriaDTO dto = new AuditoriaDTO();
        dto.setId(a.getId());
        dto.setCadastro(a.getEntidade());
        dto.setHorario(a.getHorario());
        dto.setIdEntidade(a.getIdEntidade());
        if (a.getOperador() != null) {
            dto.setOperador(a.getOperador().getLogin());
        }
        dto.setTipo(String.valueOf(a.getTipo()));
        return dto;
    }

    /**
     * Produces one row per input element in the same order; an empty list yields an empty list.
     */
    public static List<AuditoriaDTO> fromAuditoriaList(List<Auditoria> al) {
        List<AuditoriaDTO> dtos = new ArrayList<AuditoriaDTO>();
        for (Auditoria a : al) {
            dtos.add(fromAuditoria(a));
        }
        return dtos;
    }
}
