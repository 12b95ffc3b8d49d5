/*
 * Bundles a user summary, that user's recent access-log entries and antipassback status entries
 * into one response object. The constructor does all the conversion by delegating to the other
 * DTOs' factory methods. The setters replace the converted values wholesale.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.AntipassbackStatus;
import renvivik.controleacesso.model.LogAcesso;
import renvivik.controleacesso.model.Usuario;

import java.util.List;

public class ResumoEstadoUsuarioDTO {

    private List<LogAcessoDTO> ultimosAcessos;
    private List<AntipassbackStatusDTO> estadoAntipassback;
    private UsuarioResumoDTO usuario;

    /**
     * Each argument goes straight to its converter, so null handling for the user and both lists
     * is whatever UsuarioResumoDTO, LogAcessoDTO and AntipassbackStatusDTO do.
     */
    public ResumoEstadoUsuarioDTO(Usuario u, List<LogAcesso> logAcessos, List<AntipassbackStatus> apStatusList) {
        this.usuario = new UsuarioResumoDTO(u);
        this.ultimosAcessos = LogAcessoDTO.fromLogAcessoList(logAcessos);
        this.estadoAntipassback = AntipassbackStatusDTO.fromList(apStatusList);
    }

    public List<LogAcessoDTO> getUltimosAcessos() {
        return ultimosAcessos;
    }

    public void setUltimosAcessos(List<LogAcessoDTO> ultimosAcessos) {
        this.ultimosAcessos = ultimosAcessos;
    }

    public List<AntipassbackStatusDTO> getEstadoAntipassback() {
        return estadoAntipassback;
    }

    public void setEstadoAntipassback(List<AntipassbackStatusDTO> estadoAntipassback) {
        this.estadoAntipassback = estadoAntipassback;
    }

    public UsuarioResumoDTO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioResumoDTO usuario) {
        this.usuario = usuario;
    }

}
