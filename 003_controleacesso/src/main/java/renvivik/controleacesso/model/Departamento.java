/*
 * Audited, cached department entity with a sequence-generated id and an optional name of up to 255
 * characters.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.Size;

@Entity
@Table(name = "departamentos")
@SequenceGenerator(name = "seq_departamentos", sequenceName = "departamentos_id_seq", allocationSize = 1)
@Auditavel
@Cacheable(value = true)
public class Departamento extends BaseModel{
    
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_departamentos")    
    private Long id;
    
    @Size(max=255)       
    private String nome;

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
     * Returns the name as it is, which is null when no name is set.
     */
    @Override
    public String toString() {
        return nome;
    }
    
    
}
