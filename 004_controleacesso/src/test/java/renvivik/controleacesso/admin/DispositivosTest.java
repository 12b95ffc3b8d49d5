/*
 * Tests device registration, status, card counters, door opening, synchronization and UDP
 * discovery against a simulated controller. entrar logs in once; its static cookie and chamar are
 * also used by AdministracaoTest. The first test calls the endpoints while the device is offline.
 * It then starts a ControladoraSimulada, connects an AccessDevice to it and registers that device
 * in AccessControlServer's connected map, so the same endpoints reach the simulator. desligar, run
 * after each test, removes and disconnects that device and stops the simulator. aguardar polls for
 * state changed by asynchronous work.
 */
package renvivik.controleacesso.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import renvivik.controleacesso.ServidorDeTeste;
import renvivik.controleacesso.api.AccessDevice;
import renvivik.controleacesso.api.AccessDeviceFactory;
import renvivik.controleacesso.dao.ConfiguracaoDAO;
import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.dao.PerfilAcessoDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.discovery.DeviceDiscoveryController;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.helpers.JsonHelper;
import renvivik.controleacesso.model.Configuracao;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.server.AccessControlServer;
import stubs.ControladoraSimulada;

import java.net.DatagramSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class DispositivosTest {

	/**
	 * Static so that AdministracaoTest can share it through the imported chamar.
	 */
	static String cookie;
	ControladoraSimulada simulada;
	/**
	 * Set only once a simulator is connected; desligar uses it as the signal to clean up.
	 */
	Dispositivo conectado;

	@BeforeClass
	public static void entrar() throws Exception {
		cookie = ServidorDeTeste.entrar("admin", "admin");
	}

	static String chamar(String metodo, String caminho, String corpo) throws Exception {
		// A body starting with "{" is sent as JSON; anything else, null included, is sent as a
		// form.
		return ServidorDeTeste.chamar(metodo, caminho, corpo, "Cookie", cookie, "Content-Type",
				corpo != null && corpo.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
	}

	static void aguardar(BooleanSupplier condicao) throws InterruptedException {
		// Checks every 100 ms for up to 30 s. The assertion fails once the deadline passes with
		// the condition still false.
		for (long fim = System.currentTimeMillis() + 30000; !condicao.getAsBoolean(); Thread.sleep(100)) {
			assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
		}
	}

	@After
	public void desligar() {
		if (conectado != null) {
			// remove returns the AccessDevice mapped to the device, which is then disconnected.
			AccessControlServer.getInstance().getConnectedDevices().remove(conectado).disconnect();
			simulada.stop();
		}
	}

	// Sem licença nada se conecta; com a controladora conectada (o que a licença permitiria), as
	// mesmas chamadas chegam ao substituto.
	@Test
	public void cadastroAtualizacaoContadorPortaESincronizacao() throws Exception {
		// Four points. porta2 to porta4 put points 2 to 4 on doors 1 to 3, which the loop below
		// relies on when it indexes the expected strings by door.
		assertTrue(chamar("POST", "/rs/dispositivos/adicionar", "{\"stationId\":\"h15d\",\"address\":\"127.0.0.25\",\"deviceModel\":1,\"deviceMode\":1,\"doorCount\":4,\"senha\":\"1234\",\"nomePonto1\":\"A\",\"nomePonto2\":\"B\",\"nomePonto3\":\"C\",\"nomePonto4\":\"D\",\"porta2\":1,\"porta3\":2,\"porta4\":3,\"pontoAtivo1\":true}").contains("\"success\":true"));
		// Renames all four points. Point 3 gets type 2 and the vagas flag, and point 4 gets type 1
		// and the presença flag.
		chamar("POST", "/rs/dispositivos/atualizar", "{\"stationId\":\"h15d\",\"senha\":\"1234\",\"nomePonto1\":\"E1\",\"nomePonto2\":\"E2\",\"nomePonto3\":\"E3\",\"nomePonto4\":\"E4\",\"tipoPonto3\":2,\"alteraVagas3\":true,\"pontoAtivo3\":true,\"tipoPonto4\":1,\"alteraPresenca4\":true}");
		Dispositivo d = new DispositivoDAO().localizarPorIdEstacao("h15d");
		long ponto0 = 0;
		for (PontoAcesso p : d.getPontos()) {
			// The expected "name type alteraVagas alteraPresenca" is picked by door. Door 2, for
			// example, must hold "E3 2 true false".
			String esperado = new String[] {"E1 0 false false", "E2 0 false false", "E3 2 true false", "E4 1 false true"}[p.getPorta()];
			assertEquals(esperado, p.getNome() + " " + p.getTipo() + " " + p.getAlteraVagas() + " " + p.getAlteraPresenca());
			// Keeps the id of the door-0 point for the open requests.
			ponto0 = p.getPorta() == 0 ? p.getId() : ponto0;
		}
		// The device is registered but not connected.
		assertTrue(chamar("GET", "/rs/dispositivos/estado", null).contains("\"idEstacao\":\"h15d\",\"modelo\":1,\"conectado\":false"));
		// Each device operation refuses with its own message while no controller is connected.
		assertTrue(chamar("POST", "/rs/dispositivos/sincronizar", "id=" + d.getId()).contains("Verifique se a controladora est\u00e1 conectada"));
		assertTrue(chamar("GET", "/rs/dispositivos/contador/" + d.getId(), null).contains("O dispositivo n\u00e3o est\u00e1 conectado"));
		assertTrue(chamar("POST", "/rs/ponto/abrir", "ponto=" + ponto0).contains("Controladora n\u00e3o conectada."));

		// Same address, station id and password as registered, so the connection matches the
		// stored device.
		simulada = new ControladoraSimulada("127.0.0.25", "h15d", "1234", true, false, false);
		// The card count 42 is read back later through the counter endpoint.
		simulada.setContagemCartoes(42);
		simulada.start();
		AccessDevice aparelho = AccessDeviceFactory.create(d);
		aparelho.connect(d, EventBusFactory.getEventBus());
		// The endpoints look devices up in this map. Assigning conectado arms the cleanup in
		// desligar.
		AccessControlServer.getInstance().getConnectedDevices().put(conectado = d, aparelho);
		assertTrue(chamar("GET", "/rs/dispositivos/estado", null).contains("\"idEstacao\":\"h15d\",\"modelo\":1,\"conectado\":true"));
		assertTrue(chamar("GET", "/rs/dispositivos/online/h15d", null).contains("\"dados\":true"));
		assertTrue(chamar("GET", "/rs/dispositivos/listOnline", null).contains("\"idestacao\":\"h15d\""));
		assertTrue(chamar("GET", "/rs/dispositivos/contador/" + d.getId(), null).contains("\"dados\":42"));
		assertTrue(chamar("POST", "/rs/dispositivos/contador/reiniciar", "id=" + d.getId()).contains("\"success\":true"));
		// The reset is asynchronous, so the test waits for the simulator's count to reach 0.
		aguardar(() -> simulada.getContagemCartoes() == 0);

		Usuario u = new Usuario();
		u.setNome("h15 porteiro");
		u.setCodigocartaoexibicao("150001");
		u.setAtivo(true);
		// The special profile gives the user access, so the door can be opened on his behalf.
		u.getPerfis().add(new PerfilAcessoDAO().findSpecialProfile());
		u = new UsuarioDAO<Usuario>().novo(u);
		// With a user, door 0 opens and the simulator records a door operation.
		assertTrue(chamar("POST", "/rs/ponto/abrir", "ponto=" + ponto0 + "&usuario=" + u.getId()).contains("A porta foi aberta."));
		assertFalse(simulada.getPortas().isEmpty());
		// The delete body is the device serialized to JSON. The request is refused while the
		// device is connected.
		assertTrue(chamar("POST", "/rs/dispositivos/delete", JsonHelper.toJson(d)).contains("N\u00e3o \u00e9 poss\u00edvel deletar um dispositivo conectado."));
		assertTrue(chamar("POST", "/rs/dispositivos/sincronizar", "id=" + d.getId()).contains("foi iniciada"));
		// Synchronization runs in the background. The test waits until progress exists and is
		// finished, then user card 150001 must be on the simulator.
		aguardar(() -> AccessControlServer.getInstance().getSyncProgress(d) != null && AccessControlServer.getInstance().getSyncProgress(d).isFinished());
		assertTrue(simulada.getCartoes().stream().anyMatch(c -> c.numero() == 150001));
	}

	@Test
	public void descobertaListaAControladoraQueSeAnunciou() throws Exception {
		int porta;
		// Opening and closing a socket yields a port number the system just handed out, which
		// discovery is then pointed at.
		try (DatagramSocket s = new DatagramSocket()) {
			porta = s.getLocalPort();
		}
		// porta própria: a 3001 pode estar com a JVM de outro teste
		new ConfiguracaoDAO().salvar(new Configuracao("DESCOBERTA_PORTA", "int", "" + porta));
		// Restarting discovery makes it listen on the newly saved port.
		DeviceDiscoveryController.getInstance().applicationShutdown();
		DeviceDiscoveryController.getInstance().applicationStartup();
		// The simulator announces itself to localhost on that port.
		new ControladoraSimulada("127.0.0.27", "h15anuncio", "x", true, false, false).anunciar("127.0.0.1", porta, 3, 2);
		// Polls until the find list shows the announced station and address. Checked exceptions
		// are wrapped because a BooleanSupplier cannot throw them.
		aguardar(() -> {
			try {
				String r = chamar("GET", "/rs/finddevices/find", null);
				return r.contains("\"stationId\":\"h15anuncio\"") && r.contains("\"address\":\"127.0.0.27\"");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
