package renvivik.controleacesso.estacionamento.regrasdesempate;

import renvivik.controleacesso.model.Feriado;
import renvivik.controleacesso.model.TabelaHorario;
import renvivik.controleacesso.model.estacionamento.ItemRegraEstacionamento;
import renvivik.controleacesso.model.estacionamento.PoliticaEstacionamento;
import renvivik.controleacesso.model.estacionamento.RegraDesempate;
import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;

import java.util.Date;
import java.util.List;

/**
 * Breaks ties by the exit time. The entry time is not used.
 */
public class PoliticaMomentoSaida implements RegraDesempate {

    /**
     * Escolhe a política do primeiro item da regra cuja tabela de horários contém o horário de saída
     * @param entrada
     * @param saida
     *
     * @return Política de estacionamento escolhida, ou null se nenhum item se aplica
     */
    @Override
    public PoliticaEstacionamento desempata(Date entrada, Date saida, List<Feriado> feriados, RegraEstacionamento regra) {
        // The first item in list order whose schedule contains the exit time wins. The result is
        // null when none matches.
        for(ItemRegraEstacionamento ire:regra.getItensRegraEstacionamento()) {
            TabelaHorario th = ire.getTabelahorario();
            if(th.estaDentro(saida, feriados)) {
                PoliticaEstacionamento pe = ire.getPoliticaestacionamento();
                return pe;
            }
        }
        return null;
    }
}
