package renvivik.controleacesso.model.estacionamento;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Classe pra a entidade que possui os contadores do estacionamento
 */
@Entity
@Table(name = "estacionamento_contadores")
public class Contador {

  //*** atributos ***/

  @Id
  private String nome;
  /**
   * The primary key is nome and is not generated, so it must be set before persisting. The
   * no-argument constructor leaves it null.
   */
  private long valorAvulso = 0;
  private long valorCredenciado = 0;
  /**
   * New counters start with 100 spaces until setTotalVagas changes it.
   */
  private long totalVagas = 100;

  //*** fim atributos ***/

  //construtor
  public Contador() {
  }

  public Contador(String nome) {
    this();
    this.nome = nome;
  }

  //*** metodos ***/

  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  /**
   * Incrementa o contadoru e 1 valor avulso
   */
  public void incAvulso() {
    valorAvulso++;
  }

  /**
   * Incrementa o contadoru do valor avulso de acordo com o valor recebido
   * @param value Valor a ser incrementado
   */
  public void incAvulsoBy(int value) {
    valorAvulso += value;
  }

  /**
   * Decrementa o contador avulso
   */
  public void decAvulso() {
    // Stops at zero, so a surplus decrement leaves the count at 0.
    if (valorAvulso > 0)
      valorAvulso--;
  }

  /**
   * Decrementa o contador do valor avulso de acordo com o valor recebido
   * @param value Valor a ser decrementado
   */
  public void decAvulsoBy(int value) {
    // After this call the count is never below zero. For example, 3 minus 5 leaves 0, not -2.
    valorAvulso -= value;
    if (valorAvulso < 0) valorAvulso = 0;
  }

  /**
   * Incrementa o contador credenciado
   */
  public void incCredenciado() {
    valorCredenciado++;
  }

  /**
   * Incrementa o contador de credenciado de acordo com o valor a ser recebido
   * @param value Valor a ser incrementado
   */
  public void incCredenciadoBy(int value) {
    // No upper bound or sign check is applied here, unlike the decrement methods.
    valorCredenciado += value;
  }

  /**
   * Decrementa o contador do valor credenciado
   */
  public void decCredenciado() {
    if (valorCredenciado > 0)
      valorCredenciado--;
  }

  /**
   * Decrementa o contador do valor credenciado de acordo com o valor recebido
   * @param value Valor a ser decrementado
   */
  public void decCredenciadoBy(int value) {
    valorCredenciado -= value;
    if (valorCredenciado < 0) valorCredenciado = 0;
  }

  public long getValorAvulso() {
    return valorAvulso;
  }

  public void setValorAvulso(long valorAvulso) {
    this.valorAvulso = valorAvulso;
  }

  public long getValorCredenciado() {
    return valorCredenciado;
  }

  public void setValorCredenciado(long valorCredenciado) {
    this.valorCredenciado = valorCredenciado;
  }

  public long getTotalVagas() {
    return totalVagas;
  }

  public void setTotalVagas(long totalVagas) {
    this.totalVagas = totalVagas;
  }

  @Transient
  public long getValorTotal() {
    // Not persisted. It is recomputed on each call as the sum of the two counts, e.g. 7 avulso
    // plus 3 credenciado gives 10.
    return valorAvulso + valorCredenciado;
  }
}
