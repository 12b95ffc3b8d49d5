/*
 * Turns presence records into rows that name the registered user and give the entry time. For
 * visitors the rows also give the allowed stay and whether it has been exceeded.
 * fromEstadoPresencaList converts every record without filtering. The constructor does the
 * per-record work and checks expiry against the clock at the moment it runs, so a later change in
 * status is not reflected.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.EstadoPresenca;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.Visitante;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class PresencaUsuarioDTO {

    private Long id;
    private String usuario;
    private Long idUsuario;
    private String tipousuario;
    private Date horarioEntrada;
    private Integer duracaoEstadia;
    /**
     * Defaults to false, and stays false for non-visitors, for visitors without an entry time and
     * for visitors without a stay limit.
     */
    private boolean expirado = false;

    public PresencaUsuarioDTO() {
    }

    public PresencaUsuarioDTO(EstadoPresenca presenca) {
        this.id = presenca.getId();
        this.horarioEntrada = presenca.getHorarioEntrada();

        if (presenca.getUsuario() != null) {
            Usuario u = presenca.getUsuario();
            this.usuario = u.getNome();
            this.idUsuario = u.getId();
            this.tipousuario = u.getTipo();
            
            // Only Visitante users carry a stay limit; other users leave duracaoEstadia null.
            if(u instanceof Visitante){
                Visitante v = (Visitante) u;
                this.duracaoEstadia = v.getDuracaoEstadia();
                
                Date dataEntrada = presenca.getHorarioEntrada();
                if (dataEntrada != null) {
                    // Joda's Minutes.minutesBetween counts whole elapsed minutes and drops
                    // seconds. Example: entry at 10:00:00, now 11:31:40 and limit 90 give 91 > 90,
                    // so expirado becomes true; at 11:30:59 it gives 90, which is not greater, so
                    // it stays false.
                    int minutes = Minutes.minutesBetween(new DateTime(dataEntrada), DateTime.now()).getMinutes();
                    if (v.getDuracaoEstadia() != null && minutes > v.getDuracaoEstadia()) {
                        this.expirado = true;
                    }
                }
            }
        }

    }

    /**
     * Records without a Usuario are not dropped; they produce rows with only id and entry time.
     * The list must not be null.
     */
    public static List<PresencaUsuarioDTO> fromEstadoPresencaList(List<EstadoPresenca> presenca) {
        List<PresencaUsuarioDTO> presencas = new ArrayList<PresencaUsuarioDTO>();
        for (EstadoPresenca ep : presenca) {
            presencas.add(new PresencaUsuarioDTO(ep));
        }
        return presencas;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getTipousuario() {
        return tipousuario;
    }

    public void setTipousuario(String tipousuario) {
        this.tipousuario = tipousuario;
    }

    public Date getHorarioEntrada() {
        return horarioEntrada;
    }

    public void setHorarioEntrada(Date horarioEntrada) {
        this.horarioEntrada = horarioEntrada;
    }

    public Integer getDuracaoEstadia() {
        return duracaoEstadia;
    }

    public void setDuracaoEstadia(Integer duracaoEstadia) {
        this.duracaoEstadia = duracaoEstadia;
    }

    public boolean isExpirado() {
        return expirado;
    }

    public void setExpirado(boolean expirado) {
        this.expirado = expirado;
    }

}
