/*
 * Drives the user, card, visitor, visit and notice endpoints through the test HTTP server as a
 * logged-in operator. The class setup starts the shared server and logs in once. It stores the
 * session cookie in a static field that every request helper sends. json, form and get differ only
 * in HTTP method and Content-Type, and id pulls the first numeric "id" out of a response. Each
 * test creates its own records through the API and reads them back through lookup, search and
 * query endpoints.
 */
package renvivik.controleacesso.acesso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import renvivik.controleacesso.ServidorDeTeste;
import renvivik.controleacesso.dao.PerfilAcessoDAO;

/** Usuários e cartões, visitantes e visitas, avisos: pelo despachante HTTP, com operador logado. */
public class UsuariosEVisitasTest {

	/**
	 * Session cookie from the single login in iniciar, sent by chamar on every call of every test.
	 */
	private static String cookie;

	@BeforeClass
	public static void iniciar() throws Exception {
		// The server has to be running before entrar, because the login itself goes through it.
		ServidorDeTeste.iniciar();
		cookie = ServidorDeTeste.entrar("admin", "admin");
	}

	static String chamar(String metodo, String caminho, String corpo, String tipo) throws Exception {
		// Header name/value pairs follow the body, so the cookie and the content type travel with
		// each request.
		return ServidorDeTeste.chamar(metodo, caminho, corpo, "Cookie", cookie, "Content-Type", tipo);
	}

	static String json(String caminho, String corpo) throws Exception {
		return chamar("POST", caminho, corpo, "application/json");
	}

	static String form(String caminho, String corpo) throws Exception {
		return chamar("POST", caminho, corpo, "application/x-www-form-urlencoded");
	}

	static String get(String caminho) throws Exception {
		return chamar("GET", caminho, null, "application/json");
	}

	/**
	 * The first "id": match wins. For a body like {"id":12,"perfis":[{"id":3}]} the result is 12.
	 * A response without any id fails the test, with the response as the message.
	 */
	static long id(String resposta) {
		Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(resposta);
		assertTrue(resposta, m.find());
		return Long.parseLong(m.group(1));
	}

	@Test
	public void usuarioComCartaoESenhaVerificacaoInvalidacaoEBusca() throws Exception {
		long ana = id(json("/rs/usuarios/create", "{\"nome\":\"Anastacia Quevedo\",\"codigocartaoexibicao\":\"0003111222\",\"senha\":\"9090\",\"ativo\":true}"));
		json("/rs/usuarios/create", "{\"nome\":\"Bento Quevedo\",\"senha\":\"8181\",\"ativo\":true}");
		// Two cards, one password and an empty ignorarId. The check must report both the card and
		// the password as taken and name both owners. Only 0003111222 may appear in the returned
		// card list, because 0003111223 belongs to no one.
		String r = form("/rs/usuarios/checkCardExists", "cartoes=0003111222&cartoes=0003111223&senhas=8181&ignorarId=");
		assertTrue(r, r.contains("\"exists\":true") && r.contains("\"passwordExists\":true") && r.contains("\"cartoes\":[\"0003111222\"]"));
		assertTrue(r, r.contains("\"nome\":\"Anastacia Quevedo\"") && r.contains("\"nome\":\"Bento Quevedo\""));
		// The same card queried without leading zeros, while excluding Ana's own id, reports no
		// conflict.
		assertTrue(form("/rs/usuarios/checkCardExists", "cartoes=3111222&ignorarId=" + ana).contains("\"exists\":false"));
		// com PREFIXAR_SENHA, a senha é verificada com o número do apartamento de ignorarId na frente, como é gravada
		String ap = "\"idApartamento\":" + id(json("/rs/condominio/apartamentos/create", "{\"numero\":\"7101\"}"));
		json("/rs/condominio/moradores/create", "{\"nome\":\"Davi Prefixo\",\"senha\":\"7272\"," + ap + ",\"ativo\":true}");
		long eva = id(json("/rs/condominio/moradores/create", "{\"nome\":\"Eva Prefixo\",\"senha\":\"6363\"," + ap + ",\"ativo\":true}"));
		// Eva lives in Davi's apartment, so her id yields the same prefix and the bare 7272
		// matches Davi's stored password.
		assertTrue(form("/rs/usuarios/checkCardExists", "senhas=7272&ignorarId=" + eva).contains("\"passwordExists\":true"));

		// bloqueado, o cartão fica livre e o código não passa a ser o da senha
		assertTrue(form("/rs/usuarios/invalidate", "cartoes=0003111222").startsWith("200"));
		// After invalidation the user reads back inactive, with the marker "invalido" as card
		// code.
		r = get("/rs/usuarios/get/" + ana);
		assertTrue(r, r.contains("\"codigocartao\":\"invalido\"") && r.contains("\"ativo\":false"));
		// 9090 is Ana's password. Checking it as a card must not hit, which shows the freed code
		// did not fall back to the password.
		assertTrue(form("/rs/usuarios/checkCardExists", "cartoes=0003111222&cartoes=9090&ignorarId=").contains("\"exists\":false"));

		// field=ALL searches users and residents together; the shared surname gives exactly two
		// hits.
		r = get("/rs/todosUsuarios/textSearchUsuariosEMoradores?q=quevedo&field=ALL");
		assertTrue(r, r.contains("\"totalCount\":2") && r.contains("Bento Quevedo"));
	}

	@Test
	public void visitaAUmDestinoEConsultas() throws Exception {
		// The special access profile is attached to the destination so that the visit can copy it
		// to the visitor.
		long perfil = new PerfilAcessoDAO().findSpecialProfile().getId();
		// The visitor is created inactive; registering the visit is what activates it.
		long visitante = id(json("/rs/visitantes/create", "{\"nome\":\"Celia Prado\",\"cpf\":\"52998224725\",\"ativo\":false}"));
		long destino = id(json("/rs/destinovisita/create", "{\"nome\":\"Sala 707\",\"setor\":\"Torre Norte\",\"andar\":\"7\",\"perfis\":[{\"id\":" + perfil + ",\"versao\":0}]}"));
		// Two HORAS of stay come back below as duracaoEstadia 120, so the stay is stored in
		// minutes.
		String r = form("/rs/visita/novaVisita", "visitante=" + visitante + "&destinoVisita=" + destino
				+ "&tempoPermanencia=2&tipoPermanencia=HORAS&codigocartaoexibicao=0007770001&senha=");
		assertTrue(r, r.contains("\"success\":true"));
		r = get("/rs/visitantes/get/" + visitante);
		// The display code 0007770001 is stored as 7770001, without leading zeros. The
		// destination's sector, name and profile are copied onto the visitor.
		assertTrue(r, r.contains("\"ativo\":true") && r.contains("\"codigocartao\":\"7770001\"") && r.contains("\"setor\":\"Torre Norte\"")
				&& r.contains("\"destino\":\"Sala 707\"") && r.contains("\"duracaoEstadia\":120") && r.contains("\"id\":" + perfil + ","));

		// Three filters: by visitor, by destination, and by destination with a start date in the
		// past. Each must find exactly this one visit, recorded under the admin operator.
		String[] consultas = { "visitante=" + visitante, "destino=" + destino, "destino=" + destino + "&inicio=2020-01-01T00:00:00" };
		for (String q : consultas) {
			r = get("/rs/visita/consulta?limit=5&" + q);
			assertTrue(r, r.contains("\"totalCount\":1") && r.contains("\"visitante\":\"Celia Prado\"") && r.contains("\"operador\":\"admin\""));
		}
		// A start date after the visit leaves nothing to find.
		assertTrue(get("/rs/visita/consulta?destino=" + destino + "&inicio=2099-01-01T00:00:00").contains("\"totalCount\":0"));
		// sem licença não há módulo de impressora de tickets
		assertEquals("500 ", form("/rs/visitantes/print", "id=" + visitante));
	}

	@Test
	public void avisoDeCadastroViraAlerta() throws Exception {
		// A notice flagged avisoCadastro, linked to the user when the user is created.
		long aviso = id(json("/rs/usuarioaviso/create", "{\"nome\":\"Portaria\",\"descricao\":\"Chamar o sindico\",\"avisoCadastro\":true}"));
		String u = json("/rs/usuarios/create", "{\"nome\":\"Dario Avisado\",\"ativo\":true,\"avisos\":[{\"id\":" + aviso + ",\"versao\":0}]}");
		// Asking for the user's registration notice yields an AVISO_DE_CADASTRO_VISITANTE alert
		// whose obs is "name: description".
		String r = get("/rs/usuarioaviso/consultarAvisoDeCadastro?idUsuario=" + id(u));
		assertTrue(r, r.contains("\"tipo\":\"AVISO_DE_CADASTRO_VISITANTE\"") && r.contains("\"obs\":\"Portaria: Chamar o sindico\""));
		// The same alert is then found in the alert log for a wide period.
		r = get("/rs/logalertas/consulta?inicio=2020-01-01T00:00:00&fim=2099-01-01T00:00:00&tipo=AVISO_DE_CADASTRO_VISITANTE&limit=50");
		assertTrue(r, r.contains("Portaria: Chamar o sindico"));
	}
}
