/*
 * Records one operator event as a row of log_eventos_operador: who acted, which TipoEventoOperador
 * happened, when, and free-text notes. The operator is a UsuarioSistema loaded together with the
 * log row. The type is stored by its enum name. Ids come one at a time from
 * log_eventos_operador_id_seq. Every constructor except the one taking an explicit time stamps the
 * event with the moment of construction.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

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
@Table(name = "log_eventos_operador")
@SequenceGenerator(name = "seq_log_eventos_operador",
        sequenceName = "log_eventos_operador_id_seq", allocationSize = 1)
public class LogEventoOperador extends BaseModel {

    /**
     * Stored as the constant's name, so renaming a constant breaks reading rows already saved,
     * while reordering or appending constants does not.
     */
    public enum TipoEventoOperador {
        LOGIN, LOGOUT, SENHA_ALTERADA, ABERTURA_PORTA, LIMPEZA_PATIO,
        ALTERACAO_TARIFA, REMOVER_PRESENCA, EVENTO_MANUAL, EMISSAO_RELATORIO,
        FALHA_LOGIN
    }
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_log_eventos_operador")
    private Long id;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "id_operador")
    private UsuarioSistema operador;
    @Temporal(TemporalType.TIMESTAMP)
    private Date horario;
    @Enumerated(EnumType.STRING)
    private TipoEventoOperador tipo;
    @Column(columnDefinition = "TEXT")
    private String obs;

    public LogEventoOperador() {
        horario = new Date();
    }

    /**
     * Chains to the no-argument constructor first, so horario is set to the current time before
     * the operator and type are filled in.
     */
    public LogEventoOperador(UsuarioSistema u, TipoEventoOperador tipo) {
        this();
        this.operador = u;
        this.tipo = tipo;
    }

    /**
     * Leaves operador null, so the event is described only by its type and the text in obs.
     */
    public LogEventoOperador(TipoEventoOperador tipo, String obs) {
        this();
        this.tipo = tipo;
        this.obs = obs;
    }

    /**
     * Does not chain to this(), so horario is exactly the value given, which may be null or any
     * past or future moment.
     */
    public LogEventoOperador(UsuarioSistema u, TipoEventoOperador tipo, Date horario) {
        this.horario = horario;
        this.operador = u;
        this.tipo = tipo;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getHorario() {
        return horario;
    }

    public void setHorario(Date horario) {
        this.horario = horario;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public UsuarioSistema getOperador() {
        return operador;
    }

    public void setOperador(UsuarioSistema operador) {
        this.operador = operador;
    }

    public TipoEventoOperador getTipo() {
        return tipo;
    }

    public void setTipo(TipoEventoOperador tipo) {
        this.tipo = tipo;
    }

    @Override
    public String toString() {
        // Builds "time - notes" and drops either part when it is null, so a log with neither
        // prints as an empty string. The time uses Date.toString in the default time zone.
        String nome = "";
        if (horario != null) {
            nome = horario.toString();
        }
        if (getObs() != null) {
            nome += " - " + getObs();
        }
        return nome;
    }
}
