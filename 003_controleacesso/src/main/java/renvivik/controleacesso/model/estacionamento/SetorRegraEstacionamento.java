package renvivik.controleacesso.model.estacionamento;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;

/**
 * Marked cacheable, so loaded rows may be served from the second-level cache when one is
 * configured. allocationSize 1 takes one sequence value per insert and must match the increment of
 * the database sequence.
 */
@Entity
@javax.persistence.Table(name = "estacionamento_regra_setor")
@SequenceGenerator(name = "seq_estacionamento_regra_setor", sequenceName = "estacionamento_regra_setor_id_seq", allocationSize = 1)
@javax.persistence.Cacheable(true)
public class SetorRegraEstacionamento implements Serializable{

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_regra_setor")
    private Long id;

    /**
     * Only refresh cascades, so the rule must already be persisted. Saving or deleting a sector
     * never saves or deletes the rule.
     */
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_regra_estacionamento")
    private RegraEstacionamento regraestacionamento;

    /**
     * Primitive char, so an unset tipo holds the zero character rather than null.
     */
    private char tipo;

    public SetorRegraEstacionamento() {
    }

    /**
     * Get the value of id
     *
     * @return the value of id
     */
    public Long getId() {
        return id;
    }

    /**
     * Set the value of id
     *
     * @param id new value of id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Get the value of regraestacionamento
     *
     * @return the value of regraestacionamento
     */
    public RegraEstacionamento getRegraestacionamento() {
        return regraestacionamento;
    }

    /**
     * Set the value of regraestacionamento
     *
     * @param regraestacionamento new value of regraestacionamento
     */
    public void setRegraestacionamento(RegraEstacionamento regraestacionamento) {
        this.regraestacionamento = regraestacionamento;
    }

    /**
     * Get the value of tipo
     *
     * @return the value of tipo
     */
    public char getTipo() {
        return tipo;
    }

    /**
     * Set the value of tipo
     *
     * @param tipo new value of tipo
     */
    public void setTipo(char tipo) {
        this.tipo = tipo;
    }
    
}
