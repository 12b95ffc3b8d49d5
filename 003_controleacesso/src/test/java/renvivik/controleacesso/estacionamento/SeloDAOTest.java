/*
 * Checks how SeloDAO reads printed stamps against the saved parking settings. A valid stamp yields
 * its discount, while stamps made with another password, already expired or already recorded as
 * used are refused with a message that ends in the stamp text. The settings use password segredo
 * and code 7, matching what selo passes to GeradorSelo.
 */
package renvivik.controleacesso.estacionamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import renvivik.controleacesso.BancoDeTeste;
import renvivik.controleacesso.dao.estacionamento.ConfiguracoesEstacionamentoDAO;
import renvivik.controleacesso.dao.estacionamento.SeloDAO;
import renvivik.controleacesso.exceptions.SeloException;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesEstacionamento;
import renvivik.controleacesso.model.estacionamento.Desconto;
import renvivik.controleacesso.model.estacionamento.Selo;

import estacionamento.selo.GeradorSelo;
import estacionamento.selo.TipoDesconto;
import estacionamento.selo.ValidadorSelo;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;

public class SeloDAOTest {

	@BeforeClass
	public static void iniciar() throws Exception {
		BancoDeTeste.iniciar();
	}

	private static String selo(String senha, DateTime vencimento, int serial) {
		return new GeradorSelo(7, senha).gerar(TipoDesconto.VALOR, vencimento.toDate(), new BigDecimal("5.00"), new BigDecimal("4.50"), serial)
				.getSeloValorImpresso();
	}

	private static void recusa(SeloDAO dao, String selo, String mensagem) {
		try {
			dao.obterDescontoDoSelo(selo);
			fail("selo aceito: " + selo);
		} catch (SeloException e) {
			// The message is the prefix followed by the stamp itself.
			assertEquals(mensagem + selo, e.getMessage());
		}
	}

	@Test
	public void aceitaSeloValidoERecusaFalsoVencidoOuUsado() throws Exception {
		ConfiguracoesEstacionamento configuracoes = new ConfiguracoesEstacionamento();
		configuracoes.setId(1L);
		configuracoes.setSenhaSelo("segredo");
		configuracoes.setCodigoEstacionamento(7);
		new ConfiguracoesEstacionamentoDAO().novo(configuracoes);
		SeloDAO dao = new SeloDAO();
		String valido = selo("segredo", new DateTime().plusDays(30), 1);

		Desconto desconto = dao.obterDescontoDoSelo(valido);
		assertEquals(Desconto.TipoDesconto.VALOR, desconto.getTipoDesconto());
		// The discount value is the first amount passed to gerar, 5.00; compareTo ignores the
		// difference in scale from 5.
		assertEquals(0, new BigDecimal("5").compareTo(desconto.getValor()));

		recusa(dao, selo("outra", new DateTime().plusDays(30), 2), "Selo inválido: ");
		recusa(dao, selo("segredo", new DateTime().minusDays(1), 3), "Selo vencido: ");
		// Saving the stamp with its validation result records it as used, so the next read of the
		// same text fails.
		dao.novo(new Selo(valido, new ValidadorSelo("segredo", 7).validar(valido)));
		recusa(dao, valido, "Selo já utilizado: ");
	}
}
