/*
 * Audit log row that records a create, change or delete of a BaseModel entity. It keeps the
 * entity's simple and full class names, its id and version, the operator, a timestamp and a JSON
 * snapshot of its state. The three-argument constructor takes all of these from the entity when it
 * runs. Changes made to the entity afterwards are not captured. The entity name, operator, time
 * and type columns each have an index for searching the log.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.helpers.JsonHelper;
import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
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
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "registros_auditoria")
@SequenceGenerator(name = "seq_registros_auditoria", sequenceName = "registros_auditoria_id_seq", allocationSize = 1)
public class Auditoria {

    /**
     * Codes stored in tipo: C for created, A for altered and D for deleted.
     */
    public static char TIPO_CRIADO = 'C';
    public static char TIPO_ALTERADO = 'A';
    public static char TIPO_DELETADO = 'D';
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_registros_auditoria")
    private Long id;
    @NotNull
    @Size(max = 255)
    @Column(name = "entidade", nullable = false)
    @Index(name = "IDX_AUDITORIA_ENTIDADE")
    private String entidade;
    @Size(max = 255)
    @Column(name = "classe", nullable = true)
    private String classe;
    @NotNull
    @Column(name = "id_entidade", nullable = false)
    private Long idEntidade;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "id_operador")
    @Index(name = "IDX_AUDITORIA_OPERADOR")
    private UsuarioSistema operador;
    /**
     * Set when this object is built, by any constructor, not when the row is inserted.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "horario", nullable = false)
    @Index(name = "IDX_AUDITORIA_HORARIO")
    private Date horario = new Date();
    @NotNull
    @Column(name = "tipo", nullable = false)
    @Index(name = "IDX_AUDITORIA_TIPO")
    private char tipo;
    private Long versao;
    /**
     * TEXT column, so the JSON snapshot is not held to the 255-character limit of the name
     * columns.
     */
    @Column(columnDefinition = "TEXT")
    private String dados;

    /**
     * No-argument constructor that JPA uses to build objects for loaded rows. Every field except
     * horario is left unset.
     */
    public Auditoria() {
    }

    public Auditoria(BaseModel entidade, UsuarioSistema usuario, char tipo) {
        // The id is read now, so the entity must already have one. A null id fails the NotNull
        // check on idEntidade.
        this.idEntidade = entidade.getId();
        this.versao = entidade.getVersao();
        this.tipo = tipo;
        // entidade holds the simple name, which is indexed for lookups, and classe holds the full
        // name. For example, "Departamento" and "renvivik.controleacesso.model.Departamento".
        this.entidade = entidade.getClass().getSimpleName();
        this.classe = entidade.getClass().getCanonicalName();
        this.operador = usuario;
        // Serialized to a String at this point, so the stored JSON shows the entity's state at
        // construction.
        this.dados = JsonHelper.toJson(entidade);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntidade() {
        return entidade;
    }

    public void setEntidade(String entidade) {
        this.entidade = entidade;
    }

    public Long getIdEntidade() {
        return idEntidade;
    }

    public void setIdEntidade(Long idEntidade) {
        this.idEntidade = idEntidade;
    }

    public UsuarioSistema getOperador() {
        return operador;
    }

    public void setOperador(UsuarioSistema operador) {
        this.operador = operador;
    }

    public Date getHorario() {
        return horario;
    }

    public void setHorario(Date horario) {
        this.horario = horario;
    }

    public char getTipo() {
        return tipo;
    }

    public void setTipo(char tipo) {
        this.tipo = tipo;
    }

    public Long getVersao() {
        return versao;
    }

    public void setVersao(Long versao) {
        this.versao = versao;
    }

    public String getDados() {
        return dados;
    }

    public void setDados(String dados) {
        this.dados = dados;
    }

	/**
     * @return the classe
     */
    public String getClasse() {
        return classe;
    }

    /**
     * @param classe the classe to set
     */
    public void setClasse(String classe) {
        this.classe = classe;
    }
    
    
}
