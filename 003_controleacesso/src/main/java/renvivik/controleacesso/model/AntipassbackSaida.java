/*
 * Child row of an Antipassback rule that marks one access point as an exit point. It mirrors
 * AntipassbackEntrada: an eager access point with refresh cascade, and a JSON-hidden many-to-one
 * back to the rule that writes id_regra_antipassback.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;

import com.fasterxml.jackson.annotation.JsonBackReference;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "antipassback_saida")
@SequenceGenerator(name = "seq_antipassback_saida", sequenceName = "antipassback_saida_id_seq", allocationSize = 1)
@Cacheable(value = true)
public class AntipassbackSaida extends BaseModel {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_antipassback_saida")
    private Long id;

    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_pontoacesso")
    private PontoAcesso ponto;

    /**
     * Set by Antipassback.adicionaItemSaida. It must be set before saving, because this side
     * writes the foreign key.
     */
    @ManyToOne( fetch = FetchType.EAGER)
    @JoinColumn(name = "id_regra_antipassback")
    @JsonBackReference
    private Antipassback antipassback;

    @Override
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public PontoAcesso getPonto() {
        return this.ponto;
    }

    public void setPonto(PontoAcesso ponto) {
        this.ponto = ponto;
    }

    public Antipassback getAntipassback() {
        return antipassback;
    }

    public void setAntipassback(Antipassback regraAntipassback) {
        this.antipassback = regraAntipassback;
    }

    /**
     * Constant (87), so the hash stays the same when the id is assigned on save.
     */
    @Override
    public int hashCode() {
        // Every exit hashes to the same value, so lookups in pontosSaidas compare the target with
        // each element through equals.
        int hash = 3;
        hash = 29 * hash;
        return hash;
    }
}
