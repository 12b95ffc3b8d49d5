/*
 * Runs two checks against the test database. The first saves the chain that a ticket needs, from
 * fraction and policy through rule, sector and access point. It then calls estenderValidade twice
 * from the same payment instant and reads back the new validade. The second saves the fiscal
 * settings, has GeradorRPS build a lot file for two transactions, unzips the file and checks its
 * JSON fields.
 */
package renvivik.controleacesso.estacionamento;

import static org.junit.Assert.assertEquals;

import renvivik.controleacesso.BancoDeTeste;
import renvivik.controleacesso.dao.UsuarioAvulsoDAO;
import renvivik.controleacesso.dao.estacionamento.ConfiguracoesFiscaisDAO;
import renvivik.controleacesso.estacionamento.fiscal.GeradorRPS;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.TabelaHorario;
import renvivik.controleacesso.model.UsuarioAvulso;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesFiscais;
import renvivik.controleacesso.model.estacionamento.Fracao;
import renvivik.controleacesso.model.estacionamento.ItemRegraEstacionamento;
import renvivik.controleacesso.model.estacionamento.LoteRPS;
import renvivik.controleacesso.model.estacionamento.PoliticaEstacionamento;
import renvivik.controleacesso.model.estacionamento.PoliticaFracao;
import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;
import renvivik.controleacesso.model.estacionamento.Setor;
import renvivik.controleacesso.model.estacionamento.SetorRegraEstacionamento;
import renvivik.controleacesso.model.estacionamento.rps.TransacaoRPS;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.io.ByteArrayInputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.BeforeClass;
import org.junit.Test;

public class EstacionamentoBancoTest {

	@BeforeClass
	public static void iniciar() throws Exception {
		BancoDeTeste.iniciar();
	}

	/**
	 * Returns the entity that novo gives back, and each test links that returned object into the
	 * next one so every relation points at a stored row.
	 */
	private static <T> T salvar(Class<T> classe, T objeto) {
		return new BaseDAO<T>(classe).novo(objeto);
	}

	/**
	 * Exit tolerance 15 min: 40 minutes left in the fraction give payment + 40, 10 minutes give
	 * payment + 15.
	 */
	@Test
	public void estenderValidadeMoveValidadePelaFracaoRestante() {
		Fracao fracao = new Fracao();
		fracao.setDuracao(60);
		fracao.setValor(new BigDecimal("5.00"));
		PoliticaEstacionamento politica = new PoliticaEstacionamento();
		politica.setNome("Padrão");
		politica.setToleranciaSaida(15);
		// The fraction is saved first and placed at position 0 as the policy's only fraction.
		politica.getFracoes().add(new PoliticaFracao(salvar(Fracao.class, fracao), 0));
		ItemRegraEstacionamento item = new ItemRegraEstacionamento();
		item.setPoliticaestacionamento(salvar(PoliticaEstacionamento.class, politica));
		item.setTabelahorario(salvar(TabelaHorario.class, TabelaHorario.criarTabelaEspecialTempoTodo()));
		RegraEstacionamento regra = new RegraEstacionamento();
		regra.setNome("Rotativo");
		item.setRegraestacionamento(regra);
		regra.getItensRegraEstacionamento().add(item);
		SetorRegraEstacionamento associacao = new SetorRegraEstacionamento();
		associacao.setTipo('T');
		associacao.setRegraestacionamento(salvar(RegraEstacionamento.class, regra));
		Setor setor = new Setor();
		setor.setNome("Pátio");
		setor.getRegrasEstacionamentoAssociadas().add(associacao);
		PontoAcesso ponto = new PontoAcesso();
		ponto.setNome("Entrada");
		ponto.setSetor(salvar(Setor.class, setor));
		UsuarioAvulso ticket = new UsuarioAvulso();
		ticket.setTipo('C');
		ticket.setCodigo("123456");
		ticket.setEntrada(new Date());
		ticket.setValidade(new Date());
		ticket.setAtivo(true);
		ticket.setPontoAcesso(salvar(PontoAcesso.class, ponto));
		UsuarioAvulsoDAO dao = new UsuarioAvulsoDAO();
		Long id = dao.novo(ticket).getId();

		// Milliseconds are dropped so the expected value matches the stored validade, whatever
		// sub-second precision the column keeps.
		Date pagamento = new Date(System.currentTimeMillis() / 1000 * 1000);
		dao.estenderValidade(dao.localizarPorId(id), pagamento, 40);
		// 40 minutes is 2400000 ms, counted from pagamento and not from the ticket's previous
		// validade.
		assertEquals(pagamento.getTime() + 40 * 60000, dao.localizarPorId(id).getValidade().getTime());
		dao.estenderValidade(dao.localizarPorId(id), pagamento, 10);
		// The second call also starts from pagamento rather than adding to the earlier 40, so 10
		// minutes left yield pagamento + 900000 ms.
		assertEquals(pagamento.getTime() + 15 * 60000, dao.localizarPorId(id).getValidade().getTime());
	}

	private static TransacaoRPS transacao(long id, String valor) {
		BigDecimal v = new BigDecimal(valor);
		// Only the id and the amount vary. The amount fills the first and third BigDecimal
		// arguments with zero between them, and the id is also cast to int for two later
		// arguments.
		return new TransacaoRPS(id, new Date(), v, BigDecimal.ZERO, v, null, null, null, null, null, null, (int) id, (int) id, 1,
				null, null, null, null, null, null, null, "Estacionamento");
	}

	@Test
	public void geradorRPSGravaLoteComDuasTransacoes() throws Exception {
		ConfiguracoesFiscais fiscais = new ConfiguracoesFiscais();
		fiscais.setId(1L);
		fiscais.setDescricaoServico("SERVIÇO DE ESTACIONAMENTO");
		new ConfiguracoesFiscaisDAO().novo(fiscais);
		LoteRPS lote = new LoteRPS();
		lote.setId(7L);
		lote.setDataInicio(new Date());
		lote.setDataFim(new Date());
		lote.setDataGeracao(new Date());

		// The lot comes back as gzip-compressed JSON bytes, as the decoding below shows.
		byte[] arquivo = new GeradorRPS(fiscais).gerar(Arrays.asList(transacao(1, "10.00"), transacao(2, "4.50")), lote);

		JsonNode json = new ObjectMapper().readTree(new GZIPInputStream(new ByteArrayInputStream(arquivo)));
		// identificador carries the lot id 7, and quantidadeRegistros carries the number of
		// transactions passed in.
		assertEquals(7, json.get("identificador").asLong());
		assertEquals(2, json.get("quantidadeRegistros").asLong());
		assertEquals(2, json.get("transacoes").size());
		// Transactions keep list order, so index 1 is the 4.50 one; a zero delta works because 4.5
		// is exact in binary.
		assertEquals(4.5, json.get("transacoes").get(1).get("valor").asDouble(), 0.0);
		// The fiscal settings are embedded in the file, including the service description.
		assertEquals("SERVIÇO DE ESTACIONAMENTO", json.get("configuracoesFiscais").get("descricaoServico").asText());
	}
}
