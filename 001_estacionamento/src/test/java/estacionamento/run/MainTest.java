/*
 * Runs the command-line entry point with System.out or System.err captured. It checks that a full
 * set of options prints a 20-hex-digit seal that the validator decodes, and that a missing
 * required option produces an error message.
 */
package estacionamento.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import estacionamento.selo.ValidadorSelo;
import estacionamento.selo.ValorSelo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import org.junit.Test;

public class MainTest {

	@Test
	public void linhaDeComandoImprimeSeloValido() throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		// Restoring the stream in finally keeps a failing run from leaving System.out redirected.
		System.setOut(new PrintStream(saida, true, "UTF-8"));
		try {
			Main.main("-senha segredo -serial 42 -garagem 7 -valor 5.00 -venda 4.50 -vencimento 31/12/2027".split(" "));
		} finally {
			System.setOut(original);
		}
		String linha = saida.toString("UTF-8").trim();
		assertTrue(linha, linha.matches("Selo: [0-9A-F]{20}"));

		// substring(6) strips the six-character "Selo: " prefix; the password and garage match the
		// options passed.
		ValorSelo v = new ValidadorSelo("segredo", 7).validar(linha.substring(6));
		assertEquals(42, v.getSerial());
		// compareTo ignores scale, so the 5.00 passed on the command line equals 5.
		assertEquals(0, new BigDecimal("5").compareTo(v.getValorDesconto()));
	}

	@Test
	public void opcaoObrigatoriaAusente() throws Exception {
		PrintStream original = System.err;
		ByteArrayOutputStream erro = new ByteArrayOutputStream();
		System.setErr(new PrintStream(erro, true, "UTF-8"));
		try {
			Main.main("-senha segredo -serial 42".split(" "));
		} finally {
			System.setErr(original);
		}
		assertTrue(erro.toString("UTF-8").startsWith("Falha ao executar: "));
	}
}
