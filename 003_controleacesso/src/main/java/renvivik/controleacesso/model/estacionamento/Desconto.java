/*
 * Defines a discount with a name, an amount, one of four kinds, and several option flags,
 * persisted with a sequence id and marked for auditing. Its Boolean getters return false when a
 * field is null and leave the field itself null.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.ModelNaoDeletavel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Classe para a entidade de desconto
 */
@Entity
@Table(name = "estacionamento_desconto")
@SequenceGenerator(name = "seq_estacionamento_desconto",
                   sequenceName = "estacionamento_desconto_id_seq", allocationSize = 1)
@Auditavel
public class Desconto extends ModelNaoDeletavel {

  public enum TipoDesconto {PERMANENCIA_INICIAL, PERMANENCIA_FINAL, PORCENTAGEM, VALOR}

  //*** atributos de instancia ***/

  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_desconto")
  private Long id;

  /**
   * Validation requires a name of at most 255 characters. The amount and flags have no
   * constraints.
   */
  @NotNull(message = "É necessário preencher o campo nome")
  @Size(max = 255)
  private String nome;

  /**
   * No default and no validation, so the amount may be null.
   */
  private java.math.BigDecimal valor;

  private Boolean ativo;

  private Boolean descontoSeguradora;

  private Boolean justificativaObrigatoria;

  private Boolean qtdeVariavel;

  private Boolean naoImprimirRecibo;

  @Enumerated(javax.persistence.EnumType.STRING)
  private TipoDesconto tipoDesconto;

  //*** fim atributos de instancia ***/


  //*** metodos ***/

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public java.lang.String getNome() {
    return nome;
  }

  public void setNome(java.lang.String nome) {
    this.nome = nome;
  }

  public java.math.BigDecimal getValor() {
    return valor;
  }

  public void setValor(java.math.BigDecimal valor) {
    this.valor = valor;
  }

  public Boolean isAtivo() {
    // Null reads as false, but unlike ConfiguracoesFiscais the field is not changed.
    return ativo == null ? false : ativo;
  }

  public void setAtivo(Boolean ativo) {
    this.ativo = ativo;
  }

  public Boolean isDescontoSeguradora() {
    return descontoSeguradora == null ? false : descontoSeguradora;
  }

  /**
   * Takes a primitive boolean, so this flag cannot be set back to null through the setter, unlike
   * the other flags.
   */
  public void setDescontoSeguradora(boolean descontoSeguradora) {
    this.descontoSeguradora = descontoSeguradora;
  }

  public TipoDesconto getTipoDesconto() {
    return tipoDesconto;
  }

  public void setTipoDesconto(TipoDesconto tipoDesconto) {
    this.tipoDesconto = tipoDesconto;
  }

  public Boolean isJustificativaObrigatoria() {
    return justificativaObrigatoria == null ? false : justificativaObrigatoria;
  }

  public void setJustificativaObrigatoria(Boolean justificativaObrigatoria) {
    this.justificativaObrigatoria = justificativaObrigatoria;
  }

  public Boolean isQtdeVariavel() {
    return qtdeVariavel == null ? false : qtdeVariavel;
  }

  public void setQtdeVariavel(Boolean qtdeVariavel) {
    this.qtdeVariavel = qtdeVariavel;
  }

  /**
   * Uses the get prefix where the other flags use is. Null still reads as false.
   */
  public Boolean getNaoImprimirRecibo() {
    return naoImprimirRecibo == null ? false : naoImprimirRecibo;
  }

  public void setNaoImprimirRecibo(Boolean naoImprimirRecibo) {
    this.naoImprimirRecibo = naoImprimirRecibo;
  }

  //*** fim metodos ***/
}
