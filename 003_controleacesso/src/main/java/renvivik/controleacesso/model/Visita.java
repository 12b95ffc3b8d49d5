/*
 * Maps a JPA entity onto the visitas table, linking one visitor to the destination Local of a
 * visit and to the system user that recorded it, with a stay length and start, end and expiry
 * dates. Visitor and destination are fixed once the row is inserted, while the user and dates can
 * still change. New instances start with their start and expiry dates set to the moment of
 * construction, and ids come from a database sequence allocated one value at a time.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.util.Date;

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

@Entity
@Table(name = "visitas")
@SequenceGenerator(name = "seq_visitas", sequenceName = "visitas_id_seq", allocationSize = 1)
public class Visita extends ModelNaoDeletavel {

    public enum TipoPermanencia {
        MINUTOS, HORAS, DIAS, SEMANAS, MESES
    }

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_visitas")
    private Long id;

    /**
     * With updatable = false the visitor written on insert stays in the row; a later setVisitante
     * changes only the object, not the column, and the same holds for destinoVisita.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "id_visitante", updatable = false, insertable = true)
    private Visitante visitante;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "id_destino_visita", updatable = false, insertable = true)
    private Local destinoVisita;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "id_usuario_sistema")
    private UsuarioSistema usuarioSistema;

    /**
     * Holds no unit here and may be null.
     */
    private Integer duracaoEstadia;

    /**
     * Defaults to the moment the object is built, so a visit starts at construction time unless
     * setDataInicioVisita replaces it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataInicioVisita = new Date();

    /**
     * Stays null until setDataFimVisita is called.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataFimVisita;

    /**
     * TemporalType.DATE stores only the calendar day, so the time of day of this default or of any
     * value set later is dropped.
     */
    @Temporal(TemporalType.DATE)
    private Date dataExpiracaoVisita = new Date();

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public UsuarioSistema getUsuarioSistema() {
        return usuarioSistema;
    }

    public void setUsuarioSistema(UsuarioSistema usuarioSistema) {
        this.usuarioSistema = usuarioSistema;
    }
    
    public Integer getDuracaoEstadia() {
        return duracaoEstadia;
    }

    public void setDuracaoEstadia(Integer duracaoEstadia) {
        this.duracaoEstadia = duracaoEstadia;
    }

    public Visitante getVisitante() {
        return visitante;
    }

    public void setVisitante(Visitante visitante) {
        this.visitante = visitante;
    }

    public Local getDestinoVisita() {
        return destinoVisita;
    }

    public void setDestinoVisita(Local destinoVisita) {
        this.destinoVisita = destinoVisita;
    }

    public Date getDataInicioVisita() {
        return dataInicioVisita;
    }

    public void setDataInicioVisita(Date dataInicioVisita) {
        this.dataInicioVisita = dataInicioVisita;
    }

    public Date getDataFimVisita() {
        return dataFimVisita;
    }

    public void setDataFimVisita(Date dataFimVisita) {
        this.dataFimVisita = dataFimVisita;
    }

    public Date getDataExpiracaoVisita() {
        return dataExpiracaoVisita;
    }

    public void setDataExpiracaoVisita(Date dataExpiracaoVisita) {
        this.dataExpiracaoVisita = dataExpiracaoVisita;
    }

}
