/*
 * Defines an access profile: a named, cacheable set of ItemPerfilAcesso rules and
 * PerfilAntipassback links. It also carries flags for visitors, tariffs and all-points access, an
 * active state, an optional parking rule and a vehicle-type code. Both child sets belong to this
 * profile, so saving or deleting it cascades to them, and removing a child from a set deletes that
 * child's row. The adiciona methods set the child's back-pointer, and that pointer is what writes
 * the foreign key. Getters of the nullable columns replace a null loaded from the database with a
 * default and store it back into the field.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.jpa.annotations.Auditavel;
import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;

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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "perfis_acesso")
@SequenceGenerator(name = "seq_perfis_acesso", sequenceName = "perfis_acesso_id_seq"
        , allocationSize = 1)
@Auditavel
@Cacheable(true)
public class PerfilAcesso extends BaseModel {

    private static final long serialVersionUID = 8801283278610711270L;
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_perfis_acesso")
    private Long id;
    @Size(max = 255)
    private String nome;
    @Size(max = 255)
    private String obs;
    /**
     * The child's perfilacesso field owns the link (mappedBy), so an item put here without that
     * field set is saved with no profile. adicionaPerfilAcesso sets the field.
     */
    @OneToMany(mappedBy = "perfilacesso", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @JsonManagedReference(value = "perfilacesso")
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    private Set<ItemPerfilAcesso> itensperfilacesso = new HashSet<ItemPerfilAcesso>();
    /**
     * Pairs with the JsonBackReference named antipassback in PerfilAntipassback, so JSON output
     * nests the links without pointing back to this profile.
     */
    @OneToMany(mappedBy = "perfilacesso", cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @JsonManagedReference(value = "antipassback")
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    private Set<PerfilAntipassback> itensantipassback = new HashSet<PerfilAntipassback>();
    @Column(name = "visitante", nullable = true)
    private Boolean visitante;
    @Column(name = "tarifado", nullable = true)
    private Boolean tarifado;
    @Column(name = "todospontos", nullable = true)
    private Boolean especialTodosPontos;
    @Column(name = "codigoPersonalizado", nullable = true)
    private Long codigoPersonalizado;
    @Column(name = "ativo", nullable = true)
    private Boolean ativo;
    /**
     * Only REFRESH cascades, so saving this profile never saves or deletes the parking rule. The
     * rule has to be persisted on its own.
     */
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_regraestacionamento")
    private RegraEstacionamento regraEstacionamento;
    /**
     * Defaults to 'T' both in Java and in the column definition. getTipoVeiculo restores 'T' when
     * a null is loaded.
     */
    @Column(nullable = true, columnDefinition = "character(1) default 'T'")
    private Character tipoVeiculo = 'T';

    /**
     * Sets the defaults for new profiles. Rows loaded with null in these columns are covered by
     * the getters instead, since loading overwrites these fields.
     */
    public PerfilAcesso() {
        visitante = false;
        especialTodosPontos = false;
        codigoPersonalizado = 0L;
        ativo = true;
        tarifado = false;
    }

    /**
     * Returns a primitive, so a null column is first replaced with false and kept, which avoids a
     * NullPointerException on unboxing.
     */
    public boolean getVisitante() {
        if (visitante == null) {
            visitante=false;
        }
        return visitante;
    }

    public void setVisitante(boolean visitant) {
        this.visitante = visitant;
    }

    public Set<ItemPerfilAcesso> getItensPerfilAcesso() {
        if (itensperfilacesso == null) {
            itensperfilacesso = new HashSet<ItemPerfilAcesso>();
        }
        return itensperfilacesso;
    }

    @JsonManagedReference(value = "perfilacesso")
    public void setItensPerfilAcesso(Set<ItemPerfilAcesso> itensPerfilAcesso) {
        this.itensperfilacesso = itensPerfilAcesso;
    }

    /**
     * Sets the back-reference before adding, so the owning side is already filled when the cascade
     * saves the item.
     */
    public void adicionaPerfilAcesso(ItemPerfilAcesso item) {
        item.setPerfilacesso(this);
        getItensPerfilAcesso().add(item);
    }

    @Override
    public String toString() {

        return getNome();
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public Set<PerfilAntipassback> getItensantipassback() {
        if (itensantipassback == null) {
            itensantipassback = new HashSet<PerfilAntipassback>();
        }
        return itensantipassback;
    }

    public void setItensantipassback(Set<PerfilAntipassback> itensantipassback) {
        this.itensantipassback = itensantipassback;
    }

    public void adicionaItemAntipassback(PerfilAntipassback pa) {
        pa.setPerfilacesso(this);
        getItensantipassback().add(pa);
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on id alone, so two loaded copies of the same row are equal. A profile
        // whose id is null compares unequal to every object.
        if (o instanceof PerfilAcesso && this.id != null && this.id.equals(((PerfilAcesso)o).getId())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Starts from 7*41 = 287 and adds the id's hash, so id 5 hashes to 292 and an unsaved
        // profile to 287. The value changes once an id is assigned, so a profile held in a hash
        // set before its first save sits in the wrong bucket afterwards.
        int hash = 7;
        hash = 41 * hash + (this.id != null ? this.id.hashCode() : 0);
        return hash;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The return type is boxed but the result is never null, because a null is replaced with false
     * and stored.
     */
    public Boolean isTarifado() {
        if (tarifado==null){
            tarifado=false;
        }
        return tarifado;
    }

    public void setTarifado(Boolean tarifado) {
        this.tarifado = tarifado;
    }

    public RegraEstacionamento getRegraEstacionamento() {
        return regraEstacionamento;
    }

    public void setRegraEstacionamento(RegraEstacionamento regraEstacionamento) {
        this.regraEstacionamento = regraEstacionamento;
    }

    public Boolean getEspecialTodosPontos() {
        if (especialTodosPontos == null) {
            especialTodosPontos = false;
        }
        return especialTodosPontos;
    }

    public void setEspecialTodosPontos(Boolean especialTodosPontos) {
        this.especialTodosPontos = especialTodosPontos;
    }

    /**
     * A null column falls back to the id (id 12 gives 12), or to 0 when there is no id yet. The
     * result is stored, so a 0 taken before saving stays 0 after the id is assigned.
     */
    public Long getCodigoPersonalizado() {
        if (codigoPersonalizado == null) {
            if (id == null) {
                codigoPersonalizado = 0L;
            } else {
                codigoPersonalizado = id;
            }
        }
        return codigoPersonalizado;
    }

    public void setCodigoPersonalizado(Long codigoPersonalizado) {
        this.codigoPersonalizado = codigoPersonalizado;
    }

    /**
     * Unlike the other flags, a null here counts as active and becomes true.
     */
    public Boolean getAtivo() {
        if (ativo == null){
            ativo = true;
        }
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public Character getTipoVeiculo() {
        if (tipoVeiculo ==null){
            tipoVeiculo = 'T';
        }
        return tipoVeiculo;
    }

    public void setTipoVeiculo(Character tipoVeiculo) {
        this.tipoVeiculo = tipoVeiculo;
    }

}
