/*
 * Round-trips seals through GeradorSelo and ValidadorSelo that share a password and garage code.
 * The tests check that the encoded fields come back and that both the printed and barcode forms
 * decode. They also check that a percentage seal without expiry works, that a different garage or
 * password is rejected, and that values beyond twelve bits fail to generate.
 */
package estacionamento.selo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import estacionamento.exceptions.GeracaoException;
import estacionamento.exceptions.ValidacaoException;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class SeloTest {

	@Test
	public void seloGeradoEValidadoDevolveOsMesmosValores() throws Exception {
		Date vencimento = new SimpleDateFormat("dd/MM/yyyy").parse("31/12/2027");
		Selo selo = new GeradorSelo(7, "segredo").gerar(TipoDesconto.VALOR, vencimento, new BigDecimal("5.50"), new BigDecimal("4.50"), 123456);
		ValidadorSelo validador = new ValidadorSelo("segredo", 7);

		// The barcode form, with '/' replaced by ';', must decode to the same values as the
		// printed form, including the printed code.
		for (String forma : new String[] { selo.getSeloValorImpresso(), selo.getSeloCodigoBarra().replace("/", ";") }) {
			ValorSelo v = validador.validar(forma);
			assertEquals(TipoDesconto.VALOR, v.getTipoDesconto());
			assertEquals(0, new BigDecimal("5.5").compareTo(v.getValorDesconto()));
			assertEquals(0, new BigDecimal("4.5").compareTo(v.getValorVenda()));
			assertEquals(123456, v.getSerial());
			assertEquals(7, v.getCodigoGaragem());
			// vencimento is parsed at local midnight, so the decoded expiry must land on that
			// exact instant, not just the same day.
			assertEquals(vencimento, v.getExpiracao());
			assertEquals(selo.getSeloValorImpresso(), v.getCodigoSelo());
		}
		assertEquals(20, selo.getSeloValorImpresso().length());
	}

	@Test
	public void seloSemVencimentoPorPorcentagem() {
		Selo selo = new GeradorSelo(1, "x").gerar(TipoDesconto.PORCENTAGEM, null, new BigDecimal(30), new BigDecimal(0), 1);
		ValorSelo v = new ValidadorSelo("x", 1).validar(selo.getSeloValorImpresso());
		assertEquals(TipoDesconto.PORCENTAGEM, v.getTipoDesconto());
		assertEquals(0, new BigDecimal(30).compareTo(v.getValorDesconto()));
		assertEquals(null, v.getExpiracao());
	}

	@Test
	public void outraGaragemOuOutraSenhaFalham() {
		Selo selo = new GeradorSelo(7, "segredo").gerar(TipoDesconto.VALOR, null, new BigDecimal("1"), new BigDecimal("1"), 5);
		try {
			// Each wrong parameter on its own must raise ValidacaoException; reaching fail means
			// the seal was accepted.
			new ValidadorSelo("segredo", 8).validar(selo.getSeloValorImpresso());
			fail("garagem errada aceita");
		} catch (ValidacaoException e) {
		}
		try {
			new ValidadorSelo("outra", 7).validar(selo.getSeloValorImpresso());
			fail("senha errada aceita");
		} catch (ValidacaoException e) {
		}
	}

	@Test
	public void valorAlemDeDozeBitsFalha() {
		GeradorSelo gerador = new GeradorSelo(7, "segredo");
		// 409.6 em decimos = 4096, que nao cabe em 12 bits
		Object[][] casos = { { TipoDesconto.VALOR, "409.6", "1" }, { TipoDesconto.VALOR, "1", "409.6" }, { TipoDesconto.PORCENTAGEM, "4096", "1" } };
		// The discount and the sale value are each bounded, for VALOR and PORCENTAGEM alike; every
		// case must throw GeracaoException.
		for (Object[] caso : casos) {
			try {
				gerador.gerar((TipoDesconto) caso[0], null, new BigDecimal((String) caso[1]), new BigDecimal((String) caso[2]), 1);
				fail("valor aceito: " + caso[1] + " / " + caso[2]);
			} catch (GeracaoException e) {
			}
		}
		// 409.5 is 4095 tenths, the largest twelve-bit value, so it must generate and decode
		// intact.
		ValorSelo v = new ValidadorSelo("segredo", 7).validar(gerador.gerar(TipoDesconto.VALOR, null, new BigDecimal("409.5"), new BigDecimal("1"), 1).getSeloValorImpresso());
		assertEquals(0, new BigDecimal("409.5").compareTo(v.getValorDesconto()));
	}
}
