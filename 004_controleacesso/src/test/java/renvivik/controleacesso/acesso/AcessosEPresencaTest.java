/*
 * HTTP-level tests of the access log, presence and antipassback rules, reusing the helpers and the
 * logged-in session set up by UsuariosEVisitasTest. preparar creates one sector with an entry
 * point and an exit point that change presence, and moves the user id sequence past 300. Each test
 * registers manual passages through the REST endpoint. Because records are written asynchronously,
 * the tests poll with esperar before reading results. They then check the log queries, presence,
 * the free-space count and the per-user and per-rule antipassback state, both through the REST API
 * and through the DAOs.
 */
package renvivik.controleacesso.acesso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static renvivik.controleacesso.acesso.UsuariosEVisitasTest.form;
import static renvivik.controleacesso.acesso.UsuariosEVisitasTest.get;
import static renvivik.controleacesso.acesso.UsuariosEVisitasTest.id;
import static renvivik.controleacesso.acesso.UsuariosEVisitasTest.json;

import java.sql.Connection;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import renvivik.controleacesso.dao.AntipassbackDAO;
import renvivik.controleacesso.dao.AntipassbackStatusDAO;
import renvivik.controleacesso.dao.GrupoVagasDAO;
import renvivik.controleacesso.dao.PerfilAcessoDAO;
import renvivik.controleacesso.dao.PontoAcessoDAO;
import renvivik.controleacesso.dao.SetorDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.helpers.EntityManagerHelper;
import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.PerfilAntipassback;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.estacionamento.Setor;

/** Registro de acessos, presença e antipassback: pelo despachante HTTP, com operador logado. */
public class AcessosEPresencaTest {

	/**
	 * Ids created once in preparar and shared by both tests.
	 */
	private static long entrada, saida, setor;
	private static UsuarioDAO<Usuario> usuarios = new UsuarioDAO<>();

	@BeforeClass
	public static void preparar() throws Exception {
		UsuariosEVisitasTest.iniciar();
		Setor s = new Setor();
		s.setNome("Garagem H14");
		setor = new SetorDAO().novo(s).getId();
		entrada = ponto("Cancela entrada", 0, s);
		saida = ponto("Cancela saida", 1, s);
		// ids acima de 127, fora do cache de Long
		try (Connection c = EntityManagerHelper.getConnection()) {
			// greatest() keeps the sequence from going down. If last_value is 42, it becomes 300
			// and the next user gets 301; if it is already 500, nothing changes.
			c.createStatement().execute("select setval('usuarios_id_seq', (select greatest(last_value, 300) from usuarios_id_seq))");
		}
	}

	/**
	 * Type 0 is used for the entry point and 1 for the exit point. Both are active and change
	 * presence, so a pass through them updates presence and free spaces.
	 */
	private static long ponto(String nome, int tipo, Setor s) {
		PontoAcesso p = new PontoAcesso();
		p.setNome(nome);
		p.setTipo(tipo);
		p.setAtivo(true);
		p.setAlteraPresenca(true);
		p.setSetor(s);
		return new PontoAcessoDAO().novo(p).getId();
	}

	/**
	 * One space with one free, so an entry should take the count to 0 and removing the presence
	 * should give it back.
	 */
	private static Usuario usuario(String nome, PerfilAcesso perfil, GrupoVagas grupo) {
		Usuario u = new Usuario();
		u.setNome(nome);
		u.setAtivo(true);
		u.setNumerovagas(1);
		u.setNumerovagasatual(1);
		u.setGrupovagas(grupo);
		if (perfil != null) {
			u.setPerfis(Collections.singleton(perfil));
		}
		return usuarios.novo(u);
	}

	private static void passar(Usuario u, long ponto, String horario) throws Exception {
		// Posts a manual event for user and point at the given local time; the response text must
		// report success.
		String r = form("/rs/logacessos/registrarEventoManual", "idUsuario=" + u.getId() + "&idPonto=" + ponto + "&horario=" + horario);
		assertTrue(r, r.contains("\"success\":true"));
	}

	/** Espera (até 10 s) a gravação assíncrona dos registros. */
	private static String esperar(String caminho, String esperado) throws Exception {
		String r = get(caminho);
		// One request, then up to 50 more 200 ms apart: about 10 s in all before the final assert
		// fails with the last body received.
		for (int i = 0; i < 50 && !r.contains(esperado); i++) {
			Thread.sleep(200);
			r = get(caminho);
		}
		assertTrue(r, r.contains(esperado));
		return r;
	}

	@Test
	public void registroManualEConsultasDoLog() throws Exception {
		Usuario dependente = new Usuario();
		dependente.setNome("Filho Registro");
		Usuario a = new Usuario();
		a.setNome("Alvaro Registro");
		a.setUsuariosadicionais(Collections.singleton(dependente));
		a = usuarios.novo(a);
		// The dependent is taken from the saved holder so it has an id of its own.
		dependente = a.getUsuariosadicionais().iterator().next();
		Usuario b = usuario("Beatriz Registro", null, null);
		assertTrue(b.getId() > 127);
		passar(a, entrada, "2039-03-10T08:00:00");
		passar(b, entrada, "2039-03-10T08:30:00");
		passar(a, saida, "2039-03-10T09:00:00");
		passar(b, saida, "2039-03-10T09:30:00");
		passar(dependente, entrada, "2039-03-10T10:00:00");
		passar(a, entrada, "2039-03-10T10:30:00");

		// a passed three times (08:00, 09:00, 10:30), and the dependent's 10:00 entry is counted
		// too, giving 4.
		esperar("/rs/logacessos/localizar?limit=10&usuario=" + a.getId(), "\"totalCount\":4");
		// The 08:45–09:45 window contains only the 09:00 exit of a and the 09:30 exit of b, hence
		// 2.
		String r = get("/rs/logacessos/localizar?limit=10&inicio=2039-03-10T08:45:00&fim=2039-03-10T09:45:00");
		assertTrue(r, r.contains("\"totalCount\":2") && r.contains("Alvaro Registro") && r.contains("Beatriz Registro"));
		r = get("/rs/logacessos/localizar?limit=10&tipoEvento=SAIDA_MANUAL&usuario=" + a.getId());
		// Of a's three passes, only the 09:00 one is a manual exit; its datahora is checked as
		// epoch milliseconds.
		assertTrue(r, r.contains("\"totalCount\":1") && r.contains("\"datahora\":" + iso("2039-03-10T09:00:00")));
		// The latest event overall is a's entry at 10:30.
		r = esperar("/rs/logacessos/ultimos?num=1", "\"datahora\":" + iso("2039-03-10T10:30:00"));
		assertTrue(r, r.contains("\"totalCount\":1"));
		// Each manual registration also logs an EVENTO_MANUAL operator event under the logged-in
		// login.
		r = get("/rs/logeventosoperador/consulta?inicio=2020-01-01T00:00:00&fim=2099-01-01T00:00:00&tipo=EVENTO_MANUAL&limit=100");
		assertTrue(r, r.contains("\"operador\":\"admin\"") && r.contains("registrado para: Beatriz Registro"));

		// mais entradas que saídas: a, uma vez, e o dependente, com cartão próprio; b (id > 127) entrou e saiu
		r = get("/rs/logacessos/acessosUsuariosCadastrados?datainicio=2039-03-10T00:00:00&datatermino=2039-03-10T00:00:00");
		// split(..., -1) gives one more piece than there are matches, so subtracting 1 counts the
		// matches; exactly one row must carry the holder's own name.
		assertEquals(r, 1, r.split("\"usuario\":\"Alvaro Registro\",", -1).length - 1);
		assertTrue(r, r.contains("\"usuario\":\"Alvaro Registro - Filho Registro\""));
		assertTrue(r, !r.contains("\"idUsuario\":" + b.getId() + ","));
	}

	private static long iso(String data) throws Exception {
		// Parsed in the JVM's default time zone, the same one the embedded server uses, so the
		// millis match what it returns.
		return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(data).getTime();
	}

	@Test
	public void presencaEAntipassback() throws Exception {
		// The rule is created over REST; the points are referenced by id with versao 0.
		long regra = id(json("/rs/antipassback/create", "{\"nome\":\"Regra H14\",\"ativo\":true,\"pontosEntradas\":[{\"ponto\":{\"id\":" + entrada
				+ ",\"versao\":0}}],\"pontosSaidas\":[{\"ponto\":{\"id\":" + saida + ",\"versao\":0}}]}"));
		PerfilAcesso perfil = new PerfilAcesso();
		perfil.setNome("Perfil H14");
		PerfilAntipassback item = new PerfilAntipassback();
		item.setAntipassback(new AntipassbackDAO().localizarPorId(regra));
		perfil.getItensantipassback().add(item);
		// The profile links the user to the rule, so the user's passes update that rule's state.
		perfil = new PerfilAcessoDAO().saveNew(perfil);
		GrupoVagas grupo = new GrupoVagas();
		grupo.setNome("Grupo H14");
		grupo = new GrupoVagasDAO().novo(grupo);
		Usuario c = usuario("Clara Presente", perfil, grupo);
		AntipassbackStatusDAO estados = new AntipassbackStatusDAO();

		passar(c, entrada, "2038-04-01T08:00:00");
		String r = get("/rs/presenca/consultarUsuarios?idSetor=" + setor + "&idPerfil=" + perfil.getId() + "&idGrupo=" + grupo.getId());
		assertTrue(r, r.contains("\"totalCount\":1") && r.contains("\"idUsuario\":" + c.getId() + ","));
		// Takes the first id after "dados", which is the presence record of the only user
		// returned.
		long presenca = id(r.substring(r.indexOf("\"dados\"")));
		assertTrue(get("/rs/presenca/consultar").contains("\"id\":" + presenca + ","));
		r = esperar("/rs/todosUsuarios/resumo?id=" + c.getId(), "ENTRADA_MANUAL");
		assertTrue(r, r.contains("\"nomeRegra\":\"Regra H14\",\"estado\":\"DENTRO\""));
		// The entry used the user's single space, so the free count dropped from 1 to 0.
		assertEquals(0, (int) usuarios.localizarPorId(c.getId()).getNumerovagasatual());

		// remover a presença zera o antipassback e devolve a vaga
		r = form("/rs/presenca/remover", "id=" + presenca);
		assertTrue(r, r.contains("\"success\":true") && r.contains("Clara Presente removida"));
		assertTrue(get("/rs/presenca/consultarUsuarios?idGrupo=" + grupo.getId()).contains("\"totalCount\":0"));
		assertNull(estados.findByUsuarioAndRegra(c.getId(), regra));
		assertEquals(1, (int) usuarios.localizarPorId(c.getId()).getNumerovagasatual());

		// A new entry creates the state again, so the reset by user can be checked against an
		// existing record.
		passar(c, entrada, "2038-04-01T09:00:00");
		assertNotNull(estados.findByUsuarioAndRegra(c.getId(), regra));
		// chamar's result begins with the status code, so "200" means the reset succeeded.
		assertTrue(form("/rs/antipassback/resetuser", "idUsuario=" + c.getId() + "&idRegra=" + regra).startsWith("200"));
		assertNull(estados.findByUsuarioAndRegra(c.getId(), regra));
		// An exit also creates a state record for the rule.
		passar(c, saida, "2038-04-01T10:00:00");
		assertNotNull(estados.findByUsuarioAndRegra(c.getId(), regra));
		// The reset by rule id clears the state of every user under the rule, including this one.
		assertTrue(form("/rs/antipassback/reset", "id=" + regra).startsWith("200"));
		assertNull(estados.findByUsuarioAndRegra(c.getId(), regra));
	}
}
