/*
 * Tests the embedded web server's media endpoints: stored photos, the camera video proxy, and the
 * operator's PDF listings. subir starts the server once and keeps the admin cookie, which get adds
 * to each request. ler reads the body of any reply, including errors, pdf checks a PDF's text and
 * embedded image, and dados unwraps the first record of a JSON reply. The video test deletes the
 * video configuration and replaces it with one pointing at a local fake camera server.
 */
package renvivik.controleacesso.midia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;

import renvivik.controleacesso.ServidorDeTeste;
import renvivik.controleacesso.dao.AuditoriaDAO;
import renvivik.controleacesso.dao.ConfiguracoesVideoDAO;
import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.dao.FeriadoDAO;
import renvivik.controleacesso.dao.LogEventoDispositivoDAO;
import renvivik.controleacesso.dao.UsuarioSistemaDAO;
import renvivik.controleacesso.enums.TipoEventoDispositivo;
import renvivik.controleacesso.model.Auditoria;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.Feriado;
import renvivik.controleacesso.model.LogEventoDispositivo;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

/** Fotos, proxy de vídeo e listagens PDF do operador, pelo servidor web embutido. */
public class MidiaTest {

	private static String cookie;

	@BeforeClass
	public static void subir() throws Exception {
		ServidorDeTeste.iniciar();
		cookie = ServidorDeTeste.entrar("admin", "admin");
	}

	@Test
	public void fotoGravadaVoltaComSeuTipoEQuemNaoTemRecebeNoimg() throws Exception {
		// Creates a user whose id and version link the photo to it.
		JsonNode u = dados(ServidorDeTeste.chamar("POST", "/rs/usuarios/create", "{\"nome\":\"Usuario com foto\",\"ativo\":true}", "Cookie", cookie, "Content-Type", "application/json"));
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3 };
		// The photo goes as a data URL; the server must return these exact bytes.
		String foto = "{\"usuario\":{\"id\":" + u.get("id") + ",\"versao\":" + u.get("versao") + "},\"fotografiaBase64\":\"data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg) + "\"}";
		long id = dados(ServidorDeTeste.chamar("POST", "/rs/fotos/create", foto, "Cookie", cookie, "Content-Type", "application/json")).get("id").asLong();

		HttpURLConnection c = get("/rs/fotos/" + id + ".png");
		// The bytes come back as they were, typed image/jpeg although the path ends in .png.
		assertArrayEquals(ler(c), jpeg);
		assertEquals("image/jpeg", c.getContentType());
		// No photo has this id, so the server answers with the noimg.png resource as image/png.
		c = get("/rs/fotos/" + Long.MAX_VALUE + ".png");
		try (InputStream noimg = getClass().getClassLoader().getResourceAsStream("images/noimg.png")) {
			assertArrayEquals(noimg.readAllBytes(), ler(c));
		}
		assertEquals("image/png", c.getContentType());
	}

	@Test
	public void videoPassaPeloProxyComBasicSemConfiguracao503ServidorFora504() throws Exception {
		// With configuration 1 deleted, the proxy has no target and answers 503.
		new ConfiguracoesVideoDAO().delete(1L);
		assertEquals(503, get("/www/app/video/quadro.jpg").getResponseCode());

		// Port 0 lets the system pick a free port; the fake camera echoes the request URI only
		// when the Basic header matches cftv:s3nha, and otherwise answers 401.
		HttpServer cftv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String basic = "Basic " + Base64.getEncoder().encodeToString("cftv:s3nha".getBytes());
		cftv.createContext("/", t -> {
			boolean autorizado = basic.equals(t.getRequestHeaders().getFirst("Authorization"));
			byte[] corpo = (autorizado ? "QUADRO " + t.getRequestURI() : "negado").getBytes();
			t.getResponseHeaders().add("Content-Type", "image/jpeg");
			t.sendResponseHeaders(autorizado ? 200 : 401, corpo.length);
			t.getResponseBody().write(corpo);
			t.close();
		});
		cftv.start();
		try {
			String r = ServidorDeTeste.chamar("POST", "/rs/video/config", "urlServidor=127.0.0.1&portaServidor=" + cftv.getAddress().getPort() + "&username=cftv&password=s3nha",
					"Cookie", cookie, "Content-Type", "application/x-www-form-urlencoded");
			assertTrue(r, r.startsWith("200 {\"success\":true"));
			HttpURLConnection c = get("/www/app/video/camera/1/quadro.jpg?res=640");
			// The echoed text proves that the path after /www/app/video, the query and the
			// credentials all reached the camera.
			assertEquals("QUADRO /camera/1/quadro.jpg?res=640", new String(ler(c)));
			assertEquals("image/jpeg", c.getContentType());
		} finally {
			cftv.stop(0);
		}
		// The configuration now points at a stopped server, so the proxy answers 504.
		assertEquals(504, get("/www/app/video/quadro.jpg").getResponseCode());
	}

	@Test
	public void listagensDoOperadorSaemEmPdfComIconeEPeriodo() throws Exception {
		// Creates one audit record, one logged admin action and one device event so each listing
		// has a known row.
		UsuarioSistema admin = new UsuarioSistemaDAO().localizarPorLogin("admin");
		Feriado f = new Feriado();
		f.setNome("Feriado da listagem");
		f = new FeriadoDAO().novo(f);
		new AuditoriaDAO().novo(new Auditoria(f, admin, Auditoria.TIPO_DELETADO));
		Dispositivo d = new Dispositivo();
		d.setIdestacao("LISTAGEM-PDF");
		d = new DispositivoDAO().novo(d);
		new LogEventoDispositivoDAO().novo(new LogEventoDispositivo(d, TipoEventoDispositivo.PORTA_ABERTA, "Porta 1 aberta por 40 s"));
		// The period runs from a day ago, cut to seconds, to a day from now; deData is the
		// expected header at minute precision.
		Instant inicio = Instant.now().minus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
		String periodo = "?start=0&limit=50&inicio=" + inicio + "&fim=" + inicio.plus(2, ChronoUnit.DAYS);
		String deData = "Período: " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date.from(inicio));

		pdf("/rs/auditoria/impressaoConsulta" + periodo + "&cadastro=Feriado", "Auditoria de Alterações", deData, "Exclusão Feriado " + f.getId() + " admin");
		pdf("/rs/logeventosoperador/impressaoConsulta" + periodo + "&tipo=LOGIN&operador=" + admin.getId(), "Auditoria de Ações", deData, "admin LOGIN");
		pdf("/rs/logeventosdispositivo/impressaoConsulta" + periodo + "&dispositivo=" + d.getId(), "Auditoria de Dispositivos", deData, "LISTAGEM-PDF Porta aberta Porta 1 aberta por 40 s");
	}

	/**
	 * Each text in textos must appear on page 1, and the raw bytes must hold an embedded image,
	 * the icon.
	 */
	private static void pdf(String caminho, String... textos) throws Exception {
		HttpURLConnection c = get(caminho);
		// The body is read before the status check; ler switches to the error stream from 400, so
		// reading does not throw.
		byte[] pdf = ler(c);
		assertEquals(200, c.getResponseCode());
		String texto = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
		for (String t : textos) {
			assertTrue(t + " em " + texto, texto.contains(t));
		}
		// ISO-8859-1 maps each byte to one char, so searching the binary for the marker is safe.
		assertTrue("icone", new String(pdf, StandardCharsets.ISO_8859_1).contains("/Subtype/Image"));
	}

	/**
	 * Requires a success reply and returns the first element of its "dados" array.
	 */
	private static JsonNode dados(String resposta) throws Exception {
		assertTrue(resposta, resposta.startsWith("200 {\"success\":true"));
		return new ObjectMapper().readTree(resposta.substring(4)).get("dados").get(0);
	}

	/**
	 * Opening a connection sends nothing yet; the request goes out at the first status or stream
	 * call.
	 */
	private static HttpURLConnection get(String caminho) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ServidorDeTeste.iniciar() + caminho).openConnection();
		c.setRequestProperty("Cookie", cookie);
		return c;
	}

	/**
	 * Error replies have their body on the error stream, which may be null; that case gives an
	 * empty array.
	 */
	private static byte[] ler(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in == null ? new byte[0] : in.readAllBytes();
		}
	}
}
