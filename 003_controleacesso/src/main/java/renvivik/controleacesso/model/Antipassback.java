/*
 * Persistent antipassback rule: a named rule that can be switched on or off and holds two child
 * sets, entry points and exit points, each linking an access point back to this rule. Children are
 * added through adicionaItemEntrada and adicionaItemSaida, which set the child's back reference
 * before adding it. Saves and deletes cascade to the children, and a child removed from a set is
 * deleted as an orphan. Both sets load eagerly and are second-level cached. In JSON the sets are
 * written out and the children's back references are left out, which avoids a cycle.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;

@Entity
@Table(name = "antipassback")
@SequenceGenerator(name = "seq_antipassback", sequenceName = "antipassback_id_seq", allocationSize = 1)
@Auditavel
@Cacheable(value = true)
public class Antipassback extends BaseModel{
    
    private static final long serialVersionUID = 6783423606091662508L;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_antipassback")       
    private Long id;
    
    @NotNull(message = "É necessário preencher o campo nome.")
    @Size(max=255)        
    private String nome;

    /**
     * Mapped by the antipassback field of AntipassbackEntrada, so the foreign key is written from
     * the child row, not from this set.
     */
    @OneToMany(mappedBy="antipassback",cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Cascade({ org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @JsonManagedReference
    @Cache( usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
    private Set<AntipassbackEntrada> pontosEntradas = new HashSet<AntipassbackEntrada>();
    
        
    /**
     * Same mapping as pontosEntradas, for exit points in antipassback_saida.
     */
    @OneToMany(mappedBy="antipassback", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Cascade({ org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @JsonManagedReference
    @Cache( usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
    private Set<AntipassbackSaida> pontosSaidas = new HashSet<AntipassbackSaida>();
    
    
    @Column(name="todospontos", nullable = true)
    private Boolean especialTodosPontos = false;
    
    /**
     * New objects start false, but getAtivo turns a null column value into true, not false.
     */
    @Column(name="ativo", nullable = true)
    private Boolean ativo = false;
    
    @Size(max=255)
    private String obs;
    
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Override
    public String toString() {
        return nome;
    }

    public Set<AntipassbackEntrada> getPontosEntradas() {
        // Recreates the set when setPontosEntradas was given null, so the adder never adds to
        // null. getPontosSaidas does the same.
        if (pontosEntradas == null) {
            pontosEntradas = new HashSet<AntipassbackEntrada>();
        }
        return pontosEntradas;
    }

    public void setPontosEntradas(Set<AntipassbackEntrada> pontosEntradas) {
        this.pontosEntradas = pontosEntradas;
    }

    public Set<AntipassbackSaida> getPontosSaidas() {
        if (pontosSaidas == null) {
            pontosSaidas = new HashSet<AntipassbackSaida>();
        }
        return pontosSaidas;
    }

    public void setPontosSaidas(Set<AntipassbackSaida> pontosSaidas) {
        this.pontosSaidas = pontosSaidas;
    }
    
    public void adicionaItemEntrada(AntipassbackEntrada itemEntrada){        
        // The child row owns the foreign key, so without this step the entry would be saved with
        // an empty id_regra_antipassback. Entries compare by access point, so adding a second
        // entry for the same point leaves the set unchanged.
        itemEntrada.setAntipassback(this);
        this.getPontosEntradas().add(itemEntrada);
    }
    
    public void adicionaItemSaida(AntipassbackSaida itemSaida){
        itemSaida.setAntipassback(this);
        this.getPontosSaidas().add(itemSaida);
    }

    public Boolean getEspecialTodosPontos() {
        if (this.especialTodosPontos == null) {
            this.especialTodosPontos = false;
        }
        return especialTodosPontos;
    }

    public void setEspecialTodosPontos(Boolean valor) {
        this.especialTodosPontos = valor;
    }

    public Boolean getAtivo() {
        if (this.ativo == null) {
            this.ativo = true;
        }
        return ativo;
    }

    public void setAtivo(Boolean valor) {
       this.ativo = valor;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof Antipassback) {
            Antipassback ap = (Antipassback) o;
            // With a null id, as before the first save, this returns false for every argument,
            // including this object itself.
            if (this.getId() != null) {
                return this.getId().equals(ap.getId());
            }
            return false;
        }
        return false;
    }
}
