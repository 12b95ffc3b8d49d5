/*
 * Contract for picking one PoliticaEstacionamento for a period, given holidays and a parking rule.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.model.Feriado;

import java.util.Date;
import java.util.List;

public interface RegraDesempate {
	PoliticaEstacionamento desempata(Date inicio, Date fim, List<Feriado> feriados, RegraEstacionamento rp);
}
