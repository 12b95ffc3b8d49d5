/*
 * Links one access profile to one Antipassback as a row of perfil_antipassback. PerfilAcesso holds
 * the set of these links and owns their lifecycle. Both references load eagerly and cascade only
 * refreshes, so saving a link never saves either end. The class has no equals or hashCode of its
 * own, so links compare by object identity, and a profile's HashSet can hold two links to the same
 * Antipassback.
 */
package renvivik.controleacesso.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.io.Serializable;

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
@Table(name = "perfil_antipassback")
@SequenceGenerator(name = "seq_perfil_antipassback", sequenceName = "perfil_antipassback_id_seq", allocationSize = 1)
@Cacheable(true)
public class PerfilAntipassback implements Serializable{

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_perfil_antipassback")
    private Long id;
    /**
     * This field is the owning side of PerfilAcesso.itensantipassback. The back reference is left
     * out of JSON to break the profile-link cycle.
     */
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_perfilacesso")
    @JsonBackReference("antipassback")
    private PerfilAcesso perfilacesso;
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_antipassback")
    private Antipassback antipassback;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public PerfilAcesso getPerfilacesso() {
        return perfilacesso;
    }

    public void setPerfilacesso(PerfilAcesso perfil) {
        this.perfilacesso = perfil;
    }

    public Antipassback getAntipassback() {
        return antipassback;
    }

    public void setAntipassback(Antipassback antipassback) {
        this.antipassback = antipassback;
    }

}
