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
 * Desempate pelo momento de entrada
 */
public class PoliticaMomentoEntrada implements RegraDesempate {

    /**
     * Escolhe a política do primeiro item da regra cuja tabela de horários contém o horário de entrada
     * @param entrada
     * @param saida
     *
     * @return Política de estacionamento escolhida, ou null se nenhum item se aplica
     */
    @Override
    public PoliticaEstacionamento desempata(Date entrada, Date saida, List<Feriado> feriados, RegraEstacionamento regra) {
        // Item order settles ties. The first item whose schedule contains the entry time wins even
        // if later items also match, and the exit time is ignored.
        for(ItemRegraEstacionamento ire:regra.getItensRegraEstacionamento()) {
            TabelaHorario th = ire.getTabelahorario();
            if(th.estaDentro(entrada, feriados)) {
                PoliticaEstacionamento pe = ire.getPoliticaestacionamento();
                return pe;
            }
        }
        // Returns null when no item's schedule contains the entry time, so callers must handle
        // that case.
        return null;
    }

}
