/*
 * Child row of an Antipassback rule that marks one access point as an entry point. The many-to-one
 * link to the rule writes the id_regra_antipassback foreign key and is left out of JSON. The
 * access point is loaded eagerly.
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
@Table(name = "antipassback_entrada")
@SequenceGenerator(name = "seq_antipassback_entrada", sequenceName = "antipassback_entrada_id_seq", allocationSize = 1)
@Cacheable(value = true)
public class AntipassbackEntrada extends BaseModel {

    private static final long serialVersionUID = -5617586815699920721L;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_antipassback_entrada")
    private Long id;

    /**
     * Refreshing this entry from the database also refreshes the linked access point.
     */
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_pontoacesso")
    private PontoAcesso ponto;
    
    
    /**
     * Set by Antipassback.adicionaItemEntrada. It must be set before saving, because this side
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
    
    public Antipassback getAntipassback(){
        return antipassback;
    }
    
    public void setAntipassback(Antipassback regraAntipassback){
        this.antipassback = regraAntipassback;
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality ignores id and rule and compares only the access point through
        // PontoAcesso.equals. An entry with no ponto equals nothing, so several such entries can
        // sit in one set.
        if (o instanceof AntipassbackEntrada) {
            AntipassbackEntrada as = (AntipassbackEntrada) o;
            if (getPonto() != null && (getPonto().equals(as.getPonto()))) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Uses only the access point, matching equals; an entry with a null ponto hashes to 29 * 3 + 0 = 87.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 29 * hash + (this.ponto != null ? this.ponto.hashCode() : 0);
        return hash;
    }
}
