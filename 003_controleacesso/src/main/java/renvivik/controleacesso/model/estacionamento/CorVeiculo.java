/*
 * Stores a vehicle color with a sequence-generated id and a name of up to 255 characters. It is
 * marked for auditing and extends BaseModel, and its toString gives back the bare name.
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
@Table(name = "estacionamento_cor_veiculo")
@SequenceGenerator(name = "seq_estacionamento_cor_veiculo",
                   sequenceName = "estacionamento_cor_veiculo_id_seq", allocationSize = 1)
@Auditavel
public class CorVeiculo extends BaseModel {

  /**
   * allocationSize 1 means each insert takes one value from the database sequence, with no block
   * of ids kept in memory.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE,
                  generator = "seq_estacionamento_cor_veiculo")
  private Long id;

  @Size(max = 255)
  private String nome;


  public CorVeiculo() {
  }

  public CorVeiculo(String nome) {
    this.nome = nome;
  }


  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long cid) {
    id = cid;
  }

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  /**
   * Returns the name alone, which is null when no name was set.
   */
  @Override
  public String toString() {
    return nome;
  }
}
