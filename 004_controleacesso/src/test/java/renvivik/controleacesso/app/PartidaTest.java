/*
 * Boots the web application through ServidorDeTeste and checks it as deployed: seeding at startup,
 * login and session rules, operators and groups, generic CRUD endpoints, the server-sent event
 * stream and two scheduled jobs. Tests call the server with chamar, adding a cookie from entrar or
 * Basic credentials. Seed rows are counted directly over JDBC. Private helpers wrap POST and GET
 * with a cookie, extract ids, post raw logins without following redirects, open the event stream
 * and read it until a given event. Private startup steps and scheduler methods are invoked by
 * reflection.
 */
package renvivik.controleacesso.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static renvivik.controleacesso.ServidorDeTeste.chamar;
import static renvivik.controleacesso.ServidorDeTeste.entrar;

import renvivik.controleacesso.ServidorDeTeste;
import renvivik.controleacesso.alerta.StayAlertScheduler;
import renvivik.controleacesso.dao.PresenceStateDAO;
import renvivik.controleacesso.dao.UsuarioSistemaDAO;
import renvivik.controleacesso.dao.VisitanteDAO;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.model.EstadoPresenca;
import renvivik.controleacesso.model.LogAlerta;
import renvivik.controleacesso.model.TipoEventoAlerta;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.servlet.LifeCicleManagerServlet;
import renvivik.controleacesso.tasks.CleanupTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** A aplicação web como sobe: partida, login, operadores, CRUD, eventos SSE e agendadores. */
public class PartidaTest {

	private static final String JSON = "application/json";

	/**
	 * Each entry completes a "select count(*) from" query: a table name, sometimes with a where
	 * clause. contar counts them in this order, and every count must be nonzero after startup.
	 */
	private static final String[] SEMENTES = { "operador_grupo", "usuarios_sistema where login='admin'",
			"usuarios where codigocartao in ('1','2')", "perfis_acesso", "antipassback", "tabelas_horarios",
			"estacionamento_configuracoes", "estacionamento_configuracoes_fiscais", "estacionamento_marca_veiculo",
			"estacionamento_cor_veiculo", "estacionamento_formas_pagamento", "estacionamento_politicas_disponiveis",
			"estacionamento_regra_desempate", "estacionamento_cidade", "estacionamento_cidade_ibge", "configuracao",
			"configuracao where chave='LUCENE_INDEX_VERSION'" };

	@Test
	public void partidaSemeiaUmaVezSo() throws Exception {
		// Ensures the first startup, with its seeding, has run before counting.
		ServidorDeTeste.iniciar();
		long[] antes = contar();
		for (int i = 0; i < antes.length; i++) {
			assertTrue(SEMENTES[i], antes[i] > 0);
		}
		// Segunda partida: as mesmas etapas de banco que contextInitialized roda antes dos serviços
		LifeCicleManagerServlet s = new LifeCicleManagerServlet();
		// Runs the startup's database steps again on a new servlet instance. They are private, so
		// reflection is used.
		for (String etapa : new String[] { "ajustesNoBanco", "ajustesDeCompatibilidade", "cargaInicial", "inicializarConfiguracao", "inicializaIndex" }) {
			Method m = LifeCicleManagerServlet.class.getDeclaredMethod(etapa);
			m.setAccessible(true);
			m.invoke(s);
		}
		// Equal counts in every table mean the second run inserted nothing.
		assertArrayEquals(antes, contar());
	}

	@Test
	public void loginSessaoEPermissoes() throws Exception {
		// Wrong password: a 303 redirect whose Location ends in err=1, with no cookie set.
		assertTrue(login("admin", "errada").matches("303 \\S*err=1 null"));
		// The JSON login endpoint accepts the same credentials.
		assertTrue(chamar("POST", "/rs/usuariossistema/loginUser", "user=admin&password=admin", "Content-Type", "application/x-www-form-urlencoded")
				.contains("\"success\":true"));
		String admin = entrar("admin", "admin");
		// A group that may only read holidays.
		String g = id(post("/rs/operadoresgrupo/create", "{\"nome\":\"h13 Leitura\",\"permissoes\":[{\"permissao\":\"FERIADOS\",\"leitura\":true}]}", admin));
		post("/rs/usuariossistema/create", "{\"nome\":\"h13 Leitor\",\"login\":\"h13leitor\",\"password\":\"s1\",\"grupo\":{\"id\":" + g + ",\"versao\":0}}", admin);
		assertTrue(get("/rs/usuariossistema/islogged", admin).contains("\"login\":\"admin\""));
		// sem licença, uma sessão só
		assertTrue(login("h13leitor", "s1").matches("303 \\S*err=4 null"));
		// Basic credentials skip the login form. They give 200 for reading holidays, but 403 for
		// writing holidays and 403 for departments.
		String basic = "Basic " + Base64.getEncoder().encodeToString("h13leitor:s1".getBytes());
		assertTrue(chamar("GET", "/rs/feriados/list", null, "Authorization", basic).startsWith("200 {\"success\":true"));
		assertTrue(chamar("POST", "/rs/feriados/create", "{}", "Authorization", basic, "Content-Type", JSON).startsWith("403"));
		assertTrue(chamar("GET", "/rs/departamentos/list", null, "Authorization", basic).startsWith("403"));
		// No cookie at all gives 401.
		assertTrue(get("/rs/departamentos/list", null).startsWith("401"));
		// Logging admin out frees the single session, so the reader can now log in.
		assertEquals("200 true", get("/rs/usuariossistema/logout", admin));
		String leitor = entrar("h13leitor", "s1");
		assertNotNull(leitor);
		get("/rs/usuariossistema/logout", leitor);
	}

	@Test
	public void operadoresEGrupos() throws Exception {
		String admin = entrar("admin", "admin");
		String r = post("/rs/operadoresgrupo/create", "{\"nome\":\"h13 Portaria\",\"permissoes\":[{\"permissao\":\"FERIADOS\",\"leitura\":true},"
				+ "{\"permissao\":\"USUARIOSISTEMA\",\"leitura\":true,\"escrita\":true}]}", admin);
		String grupo = "{\"id\":" + id(r) + ",\"versao\":0}";
		r = post("/rs/usuariossistema/create", "{\"nome\":\"h13 Porteiro\",\"login\":\"h13porteiro\",\"password\":\"p1\",\"grupo\":" + grupo + "}", admin);
		// The response comes back with the password blanked.
		assertTrue(r, r.contains("\"success\":true") && r.contains("\"password\":\"\""));
		String porteiroId = id(r);
		UsuarioSistemaDAO dao = new UsuarioSistemaDAO();
		// The stored value is hashPassword applied to the plain text.
		assertEquals(UsuarioSistema.hashPassword("p1"), dao.localizarPorLogin("h13porteiro").getPassword());
		r = post("/rs/usuariossistema/update", "{\"id\":" + id(r) + ",\"versao\":0,\"nome\":\"h13 Porteiro\",\"login\":\"h13porteiro\",\"password\":\"p2\",\"grupo\":" + grupo + "}", admin);
		assertTrue(r, r.contains("\"success\":true"));
		assertEquals(UsuarioSistema.hashPassword("p2"), dao.localizarPorLogin("h13porteiro").getPassword());
		// sem senha, a gravada fica
		r = post("/rs/usuariossistema/update", "{\"id\":" + porteiroId + ",\"versao\":1,\"nome\":\"h13 Porteiro\",\"login\":\"h13porteiro\",\"grupo\":" + grupo + "}", admin);
		assertTrue(r, r.contains("\"success\":true"));
		assertEquals(UsuarioSistema.hashPassword("p2"), dao.localizarPorLogin("h13porteiro").getPassword());
		r = get("/rs/funcionalidades/", null);
		// Without a license every feature flag is false; "true" appears nowhere in the body.
		assertTrue(r, r.startsWith("200 {\"estacionamento\":false,") && !r.contains("true"));

		get("/rs/usuariossistema/logout", admin);
		String porteiro = entrar("h13porteiro", "p2");
		// The porteiro group can write operators. It still tries to create one in group 1 with
		// TODAS, which is refused with a message about granting, and nothing is saved.
		r = post("/rs/usuariossistema/create", "{\"nome\":\"h13 Chefe\",\"login\":\"h13chefe\",\"password\":\"c\",\"grupo\":{\"id\":1,\"versao\":0,\"permissoes\":[{\"permissao\":\"TODAS\"}]}}", porteiro);
		get("/rs/usuariossistema/logout", porteiro);
		assertTrue(r, r.contains("\"success\":false") && r.contains("conceder"));
		assertEquals(null, dao.localizarPorLogin("h13chefe"));

		// o login de um operador excluído pode ser usado de novo
		admin = entrar("admin", "admin");
		assertTrue(post("/rs/usuariossistema/delete", "{\"id\":" + porteiroId + "}", admin).contains("\"success\":true"));
		r = post("/rs/usuariossistema/create", "{\"nome\":\"h13 Porteiro\",\"login\":\"h13porteiro\",\"password\":\"p3\",\"grupo\":" + grupo + "}", admin);
		get("/rs/usuariossistema/logout", admin);
		assertTrue(r, r.contains("\"success\":true"));
	}

	@Test
	public void crudComum() throws Exception {
		String c = entrar("admin", "admin");
		String id = id(post("/rs/departamentos/create", "{\"nome\":\"h13 Financeiro\"}", c));
		assertTrue(get("/rs/departamentos/get/" + id, c).contains("\"nome\":\"h13 Financeiro\""));
		String r = post("/rs/departamentos/update", "{\"id\":" + id + ",\"versao\":0,\"nome\":\"h13 Contas\"}", c);
		// The update raises versao from 0 to 1.
		assertTrue(r, r.contains("\"versao\":1"));
		assertTrue(get("/rs/departamentos/search?q=h13%20Contas&field=nome", c).contains("\"totalCount\":1"));
		// Searching by id returns exactly one row, with totalCount closing the body.
		assertTrue(get("/rs/departamentos/search?id=" + id, c).endsWith("\"totalCount\":1}"));
		// searchByField returns only the requested fields plus the id.
		assertTrue(get("/rs/departamentos/searchByField?queryFields=nome&q=h13%20Contas&field=nome", c)
				.contains("\"dados\":[{\"nome\":\"h13 Contas\",\"id\":" + id + "}]"));
		assertTrue(get("/rs/departamentos/list?limit=100", c).contains("h13 Contas"));
		assertTrue(post("/rs/departamentos/delete", "{\"id\":" + id + "}", c).contains("\"success\":true"));
		// After deletion, get answers 204 with an empty body.
		assertEquals("204 ", get("/rs/departamentos/get/" + id, c));
		// um dia sem marca conta como falso
		r = post("/rs/itemhorarios/create", "{\"entrada\":\"2026-01-01T08:00:00\",\"saida\":\"2026-01-01T18:00:00\",\"seg\":true}", c);
		// Only seg is sent, the other days are absent; diasdasemana comes out as 2.
		assertTrue(r, r.contains("\"diasdasemana\":2"));
	}

	/** Moradores (UsuarioDAO): código de cartão gerado, índice de texto, CPF único, exclusão lógica. */
	@Test
	public void crudMoradores() throws Exception {
		// A null cookie is sent as an empty Cookie header.
		String r = post("/rs/condominio/moradores/create", "{\"nome\":\"h13 Morador\",\"cpf\":\"90011122233\"}", null);
		// A numeric card code is generated even though none was sent.
		assertTrue(r, r.matches(".*\"codigocartao\":\"\\d+\".*"));
		String id = id(r);
		assertTrue(get("/rs/condominio/moradores/textSearch?q=h13&field=ALL", null).contains("\"id\":" + id));
		// A second resident with the same CPF is rejected.
		r = post("/rs/condominio/moradores/create", "{\"nome\":\"h13 Outro\",\"cpf\":\"90011122233\"}", null);
		assertTrue(r, r.contains("\"success\":false,\"message\":\"O CPF informado j"));
		post("/rs/condominio/moradores/delete", "{\"id\":" + id + "}", null);
		// Deletion only marks the resident deletado. The record still reads back, but the list
		// leaves it out.
		assertTrue(get("/rs/condominio/moradores/get/" + id, null).contains("\"deletado\":true"));
		assertTrue(!get("/rs/condominio/moradores/list?limit=100", null).contains("h13 Morador"));
	}

	/** Grupos de vagas: um corpo em lista atualiza todos os elementos. */
	@Test
	public void crudGruposEmLista() throws Exception {
		String c = entrar("admin", "admin");
		String a = id(post("/rs/grupos/create", "{\"nome\":\"h13 A\"}", c));
		String b = id(post("/rs/grupos/create", "{\"nome\":\"h13 B\"}", c));
		// An array body updates both groups in one call, each with its own version.
		post("/rs/grupos/update", "[{\"id\":" + a + ",\"versao\":0,\"nome\":\"h13 A\",\"numerovagas\":7},{\"id\":" + b + ",\"versao\":0,\"nome\":\"h13 B\",\"numerovagas\":8}]", c);
		assertTrue(get("/rs/grupos/get/" + a, c).contains("\"numerovagas\":7"));
		assertTrue(get("/rs/grupos/get/" + b, c).contains("\"numerovagas\":8"));
	}

	@Test
	public void eventosAoVivoEReenvio() throws Exception {
		// The first stream is opened without Last-Event-ID.
		BufferedReader vivo = sse(null);
		Thread.sleep(1000); // o servlet reenvia o cache antes de registrar a conexão ao vivo
		// The alert is posted to the bus and must come out on the stream as "event: panico"; its
		// id is kept.
		EventBusFactory.getEventBus().post(new LogAlerta(TipoEventoAlerta.PANICO, new Date(), "h13 alerta A"));
		String idA = ate(vivo, "h13 alerta A", "event: panico");
		EventBusFactory.getEventBus().post(new LogAlerta(TipoEventoAlerta.PANICO, new Date(), "h13 alerta B"));
		ate(vivo, "h13 alerta B", "event: panico");
		// The live stream is closed after B arrives.
		vivo.close();
		Thread.sleep(6000); // passa um keep-alive
		// Reconnecting with A's id as Last-Event-ID must replay B, which was sent after A.
		assertNotNull(ate(sse(idA), "h13 alerta B", "event: panico"));
	}

	@Test
	public void agendadores() throws Exception {
		String c = entrar("admin", "admin");
		// Vera is given a stay of 1, in minutes. Xico's expiry date is already past.
		String vera = id(post("/rs/visitantes/create", "{\"nome\":\"h13 Vera\",\"ativo\":true,\"duracaoEstadia\":1}", c));
		String xico = id(post("/rs/visitantes/create", "{\"nome\":\"h13 Xico\",\"ativo\":true,\"dataexpiracao\":\"2020-01-01T00:00:00\"}", c));
		EstadoPresenca ep = new EstadoPresenca();
		ep.setUsuario(new VisitanteDAO().localizarPorId(Long.valueOf(vera)));
		// The entry is 600000 ms, that is 10 minutes, in the past, well beyond Vera's stay.
		ep.setHorarioEntrada(new Date(System.currentTimeMillis() - 600000));
		new PresenceStateDAO().novo(ep);

		Method m = StayAlertScheduler.class.getDeclaredMethod("checkPresences", String.class);
		m.setAccessible(true);
		// checkPresences is private, so it is called by reflection on a new scheduler. It must log
		// a VISITANTE_EXPIRADO alert naming Vera.
		m.invoke(new StayAlertScheduler(), "V");
		assertTrue(get("/rs/logalertas/consulta?tipo=VISITANTE_EXPIRADO&limit=100", c).contains("O visitante h13 Vera expirou"));

		// The cleanup deactivates Xico, whose expiry date passed, but not Vera, who only
		// overstayed.
		new CleanupTask().run();
		assertTrue(get("/rs/visitantes/get/" + xico, c).contains("\"ativo\":false"));
		assertTrue(get("/rs/visitantes/get/" + vera, c).contains("\"ativo\":true"));
	}

	private static String post(String caminho, String corpo, String cookie) throws Exception {
		// A null cookie becomes an empty header value.
		return chamar("POST", caminho, corpo, "Cookie", cookie == null ? "" : cookie, "Content-Type", JSON);
	}

	private static String get(String caminho, String cookie) throws Exception {
		return chamar("GET", caminho, null, "Cookie", cookie == null ? "" : cookie);
	}

	private static String id(String resposta) {
		Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(resposta);
		assertTrue(resposta, m.find());
		return m.group(1);
	}

	private static long[] contar() throws Exception {
		long[] n = new long[SEMENTES.length];
		// The JDBC URL comes from the system property; user and password default to postgres.
		try (Connection c = DriverManager.getConnection(System.getProperty("javax.persistence.jdbc.url"), System.getProperty("javax.persistence.jdbc.user", "postgres"),
				System.getProperty("javax.persistence.jdbc.password", "postgres")); Statement st = c.createStatement()) {
			for (int i = 0; i < n.length; i++) {
				// The query is built only from the fixed SEMENTES entries.
				ResultSet rs = st.executeQuery("select count(*) from " + SEMENTES[i]);
				// count(*) always returns exactly one row.
				rs.next();
				n[i] = rs.getLong(1);
			}
		}
		return n;
	}

	/** "código Location Set-Cookie" */
	private static String login(String usuario, String senha) throws Exception {
		// Redirects are not followed, so the 303 and its Location stay visible. HttpURLConnection
		// sends the body as form data by default.
		HttpURLConnection c = (HttpURLConnection) new URL(ServidorDeTeste.iniciar() + "/rs/usuariossistema/login").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(("user=" + usuario + "&password=" + senha).getBytes());
		// Missing headers print as "null", which the login assertions match.
		return c.getResponseCode() + " " + c.getHeaderField("Location") + " " + c.getHeaderField("Set-Cookie");
	}

	private static BufferedReader sse(String ultimoId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ServidorDeTeste.iniciar() + "/logeventos").openConnection();
		if (ultimoId != null) {
			c.setRequestProperty("Last-Event-ID", ultimoId);
		}
		// A stream that stops sending fails after 8 s with a timeout instead of blocking the test.
		c.setReadTimeout(8000);
		return new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
	}

	/** Lê por até 15 s até o evento do tipo com o texto nos dados; devolve o id. */
	private static String ate(BufferedReader r, String texto, String tipo) throws Exception {
		// In the event stream, id and event lines come before their data line. They are remembered
		// until a matching data line arrives.
		String id = null;
		String evento = null;
		for (long fim = System.currentTimeMillis() + 15000; System.currentTimeMillis() < fim;) {
			String l = r.readLine();
			// An ended stream fails the test, with the searched text as the message.
			assertNotNull(texto, l);
			if (l.startsWith("id: ")) {
				id = l.substring(4);
			} else if (l.startsWith("event: ")) {
				evento = l;
			} else if (l.startsWith("data: ") && l.contains(texto) && tipo.equals(evento)) {
				return id;
			}
		}
		// The deadline is checked only between reads, so one blocked read can still last up to the
		// 8 s read timeout.
		throw new AssertionError("sem o evento " + texto);
	}
}
