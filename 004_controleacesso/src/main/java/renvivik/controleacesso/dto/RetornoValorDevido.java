/*
 * Groups, as public mutable fields with no behaviour, these values: a success flag and message,
 * card code and plate, entry and validity dates, paid, payable and discount amounts as BigDecimal,
 * two minute counts, an early-payment flag and two RegraEstacionamento references.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;

import java.math.BigDecimal;
import java.util.Date;

public class RetornoValorDevido {
    public boolean sucesso;
    public String mensagem;
    public String codigoCartao;
    public String placa;
    public Date horarioEntrada;
    public Date horarioValidade;
    public BigDecimal valorPago;
    public BigDecimal valorPagar;
    public BigDecimal valorDesconto;
    public long permanenciaMinutos;
    public long validadeMinutos;
    public boolean permiteAnteciparPagamento;
    public RegraEstacionamento regraEstacionamento;
    public RegraEstacionamento regraEstacionamentoDevida;
}
