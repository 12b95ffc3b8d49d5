/*
 * End-to-end tests of the parking cash-register REST API over the shared scenario built by
 * CenarioEstacionamento. Tests a to d run in name order and share the static session, sale and
 * monthly payment: b opens the session and stores the sale and the monthly payment, c cancels
 * them, and d checks the session statement against what is left. valorDevidoPelaRegraDoSetor opens
 * its own session, so it does not depend on that order. The helpers build JSON with single quotes,
 * which chamar turns into double quotes before sending.
 */
package renvivik.controleacesso.estacionamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static renvivik.controleacesso.estacionamento.CenarioEstacionamento.*;

import renvivik.controleacesso.dao.estacionamento.SessaoCaixaDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.CredenciadoFatura;
import renvivik.controleacesso.model.estacionamento.Produto;

import estacionamento.selo.GeradorSelo;
import estacionamento.selo.TipoDesconto;

import java.math.BigDecimal;

import com.fasterxml.jackson.databind.JsonNode;

import org.joda.time.DateTime;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Caixa (a), cobrança (v) e uma sessão do dia: pagamentos (b), cancelamentos (c) e o extrato que os soma (d). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CaixaTest {

	/**
	 * Base path of every cash-register call; chamar adds the "/rs" prefix.
	 */
	private static final String C = "/estacionamento/caixas/";
	/**
	 * Session id, assigned only in b; c and d reuse it, so run on their own they send 0.
	 */
	private static long sessao;
	/**
	 * Set in b and cancelled in c, which needs their id and numeroTransacao.
	 */
	private static JsonNode venda, mensalidade;

	/**
	 * Posts one transaction paid with a single item in the scenario's payment form; valor fills
	 * value, total and the item, so they always match. extra is pasted inside the object and must
	 * start with a comma. Returns only "dados".
	 */
	private static JsonNode pagar(String parametros, String tipo, String valor, int desconto, String extra) throws Exception {
		return chamar("POST", C + "transacao?operador=1&sessao=" + sessao + parametros, "{'tipo':'" + tipo + "','valor':" + valor + ",'total':" + valor
				+ ",'desconto':" + desconto + ",'itensTransacao':[{'formaPagamento':{'id':" + idForma + ",'versao':0},'valor':" + valor + "}]" + extra + "}")
				.get("dados");
	}

	/**
	 * Starts with a comma so it can go straight into pagar's extra; it ties the transaction to the
	 * card code and the scenario's rule.
	 */
	private static String ticket(String codigo) {
		return ",'codigoCartao':'" + codigo + "','regraEstacionamento':{'id':" + idRegra + ",'versao':0}";
	}

	/**
	 * Validity of the ticket as epoch milliseconds, read back from the server.
	 */
	private static long validade(String codigo) throws Exception {
		return chamar("POST", "/uavulsos/consultarUsuarioAvulsoPorIdentificador?identificador=" + codigo, null).at("/dados/validade").asLong();
	}

	/**
	 * Returns the whole response, not "dados", so callers can read "message" when a cancellation
	 * is refused.
	 */
	private static JsonNode cancelar(JsonNode t) throws Exception {
		return chamar("POST", C + "cancelar?operador=1&sessao=" + sessao + "&id=" + t.get("id") + "&numeroTransacao=" + t.get("numeroTransacao"), null);
	}

	/**
	 * Reads straight from the database: [0] stock of the first product, [1] the invoice's payment,
	 * [2] the session's total collected.
	 */
	private static Object[] banco() {
		return new Object[] { new BaseDAO<>(Produto.class).localizarPorId(idProduto).getEstoque().intValue(),
				new BaseDAO<>(CredenciadoFatura.class).localizarPorId(idFatura).getPagamento(), new SessaoCaixaDAO().localizarPorId(sessao).getTotalArrecadacao() };
	}

	/**
	 * Seal for garage 7, matching the scenario's configured code; only a seal made with the
	 * configured password "segredo" validates, and the serial keeps each seal distinct.
	 */
	private static String selo(String senha, int serial) {
		return new GeradorSelo(7, senha).gerar(TipoDesconto.VALOR, new DateTime().plusDays(9).toDate(), new BigDecimal(3), BigDecimal.ONE, serial)
				.getSeloValorImpresso();
	}

	/**
	 * Compares with compareTo, so "163" equals "163.00"; the failure message shows the actual
	 * value.
	 */
	private static void igual(String esperado, Object valor) {
		assertEquals(valor.toString(), 0, new BigDecimal(esperado).compareTo(new BigDecimal(valor.toString())));
	}

	@Test
	public void a_configuraAbreEFechaSessao() throws Exception {
		// abrirSessao runs while this string is built, so the session exists before the
		// configuration is read.
		String fechar = "{'identificadorOperadorFechamento':1,'valor':50,'identificadorSessao':" + abrirSessao("CX-1") + "}";
		String caixa = C + "obterConfiguracoes?identificador=CX-1";
		JsonNode cx = chamar("GET", caixa, null).get("dados");
		// Sends back the version and id just read, renaming the register to "Saída".
		chamar("POST", C + "update", "{'nome':'Saída','identificador':'CX-1','versao':" + cx.get("versao") + ",'id':" + cx.get("id") + "}");
		// One session opened on CX-1, so the counter reads 1.
		assertEquals(1, chamar("GET", caixa, null).at("/dados/contadorSessao").asInt());
		assertTrue(chamar("POST", C + "fechar", fechar).get("success").asBoolean());
		// Closing the same session a second time is refused with this message.
		assertEquals("A sessão já foi fechada", chamar("POST", C + "fechar", fechar).get("message").asText());
	}

	/** Ticket de 100 min (9.00) pago com selo de 3.00: validade + 20 min (resto da fração), ISS, selo gasto; venda de 2 itens. */
	@Test
	public void b_pagamentoSaidaVendaAporteSangriaEMensalidade() throws Exception {
		sessao = abrirSessao("CX-DIA");
		// Entered 100 minutes ago: 5.00 for the first 60 min plus 2 × 2.00 for two half hours
		// gives 9.00, paid as 6.00 plus a 3.00 seal.
		entrar(sessao, "200001", "PAG1A11", 100);
		String selo = selo("segredo", 21);
		JsonNode pago = pagar("", "C", "6.00", 3, ticket("200001") + ",'selosTransacao':[{'valorSelo':'" + selo + "'}]");
		assertEquals(1, pago.get("numeroFiscal").asInt());
		// 5% ISS on the 6.00 paid gives 0.30.
		igual("0.30", pago.get("valorIss"));
		// The two half hours reach 120 minutes, 20 more than the 100 used, so validity is payment
		// time + 20 min, with 90 s of slack.
		assertTrue(Math.abs(validade("200001") - pago.get("data").asLong() - 20 * 60000) < 90000);
		assertEquals("Selo já utilizado: " + selo, chamar("GET", C + "valorDevido?codigo=200001&selo=" + selo, null).get("mensagem").asText());
		// A zero exit payment on the same ticket takes it off the yard presence list.
		pagar("&saida=true", "C", "0", 0, ticket("200001"));
		assertFalse(chamar("GET", "/presenca/consultarAvulsos?idSetor=" + idSetor, null).toString().contains("200001"));
		String item = "{'quantidade':1,'produto':{'versao':0,'controlarEstoque':true,'id':";
		// One unit of each product; stocks start at 10 and 5.
		venda = pagar("", "V", "7.00", 0, ",'venda':{'itensVenda':[" + item + idProduto + ",'estoque':10}}," + item + idProduto2 + ",'estoque':5}}]}");
		assertEquals(2, venda.get("numeroFiscal").asInt());
		// "A" is a cash top-up of 20 and "R" a withdrawal of 5; neither counts as collected.
		pagar("", "A", "20.00", 0, "");
		pagar("", "R", "5.00", 0, "");
		// Monthly payment linked to the invoice, which gets a payment recorded.
		mensalidade = pagar("&fatura=" + idFatura, "M", "150.00", 0, "");
		Object[] banco = banco();
		// First product stock 10 − 1 = 9.
		assertEquals(9, banco[0]);
		assertFalse(banco[1] == null);
		// 6.00 + 0 + 7.00 + 150.00 = 163; the top-up, the withdrawal and the seal are left out.
		igual("163", banco[2]);
	}

	@Test
	public void c_cancelamentoDesfazValidadeEstoqueEFatura() throws Exception {
		// Entered now, so the payment changes validity, and the cancellation must restore it.
		entrar(sessao, "200002", "CAN2B22", 0);
		long validade = validade("200002");
		JsonNode pago = pagar("", "C", "5.00", 0, ticket("200002"));
		// The cancellation answers with the cancelled transaction, whose id must match the one
		// paid.
		assertEquals(pago.get("id"), cancelar(pago).at("/dados/transacaoCancelada/id"));
		// Validity back to its value before payment, within one minute.
		assertTrue(Math.abs(validade("200002") - validade) < 60000);
		// Pago e cancelado (0.00), validade ainda à frente: 50 min contados de agora, não da validade
		igual("5", chamar("GET", C + "valorDevidoHoraProgramada?codigo=200002&tempo=" + 50 * 60000, null).get("valorPagar"));
		// A second cancellation of the same transaction is refused.
		assertEquals("A transação já foi cancelada", cancelar(pago).get("message").asText());
		// Cancelling the sale returns the unit to stock.
		cancelar(venda);
		// só o id, sem o número da transação
		chamar("POST", C + "cancelar?operador=1&sessao=" + sessao + "&id=" + mensalidade.get("id"), null);
		// 163 + 5 − 5 − 7 − 150 = 6 collected; stock back to 10; the invoice no longer has a
		// payment.
		Object[] banco = banco();
		assertEquals(10, banco[0]);
		assertNull(banco[1]);
		igual("6", banco[2]);
	}

	/** Pago 6 (e 3 de selo) + 0 (saída) + 7 + 150 + 5, aporte 20, sangria 5; cancelado 5 + 7 + 150: 10 transações. */
	@Test
	public void d_extratoSomaOPagoEOCancelado() throws Exception {
		// Only what survives c counts: 6.00 paid by ticket 200001, with its 3.00 seal as the
		// discount.
		JsonNode e = chamar("GET", C + "extratoSessao?sessaoId=" + sessao, null).get("dados");
		igual("6", e.get("valorTransacoes"));
		igual("3", e.get("valorDesconto"));
		igual("20", e.get("valorSuprimento"));
		igual("5", e.get("valorSangria"));
		assertEquals(1, e.get("valoresPorFormaPagamento").size());
		igual("6", e.at("/valoresPorFormaPagamento/0/valor"));
		// Two payments under the rule, worth 6, which matches the 6.00 and zero payments of ticket
		// 200001.
		igual("2", e.at("/quantidadePgtoRegra/0/quantidade"));
		igual("6", e.at("/quantidadePgtoRegra/0/valor"));
		// Six transactions from b plus the ticket payment and three cancellations from c make 10.
		assertEquals(10, chamar("GET", C + "transacoesDaSessao?sessao=" + sessao, null).get("dados").size());
	}

	/**
	 * On success returns the amount at two decimals, else the message, so each case compares one
	 * string; setScale(2) without rounding throws if the amount has more decimals.
	 */
	private static String cobrar(String parametros) throws Exception {
		JsonNode r = chamar("GET", C + "valorDevido" + parametros, null);
		return r.get("sucesso").asBoolean() ? r.get("valorPagar").decimalValue().setScale(2).toString() : r.get("mensagem").asText();
	}

	/** 100 min: 5.00 + 2 × 2.00; desconto de 50%, selo de 3.00, selo de outra senha; credenciado isento. */
	@Test
	public void valorDevidoPelaRegraDoSetor() throws Exception {
		// Tickets of 100 min, of 5 min, and of the exempt accredited plate MEN1A23.
		long s = abrirSessao("CX-COBRANCA");
		entrar(s, "300001", "COB1A11", 100);
		entrar(s, "300002", "COB2B22", 5);
		entrar(s, "300003", "MEN1A23", 100);
		assertEquals("9.00", cobrar("?codigo=300001"));
		// 5 minutes is inside the 15-minute entry tolerance, so nothing is due.
		assertEquals("0.00", cobrar("?codigo=300002"));
		// 50% of 9.00 is 4.50; adding a 3.00 seal leaves 1.50.
		assertEquals("4.50", cobrar("?codigo=300001&desconto=" + idDesconto));
		assertEquals("1.50", cobrar("?codigo=300001&desconto=" + idDesconto + "&selo=" + selo("segredo", 1)));
		String falso = selo("outra", 2);
		// A seal made with another password is rejected, and the reply names it.
		assertEquals("Selo inválido: " + falso, cobrar("?codigo=300001&selo=" + falso));
		assertEquals("0.00", cobrar("?codigo=300003"));
		// The scheduled-time variant prices 100 minutes from now, 9.00, for a ticket that now owes
		// 0.00.
		assertEquals("9.00", cobrar("HoraProgramada?codigo=300002&tempo=" + 100 * 60000));
	}
}
