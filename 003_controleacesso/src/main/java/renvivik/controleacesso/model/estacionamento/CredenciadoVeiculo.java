/*
 * Stores one vehicle of a Credenciado: its plate, a type character, and links to a color and a
 * brand. All three links load eagerly with the vehicle. The link back to the owner is the back
 * side of a Jackson reference pair, so it is left out when the vehicle is serialized to JSON.
 */
package renvivik.controleacesso.model.estacionamento;

import com.fasterxml.jackson.annotation.JsonBackReference;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "estacionamento_credenciado_veiculo")
@SequenceGenerator(name = "seq_estacionamento_credenciado_veiculo",
                   sequenceName = "estacionamento_credenciado_veiculo_id_seq", allocationSize = 1)
public class CredenciadoVeiculo {

  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE,
                  generator = "seq_estacionamento_credenciado_veiculo")
  private Long id;


  @JsonBackReference
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "id_credenciado")
  private Credenciado credenciado;


  /**
   * Color and brand load eagerly with each vehicle, and either may be null if the join column is
   * empty.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "id_cor_veiculo")
  private CorVeiculo corVeiculo;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "id_marca_veiculo")
  private MarcaVeiculo marcaVeiculo;


  @Column(name = "tipo", nullable = true, columnDefinition =
      "character(1) NOT NULL default 'C'")
  private char tipo;

  /**
   * Bean Validation rejects a null plate and any plate over 10 characters.
   */
  @NotNull(message = "É necessário preencher o campo nome")
  @Size(max = 10)
  private String placa;

  //*** getters e setters ***/

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public MarcaVeiculo getMarcaVeiculo() {
    return marcaVeiculo;
  }

  public void setMarcaVeiculo(MarcaVeiculo marcaVeiculo) {
    this.marcaVeiculo = marcaVeiculo;
  }

  public String getPlaca() {
    return placa;
  }

  public void setPlaca(String placa) {
    this.placa = placa;
  }

  public CorVeiculo getCorVeiculo() {
    return corVeiculo;
  }

  public void setCorVeiculo(CorVeiculo corVeiculo) {
    this.corVeiculo = corVeiculo;
  }

  public Credenciado getCredenciado() {
    return credenciado;
  }

  public void setCredenciado(Credenciado credenciado) {
    this.credenciado = credenciado;
  }

  public char getTipo() {
    return tipo;
  }

  public void setTipo(char tipo) {
    this.tipo = tipo;
  }

  //*** fim getters e setters ***/
}
