/*
 * Tests of the parking yard through the scenario's helpers: a ticket entry with a damage map and
 * the PNG made from it, then a lost ticket that is released, swept by the yard cleanup and found
 * again in the logs and listings. The second test also registers a listener on the event bus just
 * around the cleanup call to catch the counter update.
 */
package renvivik.controleacesso.estacionamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static renvivik.controleacesso.estacionamento.CenarioEstacionamento.*;

import renvivik.controleacesso.ServidorDeTeste;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.EstadoPresencaHistorico;
import renvivik.controleacesso.model.estacionamento.Contador;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.common.eventbus.Subscribe;

import org.joda.time.DateTime;
import org.junit.Test;

public class PatioTest {

	/**
	 * Base path of the ticket calls.
	 */
	private static final String U = "/uavulsos/";

	/** Código com maiúsculas (a busca pelo identificador ignora a caixa); avarias nas células 20-29 × 30-39 (4 px cada). */
	@Test
	public void entradaNoPatioEImagemDasAvarias() throws Exception {
		// The damage map is base64, whose +, / and = must be URL-encoded to survive the query
		// string.
		String avarias = URLEncoder.encode("H4sIAEnyI2sC/2NgGAWjgBbgg/3wEBsFo2AUjIJRMApoBwBBkCNZiAkAAA==", "UTF-8");
		chamar("POST", U + "inserirUsuarioAvulso?codigo=AV0001&placa=ABC1D23&idCor=2&idMarca=3&avarias=" + avarias + "&idSessao=" + abrirSessao("CX-PATIO"), null);
		assertTrue(chamar("GET", U + "consultaUsuariosAvulsos", null).toString().contains("\"codigo\":\"AV0001\""));
		// Read with a plain connection because the reply is an image, which chamar would try to
		// parse as JSON; the session cookie is still required.
		URLConnection c = new URL(ServidorDeTeste.iniciar() + "/rs" + U + "avarias-AV0001.png").openConnection();
		c.setRequestProperty("Cookie", iniciar());
		BufferedImage imagem = ImageIO.read(c.getInputStream());
		// With 4 px cells, cells 20-29 × 30-39 span x 80-119 and y 120-159: both corners are red
		// and (120,160) just outside is not; the mask drops the alpha byte.
		assertEquals(0xFF0000, imagem.getRGB(80, 120) & 0xFFFFFF);
		assertEquals(0xFF0000, imagem.getRGB(119, 159) & 0xFFFFFF);
		assertNotEquals(0xFF0000, imagem.getRGB(120, 160) & 0xFFFFFF);
	}

	/** Ticket perdido de ontem às 20h; limpeza até as 21h. */
	@Test
	public void ticketPerdidoLiberacaoLimpezaEConsultas() throws Exception {
		DateTime ontem = new DateTime().minusDays(1).withTime(20, 0, 0, 0);
		// Minutes since yesterday at 20:00, so entrar sets the entry at that time.
		entrar(abrirSessao("CX-LIMPEZA"), "PERD01", "OLD1A11", (System.currentTimeMillis() - ontem.getMillis()) / 60000);
		long id = chamar("POST", U + "consultarUsuarioAvulsoPorIdentificador?identificador=PERD01", null).at("/dados/id").asLong();
		assertTrue(chamar("POST", U + "atualizarUsuarioTicketPerdido?id=" + id, null).at("/dados/ticketPerdido").asBoolean());
		// Sent as a form body, found by the plate; validity is now plus the scenario's 10-minute
		// exit tolerance, within one minute.
		long validade = chamar("POST", U + "liberarSaida", "identificador=OLD1A11").at("/dados/validade").asLong();
		assertTrue(Math.abs(validade - System.currentTimeMillis() - 10 * 60000) < 60000);

		// Collects every counter posted on the event bus while the listener is registered.
		List<Contador> postados = new ArrayList<>();
		Object ouvinte = new Object() {
			@Subscribe
			public void contador(Contador c) {
				postados.add(c);
			}
		};
		EventBusFactory.getEventBus().register(ouvinte);
		// Cleans the yard up to yesterday at 21:00, which takes the ticket entered at 20:00.
		chamar("POST", U + "limpar", "horario=" + ontem.plusHours(1).toString("yyyy-MM-dd'T'HH:mm:ss") + "&idSetor=" + idSetor);
		EventBusFactory.getEventBus().unregister(ouvinte);
		// The first counter posted drops the scenario's 5 casual vehicles to 4.
		assertEquals(4, postados.get(0).getValorAvulso());
		assertFalse(chamar("GET", "/presenca/consultarAvulsos?idSetor=" + idSetor, null).toString().contains("PERD01"));
		// The first history row belongs to the swept ticket.
		assertEquals("PERD01", new BaseDAO<>(EstadoPresencaHistorico.class).listar().dados.get(0).getUsuarioAvulso().getCodigo());
		String hoje = new DateTime().toString("yyyy-MM-dd'T'");
		// The cleanup is logged today and quotes the cut-off time of yesterday at 21:00:00.
		assertTrue(chamar("GET", "/logeventosoperador/consulta?tipo=LIMPEZA_PATIO&limit=5&inicio=" + hoje + "00:00:00&fim=" + hoje + "23:59:59", null)
				.toString().contains(ontem.toString("dd/MM/yyyy") + " 21:00:00"));
		// From yesterday at 20:00 to midnight today; the swept ticket is listed only when inactive
		// ones are asked for.
		String periodo = U + "consultaUsuariosAvulsosPorData?datatermino=" + hoje + "00:00:00&datainicio=" + ontem.toString("yyyy-MM-dd'T'HH:mm:ss");
		assertTrue(chamar("GET", periodo + "&inativos=true", null).toString().contains("PERD01"));
		assertFalse(chamar("GET", periodo + "&inativos=false", null).toString().contains("PERD01"));
	}
}
