/*
 * Runs the singleton MonitoringController against a simulated monitoring central, after storing
 * the client number, the address, the central's port and event sending as configuration. Events
 * are posted as MonitoringEvents on the shared event bus, and the lines the central received are
 * compared with exact expected text. Setup and teardown start and stop both the controller and the
 * central around each test. The reflective tests install a socket, a writer, a reader and a sender
 * thread in private fields by hand.
 */
package renvivik.controleacesso.monitoring;

import renvivik.controleacesso.BancoDeTeste;
import renvivik.controleacesso.dao.ConfiguracaoDAO;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.model.Configuracao;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import stubs.CentralMonitoramentoSimulada;

/**
 * O envio à central exige o módulo de monitoração da licença, e aqui não há licença: o primeiro
 * teste mostra a recusa; o segundo começa depois dessa verificação, abrindo a conexão que conectar()
 * abriria e rodando o laço de envio do próprio controlador.
 */
public class MonitoringControllerTest {

	private CentralMonitoramentoSimulada central;
	/**
	 * One instance serves all tests, so fields set by reflection persist until
	 * applicationShutdown.
	 */
	private MonitoringController controlador = MonitoringController.getInstance();

	@Before
	public void iniciar() throws Exception {
		BancoDeTeste.iniciar();
		central = new CentralMonitoramentoSimulada(0);
		central.start();
		ConfiguracaoDAO config = new ConfiguracaoDAO();
		// Client number 42 appears zero-padded as 0042 in each expected event line.
		config.salvar(new Configuracao("MONITORACAO_CLIENTE", "int", "42"));
		config.salvar(new Configuracao("MONITORACAO_ENDERECO", "string", "127.0.0.1"));
		config.salvar(new Configuracao("MONITORACAO_PORTA", "int", Integer.toString(central.getPorta())));
		config.salvar(new Configuracao("MONITORACAO_ENVIAR_EVENTOS", "boolean", "true"));
		controlador.applicationStartup();
	}

	@After
	public void parar() {
		controlador.applicationShutdown();
		central.stop();
	}

	@Test
	public void semLicencaDeMonitoracaoNadaChegaACentral() throws Exception {
		EventBusFactory.getEventBus().post(MonitoringEvent.panico(7L));
		Thread.sleep(1000);
		Assert.assertEquals(0, central.getMensagens().size());
	}

	@Test
	public void eventosEHeartbeatChegamACentralEmContactId() throws Exception {
		Socket socket = new Socket("127.0.0.1", central.getPorta());
		socket.setSoTimeout(5000);
		campo("client").set(controlador, socket);
		campo("writer").set(controlador, new PrintWriter(socket.getOutputStream(), true));
		campo("reader").set(controlador, socket.getInputStream());
		((Collection<?>) campo("filaEventos").get(controlador)).clear();
		// With the queue emptied of events from earlier tests, the controller's own sending loop
		// runs on a new thread that is registered in eventSender.
		Thread envio = new Thread((Runnable) campo("envioEventos").get(controlador));
		campo("eventSender").set(controlador, envio);
		envio.start();

		EventBusFactory.getEventBus().post(MonitoringEvent.negado(5L));
		EventBusFactory.getEventBus().post(MonitoringEvent.panico(7L));
		EventBusFactory.getEventBus().post(MonitoringEvent.dispositivoOffline(3L));
		long limite = System.currentTimeMillis() + 30000;
		// Waits up to 30 s for four lines: one per posted event, in posting order, plus a fourth
		// line that the method name calls a heartbeat.
		while (central.getMensagens().size() < 4 && System.currentTimeMillis() < limite) {
			Thread.sleep(200);
		}
		Assert.assertEquals(Arrays.asList("5001180042E00001005", "5001180042E00101007", "5001180042E00201003", "1001           @    \024"), central.getMensagens());
	}

	@Test
	public void eventoTiradoDaFilaSemConexaoEEnviadoAoReconectar() throws Exception {
		// There is no connection while the sender takes the panic event from the queue.
		campo("client").set(controlador, null);
		((Collection<?>) campo("filaEventos").get(controlador)).clear();
		Thread envio = new Thread((Runnable) campo("envioEventos").get(controlador));
		campo("eventSender").set(controlador, envio);
		envio.start();
		EventBusFactory.getEventBus().post(MonitoringEvent.panico(7L));
		Thread.sleep(1000);

		Socket socket = new Socket("127.0.0.1", central.getPorta());
		socket.setSoTimeout(5000);
		campo("writer").set(controlador, new PrintWriter(socket.getOutputStream(), true));
		campo("reader").set(controlador, socket.getInputStream());
		// client is set last, after writer and reader already point at the new socket.
		campo("client").set(controlador, socket);
		long limite = System.currentTimeMillis() + 15000;
		while (central.getMensagens().isEmpty() && System.currentTimeMillis() < limite) {
			Thread.sleep(200);
		}
		// The loop stops at the first line, so only the queued panic event is expected.
		Assert.assertEquals(Arrays.asList("5001180042E00101007"), central.getMensagens());
	}

	/**
	 * Renaming any of these private fields makes getDeclaredField throw NoSuchFieldException and
	 * breaks the calling test.
	 */
	private static Field campo(String nome) throws Exception {
		Field f = MonitoringController.class.getDeclaredField(nome);
		f.setAccessible(true);
		return f;
	}
}
