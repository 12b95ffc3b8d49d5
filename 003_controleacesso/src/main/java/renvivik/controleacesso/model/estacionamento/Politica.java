/*
 * Contract for charge calculation strategies: amount due between two dates with tolerance options,
 * fraction-minute queries, and setConfig receiving a PoliticaEstacionamento.
 */
package renvivik.controleacesso.model.estacionamento;

import java.math.BigDecimal;
import java.util.Date;

public interface Politica {

    BigDecimal calculaValorDevido(Date dataEntrada, Date dataSaida, int tolerancia, boolean semTolerancia, boolean fracionamento);

    int obtemFracaoMinimaPrimeiroPeriodo();

    int obtemMinutosRestantesFracaoPeriodoPagamento(Date dataInicio, Date dataFinal, int tolerancia);

    void setConfig(PoliticaEstacionamento politica);
}
