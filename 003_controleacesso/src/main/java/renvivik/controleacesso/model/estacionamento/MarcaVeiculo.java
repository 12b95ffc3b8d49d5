/*
 * Audited JPA entity holding only a vehicle make's nome, with a sequence-generated id; it extends
 * BaseModel and overrides its getId.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.Size;

@Entity
@Table(name = "estacionamento_marca_veiculo")
@SequenceGenerator(name = "seq_estacionamento_marca_veiculo", sequenceName = "estacionamento_marca_veiculo_id_seq", allocationSize = 1)
@Auditavel
public class MarcaVeiculo extends BaseModel {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_marca_veiculo")
    private Long id;

    /**
     * No NotNull, so nome may be null; only its length is capped at 255.
     */
    @Size(max=255)
    private String nome;

    public MarcaVeiculo() {
        
    }
    
    public MarcaVeiculo(String nome) {
        this.nome = nome;
    }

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
     * Returns nome as is, so a make with no nome yields null here and prints as "null" in string
     * concatenation.
     */
    @Override
    public String toString() {
        return this.nome;
    }
    
}
