/*
 * Checks the operators' XMPP chat: two operators are created through the REST API, a login with
 * the wrong password must fail at the SASL step, and a correct login sees admin and the other
 * operator in its roster but not itself. entrar builds a TLS connection that trusts the
 * certificate from the test resources and shuts it down before rethrowing any failure.
 */
package renvivik.controleacesso.midia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Set;
import java.util.stream.Collectors;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;

import renvivik.controleacesso.ServidorDeTeste;

/**
 * Chat XMPP dos operadores (porta 5222, domínio estacionamento). A porta é fixa: se outra JVM de
 * teste a ocupa, o servidor desta não sobe e o teste falha; rode de novo.
 */
public class ChatTest {

	@Test
	public void operadorEntraComSuaSenhaEVeOsOutrosOperadores() throws Exception {
		ServidorDeTeste.iniciar();
		// The operators' REST create call needs the admin session cookie.
		String cookie = ServidorDeTeste.entrar("admin", "admin");
		for (String login : new String[] { "chat1", "chat2" }) {
			String r = ServidorDeTeste.chamar("POST", "/rs/usuariossistema/create", "{\"nome\":\"Operador " + login + "\",\"login\":\"" + login + "\",\"password\":\"s3nha\"}",
					"Cookie", cookie, "Content-Type", "application/json");
			assertTrue(r, r.startsWith("200 {\"success\":true"));
		}
		// If the login succeeds, its connection is shut down and the test fails; the expected SASL
		// failure is thrown from entrar, which has already closed the connection.
		try {
			entrar("chat1", "errada").instantShutdown();
			fail("senha errada aceita");
		} catch (SASLErrorException e) {
			// recusada
		}
		XMPPTCPConnection c = entrar("chat1", "s3nha");
		try {
			Roster roster = Roster.getInstanceFor(c);
			// Waits for the roster to load before its entries are read.
			roster.reloadAndWait();
			Set<String> contatos = roster.getEntries().stream().map(e -> e.getJid().toString()).collect(Collectors.toSet());
			assertTrue(contatos.toString(), contatos.contains("admin@estacionamento") && contatos.contains("chat2@estacionamento"));
			// The user logging in is not among their own contacts.
			assertFalse(contatos.contains("chat1@estacionamento"));
		} finally {
			c.instantShutdown();
		}
	}

	/**
	 * TLS is required; trust comes only from the test keystore, and host names are not checked, so
	 * the server certificate only has to chain to that store.
	 */
	private static XMPPTCPConnection entrar(String login, String senha) throws Exception {
		KeyStore certificado = KeyStore.getInstance("JKS");
		try (InputStream in = ChatTest.class.getClassLoader().getResourceAsStream("xmpp/certificado-chat.jks")) {
			certificado.load(in, "estacionamento".toCharArray());
		}
		TrustManagerFactory confiar = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		confiar.init(certificado);
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain("estacionamento").setHost("127.0.0.1").setPort(5222)
				.setSecurityMode(SecurityMode.required).setCustomX509TrustManager((X509TrustManager) confiar.getTrustManagers()[0]).setHostnameVerifier((host, sessao) -> true)
				.setUsernameAndPassword(login, senha).build());
		// Each reply from the server is awaited for at most 10 s.
		c.setReplyTimeout(10000);
		try {
			// Any failure shuts the connection down and is rethrown as is, so callers can catch
			// SASLErrorException.
			c.connect().login();
		} catch (Exception e) {
			c.instantShutdown();
			throw e;
		}
		return c;
	}
}
