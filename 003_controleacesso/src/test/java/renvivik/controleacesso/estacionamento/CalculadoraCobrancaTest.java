/*
 * Checks CalculadoraCobranca without a database, using a rule with a morning item and an afternoon
 * item that are chosen by entry time. Each cobrar call builds a fresh rule and a ticket that
 * enters on the hour. The tests compare the amount due after tolerance, discounts and any prior
 * payment.
 */
package renvivik.controleacesso.estacionamento;

import static org.junit.Assert.assertEquals;

import renvivik.controleacesso.estacionamento.regrasdesempate.PoliticaMomentoEntrada;
import renvivik.controleacesso.model.Feriado;
import renvivik.controleacesso.model.ItemTabelaHorario;
import renvivik.controleacesso.model.TabelaHorario;
import renvivik.controleacesso.model.UsuarioAvulso;
import renvivik.controleacesso.model.estacionamento.Desconto;
import renvivik.controleacesso.model.estacionamento.Fracao;
import renvivik.controleacesso.model.estacionamento.ItemRegraEstacionamento;
import renvivik.controleacesso.model.estacionamento.PoliticaEstacionamento;
import renvivik.controleacesso.model.estacionamento.PoliticaFracao;
import renvivik.controleacesso.model.estacionamento.RegraDesempateDisponivel;
import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;

public class CalculadoraCobrancaTest {

	/**
	 * A fixed date makes the times reproducible; every weekday and holidays are enabled, so which
	 * weekday this date falls on doesn't matter.
	 */
	private static final DateTime DIA = new DateTime(2024, 3, 5, 0, 0);

	private static void item(RegraEstacionamento regra, int horaInicio, int horaFim, int... duracaoValor) {
		ItemTabelaHorario horario = new ItemTabelaHorario();
		horario.setDom(true);
		horario.setSeg(true);
		horario.setTer(true);
		horario.setQua(true);
		horario.setQui(true);
		horario.setSex(true);
		horario.setSab(true);
		horario.setFeriado(true);
		horario.setEntrada(DIA.withTime(horaInicio, 0, 0, 0).toDate());
		// Minute 59 makes an item cover its last hour too, so 6 to 11 spans 6:00–11:59.
		horario.setSaida(DIA.withTime(horaFim, 59, 0, 0).toDate());
		TabelaHorario tabela = new TabelaHorario();
		tabela.setTolerancia(0);
		tabela.adicionaItem(horario);
		PoliticaEstacionamento politica = new PoliticaEstacionamento();
		politica.setToleranciaEntrada(15);
		// duracaoValor holds duration,value pairs, and i/2 gives each fraction's position:
		// 60,5,30,2 becomes fraction 0 (60 min, 5) and fraction 1 (30 min, 2).
		for (int i = 0; i < duracaoValor.length; i += 2) {
			Fracao f = new Fracao();
			f.setDuracao(duracaoValor[i]);
			f.setValor(new BigDecimal(duracaoValor[i + 1]));
			politica.getFracoes().add(new PoliticaFracao(f, i / 2));
		}
		ItemRegraEstacionamento item = new ItemRegraEstacionamento();
		item.setTabelahorario(tabela);
		item.setPoliticaestacionamento(politica);
		item.setRegraestacionamento(regra);
		regra.getItensRegraEstacionamento().add(item);
	}

	/**
	 * Manhã: primeira hora 5, depois 2 por meia hora; tarde: 8 por hora. Desempate pela entrada.
	 */
	private static RegraEstacionamento regra() {
		RegraEstacionamento regra = new RegraEstacionamento();
		item(regra, 6, 11, 60, 5, 30, 2);
		item(regra, 13, 20, 60, 8);
		RegraDesempateDisponivel desempate = new RegraDesempateDisponivel();
		desempate.setClasse(PoliticaMomentoEntrada.class.getName());
		regra.setRegraDesempate(desempate);
		return regra;
	}

	private static Cobranca cobrar(int horaEntrada, int minutos, BigDecimal pago, Desconto... descontos) {
		UsuarioAvulso ticket = new UsuarioAvulso();
		ticket.setEntrada(DIA.withTime(horaEntrada, 0, 0, 0).toDate());
		return CalculadoraCobranca.getInstance().calcular(ticket, DIA.withTime(horaEntrada, 0, 0, 0).plusMinutes(minutos).toDate(),
				regra(), pago, Arrays.asList(descontos), new ArrayList<Feriado>(), false, true);
	}

	private static void assertValor(String esperado, Cobranca c) {
		// compareTo ignores scale, so 1.5 equals 1.50.
		assertEquals(0, new BigDecimal(esperado).compareTo(c.getValorDevido()));
	}

	@Test
	public void cobraPelaPoliticaQueADesempateEscolhe() {
		Cobranca manha = cobrar(9, 100, BigDecimal.ZERO);
		// The 9:00 to 10:40 stay uses the morning policy: 5 for the first hour, then the remaining
		// 40 minutes need two half hours at 2, giving 9.
		assertValor("9", manha);
		// Those fractions cover 120 minutes, which is 20 more than the 100 stayed.
		assertEquals(20, manha.getTempoLiberado());
		// Entering at 14:00 picks the afternoon policy, where 100 minutes take two hours at 8,
		// giving 16.
		assertValor("16", cobrar(14, 100, BigDecimal.ZERO));
		// 10 minutes fall inside the 15-minute entry tolerance, so nothing is due.
		assertValor("0", cobrar(9, 10, BigDecimal.ZERO));
	}

	private static Desconto desconto(Desconto.TipoDesconto tipo, String valor) {
		Desconto d = new Desconto();
		d.setTipoDesconto(tipo);
		d.setValor(new BigDecimal(valor));
		return d;
	}

	@Test
	public void aplicaDescontosEDescontaOJaPago() {
		// Removing 40 minutes from either end leaves 60 minutes, which is just the first hour at
		// 5.
		assertValor("5", cobrar(9, 100, BigDecimal.ZERO, desconto(Desconto.TipoDesconto.PERMANENCIA_INICIAL, "40")));
		assertValor("5", cobrar(9, 100, BigDecimal.ZERO, desconto(Desconto.TipoDesconto.PERMANENCIA_FINAL, "40")));
		// 9 halved gives 4.50, minus the fixed 1 gives 3.50, and minus the 2 already paid gives
		// 1.50, so the percentage is taken before the fixed value and the payment.
		assertValor("1.50", cobrar(9, 100, new BigDecimal("2"), desconto(Desconto.TipoDesconto.PORCENTAGEM, "50"),
				desconto(Desconto.TipoDesconto.VALOR, "1")));
		// Having paid 20 against 9 due leaves 0, not a negative balance.
		assertValor("0", cobrar(9, 100, new BigDecimal("20")));
	}
}
