/*
 * Starts the web application in an embedded Jetty for HTTP-level tests, once per JVM. iniciar
 * starts the test database and then the server, and returns the base URL. conexao calls iniciar,
 * so every request starts the server if it isn't running yet. entrar logs in through the form and
 * keeps only the session cookie. chamar returns the status code and body as one string, so tests
 * can check both with plain string checks.
 */
package renvivik.controleacesso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * Sobe, uma vez por JVM, a aplicação web como ela é implantada (web.xml, filtros e servlets
 * anotados, LifeCicleManagerServlet) num Jetty embutido, sobre o banco de testes.
 */
public class ServidorDeTeste {

	/**
	 * Static and guarded by the synchronized iniciar, so every test class in the JVM shares one
	 * server and one base URL.
	 */
	private static Server servidor;
	private static String base;

	public static synchronized String iniciar() throws Exception {
		if (servidor == null) {
			BancoDeTeste.iniciar();
			// Set before the web application starts, so any read during its startup finds the
			// property.
			System.setProperty("build.date", new org.joda.time.DateTime().toString());
			servidor = new Server();
			// No port is set, so Jetty binds a free port chosen by the system; the real port is
			// read after start().
			ServerConnector conector = new ServerConnector(servidor);
			conector.setHost("127.0.0.1");
			servidor.addConnector(conector);
			WebAppContext app = new WebAppContext("src/main/webapp", "/");
			// The annotation configuration scans for annotated servlets and filters in addition to
			// what web.xml declares.
			app.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new AnnotationConfiguration() });
			// Compiled main classes are scanned as WEB-INF/classes, so their annotations are found
			// without a built WAR.
			app.getMetaData().setWebInfClassesDirs(Arrays.asList(Resource.newResource("target/classes")));
			// Parent-first loading takes the application's classes from the test class path, so
			// tests and server share the same classes and static state.
			app.setParentLoaderPriority(true);
			servidor.setHandler(app);
			servidor.start();
			base = "http://127.0.0.1:" + conector.getLocalPort();
		}
		return base;
	}

	/** Login de operador pelo formulário; devolve o cookie "session_id=..." ou null quando recusado. */
	public static String entrar(String login, String senha) throws Exception {
		HttpURLConnection c = conexao("POST", "/rs/usuariossistema/login", "user=" + login + "&password=" + senha, "Content-Type", "application/x-www-form-urlencoded");
		// Reading the response code sends the request before the headers are read.
		c.getResponseCode();
		String cookie = c.getHeaderField("Set-Cookie");
		// Keeps only "name=value" from the header and drops attributes such as Path. For example,
		// "session_id=abc; Path=/" becomes "session_id=abc".
		return cookie == null ? null : cookie.split(";")[0];
	}

	/** Chamada HTTP: devolve o código e o corpo ("codigo corpo"); cabeçalhos aos pares nome, valor. */
	public static String chamar(String metodo, String caminho, String corpo, String... cabecalhos) throws Exception {
		HttpURLConnection c = conexao(metodo, caminho, corpo, cabecalhos);
		int codigo = c.getResponseCode();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// HttpURLConnection throws on getInputStream for 4xx/5xx codes, so the error stream is
		// read instead; it can be null, hence the check.
		try (InputStream in = codigo < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				in.transferTo(b);
			}
		}
		// For example, a 200 with body {"success":true} gives "200 {\"success\":true}".
		return codigo + " " + b.toString("UTF-8");
	}

	private static HttpURLConnection conexao(String metodo, String caminho, String corpo, String... cabecalhos) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(iniciar() + caminho).openConnection();
		c.setRequestMethod(metodo);
		// A 3xx response is returned as it is rather than followed, so tests can see redirects.
		c.setInstanceFollowRedirects(false);
		// Headers come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < cabecalhos.length; i += 2) {
			c.setRequestProperty(cabecalhos[i], cabecalhos[i + 1]);
		}
		// The body is written only when one is given; GET requests pass null.
		if (corpo != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(corpo.getBytes(StandardCharsets.UTF_8));
			}
		}
		return c;
	}
}
