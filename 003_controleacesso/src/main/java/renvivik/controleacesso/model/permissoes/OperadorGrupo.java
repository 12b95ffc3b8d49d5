/*
 * Maps an operator group, which has a unique name and a set of permission rows, to the
 * operador_grupo table. The set is the inverse side of the relation, because each
 * OperadorGrupoPermissao holds the id_grupo join through its grupo field. A row added here is
 * therefore linked only if its setGrupo is also called with this group. Saving the group cascades
 * to its rows, and a row taken out of the set is deleted as an orphan.
 */
package renvivik.controleacesso.model.permissoes;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.HashSet;
import java.util.Set;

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
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "operador_grupo")
@SequenceGenerator(name = "seq_operador_grupo", sequenceName = "operador_grupo_id_seq", allocationSize = 1)
@XmlRootElement
@Auditavel
public class OperadorGrupo extends ModelNaoDeletavel {
    
    /**
     * Ids come from operador_grupo_id_seq, and allocationSize 1 means each insert asks the
     * sequence for a new value.
     */
    @Id @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_operador_grupo")
    private Long id;
    @Column(unique = true)
    private String nome;
    
    /**
     * Eager fetch loads all permission rows whenever a group is loaded. The managed/back reference
     * pair makes Jackson write this set while leaving out each row's pointer back to the group.
     */
    @OneToMany(mappedBy = "grupo", cascade = CascadeType.ALL, fetch = FetchType.EAGER,orphanRemoval = true)
    @JsonManagedReference
    private Set<OperadorGrupoPermissao> permissoes = new HashSet<>();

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

    /**
     * A null set is replaced by an empty set and stored, so callers can add to the result
     * directly.
     */
    public Set<OperadorGrupoPermissao> getPermissoes() {
        if (permissoes == null) {
            permissoes = new HashSet<>();
        }
        return permissoes;
    }

    public void setPermissoes(Set<OperadorGrupoPermissao> permissoes) {
        this.permissoes = permissoes;
    }


}
