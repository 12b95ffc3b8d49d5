/*
 * Requests each report as the operator does over fixture data loaded straight into the database.
 * dados runs the SQL script through JDBC before logging in. baixar appends the fixed period to
 * every URL and checks the status code. pdfs only checks the PDF signature, while the 40-column
 * reports are read as text. textoPdf inflates every stream of a PDF so the report text can be
 * searched.
 */
package renvivik.controleacesso.relatorios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import renvivik.controleacesso.ServidorDeTeste;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cada relatório pedido como o operador o pede, sobre os dados de relatorios/dados.sql (dia 10/03/2025, ids 901...).
 */
public class RelatoriosTest {

	/**
	 * Appended by baixar to every report, so each one covers the whole of 10/03/2025 up to 23:59.
	 */
	private static final String P = "inicio=2025-03-10T00:00:00&fim=2025-03-10T23:59:00";
	private static String cookie;

	@BeforeClass
	public static void dados() throws Exception {
		ServidorDeTeste.iniciar();
		try (Connection c = DriverManager.getConnection(System.getProperty("javax.persistence.jdbc.url"), "postgres", "postgres"); Statement st = c.createStatement()) {
			st.execute(Files.readString(Paths.get("src/test/resources/relatorios/dados.sql")));
		}
		cookie = ServidorDeTeste.entrar("admin", "admin");
	}

	private static byte[] baixar(String caminho, int codigo) throws Exception {
		// Adds the period with "&" when the path already has a query, else with "?".
		HttpURLConnection c = (HttpURLConnection) new URL(ServidorDeTeste.iniciar() + caminho + (caminho.contains("?") ? "&" : "?") + P).openConnection();
		c.setConnectTimeout(30000);
		c.setReadTimeout(60000);
		c.setRequestProperty("Cookie", cookie);
		// The path is the assertion message, so a failure names the report; a 204 gives an empty
		// body, which the final check expects.
		assertEquals(caminho, codigo, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Pede cada relatório de base+chamada e confere que veio um PDF. */
	private static void pdfs(String base, String... chamadas) throws Exception {
		for (String c : chamadas) {
			// A PDF file starts with "%PDF-".
			assertTrue(c, new String(baixar(base + c, 200), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
		}
	}

	/**
	 * Each report test may take up to 300000 ms, five minutes.
	 */
	@Test(timeout = 300000)
	public void relatoriosDeAcesso() throws Exception {
		pdfs("/rs/report/", "acessosPorData", "acessosPorPontoData?pontoacesso=901", "acessosPorUsuarioData?usuario=901", "acessosVisitantePorData",
				"acessosVisitanteComDestinoPorData?destino=Sala", "acessosVisitantePorResponsavelPorData?responsavel=901&nome=Ana", "acessosNaoCadastrado",
				"acessosPorAcaoData?hinicial=2025-03-10T06:00:00&hfinal=2025-03-10T20:00:00&acao=1", "usuariosCadastrados?somenteativos=true",
				"visitantesCadastrados", "usuarioseVisitantesCadastrados", "visitantesPresentes", "usuariosPresentes", "acessosPorDepartamentoData?departamento=901",
				"qtdeAcessosPorDepartamentoData?departamento=901", "relatorioUsuarioPorDepartamento?departamento=901&incluirAdicionais=true",
				"relatorioUsuarioPorDepartamento?departamento=901", "acessoComObservacaoPorOperadorNoPeriodo?operador=1", "acessoComObservacaoNoPeriodo",
				"acessoViaSoftwarePorOperadorNoPeriodo?operador=1", "acessoViaSoftwareNoPeriodo", "relatorioUsuarioAntipassback", "relatorioUsuarioPorPerfil?perfil=901",
				"relatorioUsuarioPorPonto?ponto=901", "relatorioPontosPorUsuario?usuario=901", "relatorioDestinoPorPerfil?perfil=901", "relatorioDestinosCadastrados",
				"relatorioVisitaPorDestinoNoPeriodo?destino=902", "relatorioVisitaPorVisitanteNoPeriodo?visitante=902",
				"relatorioVisitaPorVisitanteeDestinoNoPeriodo?visitante=902&destino=902", "impressaoConsultaVisita?visitante=902&limit=10",
				"tentativasLoginNoPeriodo", "gruposComVagasExtrasOcupadas", "logAlertasVagasExcedidas", "relatorioAcessosVagasExtrasPorGrupo?grupo=901",
				"relatorioAcessosVagasExtras", "generate/usuariospresentes");
		// GeneralReportResource.usuariosNaoCadastrados devolve null: nenhum documento
		assertEquals(0, baixar("/rs/report/usuariosNaoCadastrados", 204).length);
	}

	@Test(timeout = 300000)
	public void relatoriosDoCondominio() throws Exception {
		pdfs("/rs/condominio/relatorio/", "apartamentosCadastrados", "moradoresCadastrados", "veiculosCadastrados", "acessosCondominioPorData",
				"acessosApartamentosPorData", "acessosPorApartamentoData?idApartamento=901&nomeApartamento=101", "acessosUsuariosData?tipoUsuario=M",
				"acessosPorUsuarioData?idUsuario=903&tipoUsuario=M&nomeUsuario=Carla", "ocupacaoVagasApartamentos", "ocupacaoVagasGrupos");
	}

	@Test(timeout = 300000)
	public void relatorioDeRps() throws Exception {
		pdfs("/rs/estacionamento/rps/relatorio/", "rpsGeradosPorPeriodo");
	}

	@Test(timeout = 300000)
	public void relatoriosDoEstacionamento() throws Exception {
		pdfs("/rs/estacionamento/relatorio/", "financeiroPorPeriodo", "transacoesPorPeriodo", "transacoesTEFPorPeriodo", "relatorioParcialCaixas?sessao=901",
				"relatorioGeralCaixasPorData", "relatorioPorData", "relatorioAvulsoPorData", "relatorioPorAvulsoPorData?identificador=BBB2222",
				"relatorioPorDataViaSoftware", "relatorioCredenciadoPorData?credenciado=901&nomecredenciado=Ana", "relatorioCredenciadoPorGrupo?grupo=901",
				"relatorioGrupoPorData?grupo=901&nomegrupo=Diretoria", "relatorioAlteracaoTarifaNoPeriodoPorCaixa?caixa=901&nomecaixa=Caixa",
				"relatorioAlteracaoTarifaNoPeriodo", "ocupacaoPatioPorVeiculo", "ocupacaoPatio", "veiculosNoPatio", "historicoVeiculosNoPatio",
				"historicoVeiculosNoPatioComLpr", "transacoesNoPeriodo", "transacoesComCargaDescargaPorPeriodo", "transacoesComTomadorPorPeriodo",
				"transacoesCancelamentoPorPeriodo", "transacoesNoPeriodoPorCaixa?caixa=901", "faturamentoNoPeriodo", "faturamentoNoPeriodoPorCaixa?caixa=901",
				"sessoesDosCaixas", "descontosNoPeriodo", "porDescontoNoPeriodo?desconto=901&nomedesconto=Convenio", "selosNoPeriodo",
				"historicoSelosNoPeriodo", "saidasNaTolerancia", "acessoNaoContabilizadoNoPeriodo", "acessoCancelaManualNoPeriodo",
				"tentativasLoginNoPeriodo", "relatorioLimpezaPatioPorData", "relatorioLimpezaPatioOperadorPorData?operador=1&nomeoperador=admin");
		// os de 40 colunas vêm em texto, para a impressora do caixa
		String[][] textos = { { "veiculosNoPatio40col?", "VEICULOS NO PATIO" }, { "relatorioParcialCaixas40col?sessao=901&", "PARCIAL DE CAIXA" },
				{ "relatorioGeralCaixasPorData40col?", "GERAL DE CAIXA" }, { "relatorioFinanceiroCaixasPorData40col?", "FINANCEIRO DE CAIXA" } };
		for (String[] t : textos) {
			String texto = new String(baixar("/rs/estacionamento/relatorio/" + t[0] + "usuario=Joana", 200), StandardCharsets.UTF_8);
			// A 40-column report must start with its title and name the user who asked for it.
			assertTrue(texto, texto.startsWith(t[1]) && texto.contains("Emitido por: Joana"));
		}
	}

	/** O texto de cada página do PDF, que está nos fluxos comprimidos (FlateDecode). */
	private static String textoPdf(String caminho) throws Exception {
		// Non-greedy and DOTALL, so each match is one stream's bytes, restored 1:1 by ISO-8859-1
		// and inflated; the text is only searchable if every stream is zlib data.
		Matcher m = Pattern.compile("stream\r?\n(.*?)endstream", Pattern.DOTALL).matcher(new String(baixar(caminho, 200), StandardCharsets.ISO_8859_1));
		StringBuilder pdf = new StringBuilder();
		while (m.find()) {
			pdf.append(new String(new InflaterInputStream(new ByteArrayInputStream(m.group(1).getBytes(StandardCharsets.ISO_8859_1))).readAllBytes(), StandardCharsets.ISO_8859_1));
		}
		return pdf.toString();
	}

	@Test(timeout = 300000)
	public void textoDosRelatorios() throws Exception {
		String pdf = textoPdf("/rs/report/acessosPorData");
		for (String s : new String[] { "Período: 10/03/2025 a 10/03/2025", "Ana Souza", "Bruno Lima", "Carla Dias", "9999", "NEGADO_USUARIO_NAO_CADASTRADO", "T-300", "DESISTENCIA" }) {
			// PDF text is written as string literals in parentheses, so the search wraps each
			// value that way.
			assertTrue(s, pdf.contains("(" + s + ")"));
		}
		// o código e o nome do estacionamento sob o título; sem eles, nada (e não "null")
		assertTrue(textoPdf("/rs/estacionamento/relatorio/financeiroPorPeriodo").contains("(12 - Estacionamento Centro)"));
		try (Connection c = DriverManager.getConnection(System.getProperty("javax.persistence.jdbc.url"), "postgres", "postgres"); Statement st = c.createStatement()) {
			// Clears the name and code for one request; the finally block puts back the values
			// asserted just above.
			st.execute("update estacionamento_configuracoes set nomeestacionamento=null, codigoestacionamento=null");
			try {
				pdf = textoPdf("/rs/estacionamento/relatorio/financeiroPorPeriodo");
				assertTrue(pdf.contains("(Financeiro)") && !pdf.contains("(null)"));
			} finally {
				st.execute("update estacionamento_configuracoes set nomeestacionamento='Estacionamento Centro', codigoestacionamento=12");
			}
		}
		// a parcial da sessão 901 em 40 colunas: a sessão, os lançamentos, as formas de pagamento, o cancelamento e os selos dela
		String caixa = new String(baixar("/rs/estacionamento/relatorio/relatorioParcialCaixas40col?sessao=901&usuario=Joana", 200), StandardCharsets.UTF_8);
		for (String s : new String[] { "Caixa:          Caixa 1", "Arrecadado:     30.00", "Ticket               2      30.00", "Venda                1      5.00",
				"Dinheiro             3      18.00", "Tarifa Moto          1      12.00", "4         3               5.00", "501     VALOR           3.00    1.00",
				"502     VALOR               2.00" }) {
			assertTrue(caixa, caixa.contains(s));
		}
		// No line of the 40-column report may pass 40 characters.
		for (String linha : caixa.split("\r?\n")) {
			assertTrue(linha, linha.length() <= 40);
		}
	}
}
