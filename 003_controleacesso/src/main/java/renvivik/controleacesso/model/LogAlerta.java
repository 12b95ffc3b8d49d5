/*
 * Stores an alert as a row of log_alertas, with a timestamp, an alert type, free text and a
 * payload held as a JSON string in jsonDados. The column uses the custom StringJsonObject type
 * declared on the class. setDados turns any object into that JSON through JsonHelper. getDados
 * reads it back into a class chosen by the alert type, so what a caller gets depends on tipo.
 * Unlike the other log entities here it does not extend BaseModel.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.helpers.JsonHelper;
import renvivik.controleacesso.jpa.types.StringJsonUserType;

import java.util.Date;
import java.util.HashMap;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;
import org.hibernate.annotations.TypeDefs;

/**
 * This class corresponds to the database table log_alertas
 */
@Entity
@Table(name = "log_alertas")
@SequenceGenerator(name = "seq_log_alertas", sequenceName = "log_alertas_id_seq", allocationSize = 1)
@TypeDefs({ @TypeDef(name = "StringJsonObject", typeClass = StringJsonUserType.class) })
public class LogAlerta {
    // UID/primary key
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_log_alertas")
    private Long id;

    // Defaults to the moment the object is built; constructors taking a time overwrite it, even
    // with null.
    @Temporal(TemporalType.TIMESTAMP)
    private Date horario = new Date();

    @Index(name = "IDX_LOG_ALERTAS_TIPO")
    @Enumerated(EnumType.STRING)
    private TipoEventoAlerta tipo;

    // TEXT column, so the notes have no 255-character limit.
    @Column(columnDefinition = "TEXT")
    private String obs;

    // Persisted through the StringJsonUserType registered as StringJsonObject in @TypeDefs above.
    @Type(type = "StringJsonObject")
    private String jsonDados;

    public LogAlerta() {
    }

    public LogAlerta(TipoEventoAlerta tipo) {
        this();
        this.tipo = tipo;
    }

    // A null horario is stored as null here rather than falling back to the current time.
    public LogAlerta(TipoEventoAlerta tipo, Date horario) {
        this();
        this.horario = horario;
        this.tipo = tipo;
    }

    public LogAlerta(TipoEventoAlerta tipo, Date horario, String obs) {
        this();
        this.horario = horario;
        this.tipo = tipo;
        this.obs = obs;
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

    public void setHorario(Date horario) {
        this.horario = horario;
    }

    public String getObs() {
        return this.obs;
    }

    public void setObs(String observacao) {
        this.obs = observacao;
    }

    public TipoEventoAlerta getTipo() {
        return tipo;
    }

    public void setTipo(TipoEventoAlerta tipo) {
        this.tipo = tipo;
    }

    public String getJsonDados() {
        return jsonDados;
    }

    public void setJsonDados(String dados) {
        this.jsonDados = dados;
    }

    // Serializes the given object with JsonHelper and replaces any earlier payload.
    @Transient
    public void setDados(Object dados) {
        this.jsonDados = JsonHelper.toJson(dados);
    }

    // Deserializes jsonDados into the class matched to tipo. Only VAGAS_EXTRAS_EXCEDIDAS maps to a
    // class, so every other type returns null. A null tipo makes the enum switch throw a
    // NullPointerException.
    @Transient
    public Object getDados() {
        Class clazz = HashMap.class;

        switch (this.tipo) {
            case VAGAS_EXTRAS_EXCEDIDAS:
                clazz = VagasExcedidasDados.class;
                break;
            default:
                return null;
        }

        return JsonHelper.fromJson(jsonDados, clazz);
    }

    // Returns an empty string when both time and notes are null; otherwise it gives "<time> -
    // <notes>" or whichever part exists.
    public String toString() {
        String nome = "";

        if (horario != null)
            nome += horario.toString();

        if (getObs() != null)
            nome += " - " + getObs();

        return nome;
    }

    // Payload for the extra-spaces-exceeded alert: the user and the group, each by id and name. It
    // has a no-argument constructor and getter/setter pairs.
    public static class VagasExcedidasDados {

        public VagasExcedidasDados() {
        }

        /**
         * Argument order is user id, group id, user name, group name.
         */
        public VagasExcedidasDados(Long idUsuario, Long idGrupo, String nomeUsuario, String nomeGrupo) {
            this.idGrupo = idGrupo;
            this.idUsuario = idUsuario;
            this.nomeGrupo = nomeGrupo;
            this.nomeUsuario = nomeUsuario;
        }

        private Long idUsuario;

        private Long idGrupo;

        private String nomeUsuario;

        private String nomeGrupo;

        public Long getIdUsuario() {
            return idUsuario;
        }

        public void setIdUsuario(Long idUsuario) {
            this.idUsuario = idUsuario;
        }

        public Long getIdGrupo() {
            return idGrupo;
        }

        public void setIdGrupo(Long idGrupo) {
            this.idGrupo = idGrupo;
        }

        public String getNomeUsuario() {
            return nomeUsuario;
        }

        public void setNomeUsuario(String nomeUsuario) {
            this.nomeUsuario = nomeUsuario;
        }

        public String getNomeGrupo() {
            return nomeGrupo;
        }

        public void setNomeGrupo(String nomeGrupo) {
            this.nomeGrupo = nomeGrupo;
        }
    }
}
