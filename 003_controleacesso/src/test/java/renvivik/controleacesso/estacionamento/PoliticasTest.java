/*
 * Tests two parking pieces without a database. The first is PoliticaPadrao's charge by successive
 * fractions with entry and payment tolerance. The second is PoliticaMomentoEntrada's choice of
 * rule item by the time table that contains the entry instant. All times are built from 9:00 on a
 * fixed day.
 */
package renvivik.controleacesso.estacionamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import renvivik.controleacesso.estacionamento.politicas.PoliticaPadrao;
import renvivik.controleacesso.estacionamento.regrasdesempate.PoliticaMomentoEntrada;
import renvivik.controleacesso.model.Feriado;
import renvivik.controleacesso.model.ItemTabelaHorario;
import renvivik.controleacesso.model.TabelaHorario;
import renvivik.controleacesso.model.estacionamento.Fracao;
import renvivik.controleacesso.model.estacionamento.ItemRegraEstacionamento;
import renvivik.controleacesso.model.estacionamento.PoliticaEstacionamento;
import renvivik.controleacesso.model.estacionamento.PoliticaFracao;
import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.junit.Test;

public class PoliticasTest {

	private static final DateTime ENTRADA = new DateTime(2024, 3, 5, 9, 0);

	private static Fracao fracao(int duracao, String valor) {
		Fracao f = new Fracao();
		f.setDuracao(duracao);
		f.setValor(new BigDecimal(valor));
		return f;
	}

	private static BigDecimal cobrar(PoliticaPadrao p, int minutos, boolean toleranciaEntrada) {
		// The stay is measured from 9:00; the 0 and false arguments stay fixed, and only the entry
		// tolerance flag changes.
		return p.calculaValorDevido(ENTRADA.toDate(), ENTRADA.plusMinutes(minutos).toDate(), 0, false, toleranciaEntrada);
	}

	/**
	 * First hour 5.00, then 2.00 per half hour; entry tolerance 15 min, payment tolerance 5 min.
	 */
	@Test
	public void politicaPadraoCobraPorFracoesComTolerancia() {
		PoliticaEstacionamento pe = new PoliticaEstacionamento();
		pe.setToleranciaEntrada(15);
		pe.setToleranciaPagamento(5);
		pe.getFracoes().add(new PoliticaFracao(fracao(60, "5.00"), 0));
		pe.getFracoes().add(new PoliticaFracao(fracao(30, "2.00"), 1));
		PoliticaPadrao politica = new PoliticaPadrao();
		politica.setConfig(pe);

		// 10 minutes fall inside the 15-minute entry tolerance, so nothing is due.
		assertEquals(0, cobrar(politica, 10, true).compareTo(BigDecimal.ZERO));
		// Without the tolerance, the same 10 minutes start the first fraction, so 5.00 is due.
		assertEquals(0, cobrar(politica, 10, false).compareTo(new BigDecimal("5.00")));
		assertEquals(0, cobrar(politica, 50, true).compareTo(new BigDecimal("5.00")));
		// The 4 minutes past the hour fall inside the 5-minute payment tolerance, so no half hour
		// is added.
		assertEquals(0, cobrar(politica, 64, true).compareTo(new BigDecimal("5.00")));
		// 5.00 covers the first hour, and 40 more minutes need two half hours at 2.00, giving
		// 9.00.
		assertEquals(0, cobrar(politica, 100, true).compareTo(new BigDecimal("9.00")));
	}

	private static ItemRegraEstacionamento item(RegraEstacionamento regra, int horaInicio, int horaFim) {
		ItemTabelaHorario horario = new ItemTabelaHorario();
		horario.setDom(true);
		horario.setSeg(true);
		horario.setTer(true);
		horario.setQua(true);
		horario.setQui(true);
		horario.setSex(true);
		horario.setSab(true);
		horario.setFeriado(true);
		horario.setEntrada(ENTRADA.withTime(horaInicio, 0, 0, 0).toDate());
		// Minute 59 makes the item cover its whole last hour, so 6 to 11 spans 6:00–11:59.
		horario.setSaida(ENTRADA.withTime(horaFim, 59, 0, 0).toDate());
		TabelaHorario tabela = new TabelaHorario();
		tabela.setTolerancia(0);
		tabela.adicionaItem(horario);
		ItemRegraEstacionamento item = new ItemRegraEstacionamento();
		item.setTabelahorario(tabela);
		// Each item gets its own empty policy, so assertSame can tell which item was chosen.
		item.setPoliticaestacionamento(new PoliticaEstacionamento());
		item.setRegraestacionamento(regra);
		regra.getItensRegraEstacionamento().add(item);
		return item;
	}

	@Test
	public void momentoEntradaEscolheItemCujaTabelaContemAEntrada() {
		RegraEstacionamento regra = new RegraEstacionamento();
		ItemRegraEstacionamento manha = item(regra, 6, 11);
		ItemRegraEstacionamento tarde = item(regra, 13, 20);
		PoliticaMomentoEntrada desempate = new PoliticaMomentoEntrada();
		Date saidaTarde = ENTRADA.withTime(15, 0, 0, 0).toDate();

		// Entry at 9:00 lies in the morning table, and the 15:00 exit does not pull the choice to
		// the afternoon.
		assertSame(manha.getPoliticaestacionamento(), desempate.desempata(ENTRADA.toDate(), saidaTarde, new ArrayList<Feriado>(), regra));
		// With the times swapped, the 15:00 entry selects the afternoon item.
		assertSame(tarde.getPoliticaestacionamento(), desempate.desempata(saidaTarde, ENTRADA.toDate(), new ArrayList<Feriado>(), regra));
		// 23:00 lies in neither table, so no policy is chosen and null comes back.
		assertNull(desempate.desempata(ENTRADA.withTime(23, 0, 0, 0).toDate(), saidaTarde, new ArrayList<Feriado>(), regra));
	}
}
