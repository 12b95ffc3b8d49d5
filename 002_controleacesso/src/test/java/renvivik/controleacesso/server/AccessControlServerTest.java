/*
 * Drives AccessControlServer and the AccessDevice implementations against simulated controllers on
 * separate loopback addresses. One-time setup stores several things: a schedule table valid every
 * day from 06:15 to 22:45 including holidays, one holiday, three devices whose port 0 is tied to
 * that table by a single access profile, and two users of that profile, one active and one
 * inactive. Private server methods are reached by reflection through chamar, and device events
 * reach the static list through a bus listener. After each test, its devices, including any the
 * server connected, are disconnected and its simulated controllers stopped.
 */
package renvivik.controleacesso.server;

import renvivik.controleacesso.BancoDeTeste;
import renvivik.controleacesso.api.AccessDevice;
import renvivik.controleacesso.api.AccessDeviceFactory;
import renvivik.controleacesso.api.AuthOptions;
import renvivik.controleacesso.api.DeviceListener;
import renvivik.controleacesso.dao.ConfiguracaoDAO;
import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.dao.FeriadoDAO;
import renvivik.controleacesso.dao.LogAcessoSimplificadoDAO;
import renvivik.controleacesso.dao.PerfilAcessoDAO;
import renvivik.controleacesso.dao.TabelaHorarioDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.device.impl.AccessControlProtocolV1;
import renvivik.controleacesso.device.impl.AccessControlProtocolV2;
import renvivik.controleacesso.device.impl.DeviceConnector;
import renvivik.controleacesso.enums.TipoEventoDispositivo;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.model.*;
import stubs.ControladoraSimulada;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.common.eventbus.Subscribe;
import com.sun.net.httpserver.HttpServer;

public class AccessControlServerTest {

	/**
	 * Static and thread-safe because events arrive from device threads and the list lives across
	 * tests; only the license test clears it.
	 */
	static final List<TipoEventoDispositivo> eventos = new CopyOnWriteArrayList<>();
	static AccessControlServer servidor;
	static Dispositivo v1, v2, comRegistro;
	final List<ControladoraSimulada> simuladas = new ArrayList<>();
	final List<AccessDevice> aparelhos = new ArrayList<>();

	public static class Ouvinte {
		@Subscribe
		public void evento(LogEventoDispositivo e) {
			eventos.add(e.getTipo());
		}
	}

	@BeforeClass
	public static void iniciar() throws Exception {
		BancoDeTeste.iniciar();
		servidor = AccessControlServer.getInstance();
		try {
			LogAcessoController.getInstance().applicationStartup();
		} catch (IllegalThreadStateException e) {
			// já iniciado por outra classe de teste
		}
		EventBusFactory.getEventBus().register(new Ouvinte());
		ItemTabelaHorario i = new ItemTabelaHorario();
		// Month 0 is January; the date part does not matter, because synchronization reads only
		// the hour and minute of entry and exit.
		i.setEntrada(new GregorianCalendar(2000, 0, 1, 6, 15).getTime());
		i.setSaida(new GregorianCalendar(2000, 0, 1, 22, 45).getTime());
		i.setDom(true); i.setSeg(true); i.setTer(true); i.setQua(true); i.setQui(true); i.setSex(true); i.setSab(true); i.setFeriado(true);
		TabelaHorario t = new TabelaHorario();
		t.setNome("h8");
		t.adicionaItem(i);
		t = new TabelaHorarioDAO().novo(t);
		Feriado f = new Feriado();
		// Month 11 is December; synchronization is expected to send this date as day 25, month 12,
		// year 30.
		f.setDataFeriado(new GregorianCalendar(2030, 11, 25).getTime());
		new FeriadoDAO().novo(f);
		PerfilAcesso p = new PerfilAcesso();
		v1 = salvar(dispositivo("127.0.0.2", "h8v1", 1), t, p);
		v2 = salvar(dispositivo("127.0.0.3", "h8v2", 3), t, p);
		comRegistro = salvar(dispositivo("127.0.0.4", "h8reg", 1), t, p);
		// The profile is saved only after salvar has added one item per device, so all three items
		// are saved with it; each item needs the saved device's point.
		p = new PerfilAcessoDAO().novo(p);
		for (String cartao : new String[] {"880101", "880102"}) {
			Usuario u = new Usuario();
			u.setNome("h8 " + cartao);
			u.setCodigocartaoexibicao(cartao);
			// 880101 is active and 880102 inactive; synchronization must send only the first.
			u.setAtivo(cartao.endsWith("1"));
			u.getPerfis().add(p);
			new UsuarioDAO<Usuario>().novo(u);
		}
	}

	static Dispositivo dispositivo(String ip, String estacao, int modelo) {
		Dispositivo d = new Dispositivo();
		d.setEndereco(ip);
		d.setIdestacao(estacao);
		d.setSenha("1234");
		// Model 1 connects with AccessControlProtocolV1 and model 3 with V2, as asserted in
		// conectaESincronizaV1EV2.
		d.setModelo(modelo);
		return d;
	}

	/**
	 * Adds one point at port 0, saves the device, and links the saved point to table t in profile
	 * p without saving p.
	 */
	static Dispositivo salvar(Dispositivo d, TabelaHorario t, PerfilAcesso p) {
		PontoAcesso ponto = new PontoAcesso();
		ponto.setPorta(0);
		ponto.setNome(d.getIdestacao());
		ponto.setTipo(PontoAcesso.INDIFERENTE);
		d.getPontos().add(ponto);
		d = new DispositivoDAO().novo(d);
		ItemPerfilAcesso item = new ItemPerfilAcesso();
		item.setPontoacesso(d.getPontos().iterator().next());
		item.setTabelahorario(t);
		p.adicionaPerfilAcesso(item);
		return d;
	}

	/**
	 * Password 1234 matches the one dispositivo gives every device; the controller is started and
	 * queued for teardown.
	 */
	ControladoraSimulada simulada(Dispositivo d, boolean online) throws Exception {
		ControladoraSimulada c = new ControladoraSimulada(d.getEndereco(), d.getIdestacao(), "1234", online, false, false);
		c.start();
		simuladas.add(c);
		return c;
	}

	/**
	 * Listed before connect, so teardown disconnects it even when connect throws.
	 */
	AccessDevice conectar(Dispositivo d) throws Exception {
		AccessDevice a = AccessDeviceFactory.create(d);
		aparelhos.add(a);
		a.connect(d, EventBusFactory.getEventBus());
		return a;
	}

	// Conexão como o servidor a faz, atrás da verificação de licença.
	static void chamar(String metodo, Object... args) throws Exception {
		// Each declared method with that name is invoked, so the arguments must fit every one of
		// them.
		for (Method m : AccessControlServer.class.getDeclaredMethods()) {
			if (m.getName().equals(metodo)) {
				m.setAccessible(true);
				m.invoke(servidor, args);
			}
		}
	}

	/**
	 * Polls every 100 ms and fails with "tempo esgotado" once the given seconds have passed.
	 */
	static void aguardar(BooleanSupplier condicao, int segundos) throws InterruptedException {
		long fim = System.currentTimeMillis() + segundos * 1000L;
		while (!condicao.getAsBoolean()) {
			Assert.assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
			Thread.sleep(100);
		}
	}

	@After
	public void encerrar() {
		// Devices the server connected are disconnected as well, and the map is emptied so that
		// isDeviceConnected starts false in the next test.
		aparelhos.addAll(servidor.getConnectedDevices().values());
		servidor.getConnectedDevices().clear();
		aparelhos.forEach(AccessDevice::disconnect);
		simuladas.forEach(ControladoraSimulada::stop);
	}

	@Test
	public void conectaESincronizaV1EV2() throws Exception {
		for (Dispositivo d : new Dispositivo[] {v1, v2}) {
			ControladoraSimulada c = simulada(d, true);
			if (d == v1) {
				// For v1, a first attempt with a wrong password must raise LOGIN_FALHOU before the
				// correct login.
				Dispositivo errada = dispositivo(d.getEndereco(), d.getIdestacao(), 1);
				errada.setSenha("errada");
				chamar("connectDevice", errada, AccessDeviceFactory.create(errada));
				aguardar(() -> eventos.contains(TipoEventoDispositivo.LOGIN_FALHOU), 10);
			}
			chamar("connectDevice", d, AccessDeviceFactory.create(d));
			aguardar(() -> servidor.isDeviceConnected(d), 15);
			Assert.assertSame(d == v1 ? AccessControlProtocolV1.class : AccessControlProtocolV2.class, servidor.getConnectedDevices().get(d).getClass());
			servidor.synchronize(d);
			// Synchronization finishes on its own; progress is polled until finished, for up to 30
			// s.
			aguardar(() -> servidor.getSyncProgress(d) != null && servidor.getSyncProgress(d).isFinished(), 30);

			List<Long> cartoes = c.getCartoes().stream().map(ControladoraSimulada.Cartao::numero).toList();
			Assert.assertTrue(cartoes.contains(880101L));
			Assert.assertFalse(cartoes.contains(880102L));
			// The table number on the card's first port must match a schedule record with 06:15,
			// 22:45 and mask 255, the value for all seven days plus holidays.
			int tabela = c.getCartoes().get(cartoes.indexOf(880101L)).horarios()[0];
			Assert.assertTrue(c.getTabelas().contains(new ControladoraSimulada.Tabela(tabela, 6, 15, 22, 45, 255)));
			Assert.assertTrue(c.getFeriados().contains(new ControladoraSimulada.Feriado(25, 12, 30)));
		}
	}

	@Test
	public void registrosOfflineSaoBuscadosAoConectarERegistrados() throws Exception {
		// An offline controller holding one stored record; connecting must fetch it, log it under
		// card 880101 and empty the controller's list.
		ControladoraSimulada c = simulada(comRegistro, false);
		c.adicionarRegistro(new ControladoraSimulada.Registro(880101, LocalDateTime.now().withNano(0), 0x01, 0, 0));
		chamar("connectDevice", comRegistro, AccessDeviceFactory.create(comRegistro));
		aguardar(() -> new LogAcessoSimplificadoDAO().findLatest(20).dados.stream()
				.anyMatch(l -> "880101".equals(l.getCartao()) && l.getObs().startsWith("Capturado de h8reg")), 20);
		Assert.assertTrue(c.getRegistros().isEmpty());
	}

	@Test
	public void portaETicketNoDeviceConnector() throws Exception {
		Dispositivo d = dispositivo("127.0.0.6", "h8totem", Dispositivo.DEVICE_TOTEM_CONDOMINIO);
		ControladoraSimulada c = simulada(d, true);
		AccessDevice a = conectar(d);
		Assert.assertTrue(a instanceof DeviceConnector);
		// conectar does not go through the server, so the device is put in the server's map by
		// hand before the server calls.
		servidor.getConnectedDevices().put(d, a);
		AuthOptions abrir = new AuthOptions();
		Assert.assertTrue(servidor.authorize(d, abrir));
		Assert.assertTrue(servidor.openDoor(d, 1));
		Assert.assertTrue(servidor.showMessage(d, "Ticket 7", "880101"));
		// The simulated controller records exactly these two requests, in this order.
		Assert.assertEquals(List.of("/open.htm?gate=1", "/close.htm?gate=2"), c.getPortas());
		Assert.assertEquals(List.of(new ControladoraSimulada.Impressao("Ticket 7", "880101")), c.getImpressoes());
	}

	@Test
	public void contagemDeCartoesV1EV2() throws Exception {
		for (Dispositivo d : new Dispositivo[] {dispositivo("127.0.0.8", "h8c1", 1), dispositivo("127.0.0.9", "h8c2", 3)}) {
			ControladoraSimulada c = simulada(d, true);
			// The same check runs for V1 and V2: the count set on the controller must be read back
			// as 42, and resetCardCount must bring it to 0.
			c.setContagemCartoes(42);
			AccessDevice a = conectar(d);
			Assert.assertEquals(42L, (long) a.fetchCardCount().get(40, TimeUnit.SECONDS));
			a.resetCardCount();
			aguardar(() -> c.getContagemCartoes() == 0, 40);
		}
	}

	@Test
	public void dispositivoJaConectadoNaoEConectadoDeNovo() throws Exception {
		List<String> chamadas = new CopyOnWriteArrayList<>();
		// The proxy records every method name and answers false for boolean methods and null
		// otherwise, so isConnected reports false.
		AccessDevice novo = (AccessDevice) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AccessDevice.class}, (p, m, a) -> {
			chamadas.add(m.getName());
			return m.getReturnType() == boolean.class ? false : null;
		});
		Dispositivo d = dispositivo("127.0.0.5", "h8dup", 1);
		servidor.getConnectedDevices().put(d, novo);
		chamar("connectDevice", d, novo);
		aguardar(() -> chamadas.contains("isConnected"), 5);
		Thread.sleep(300);
		// The device is already in the map, so the server must ask isConnected but never call
		// connect, even after a 300 ms grace period.
		Assert.assertFalse(chamadas.contains("connect"));
	}

	@Test
	public void respostaComByteFFELidaInteira() throws Exception {
		new ConfiguracaoDAO().salvar(new Configuracao("TEXTO_TICKET_TOTEM", "string", "Bem-vindo"));
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.7", 80), 0);
		h.createContext("/", x -> {
			x.getRequestBody().readAllBytes();
			// /upload.htm answers with a body holding a 0xFF byte before "sucesso"; any other path
			// answers "OK".
			byte[] r = x.getRequestURI().getPath().equals("/upload.htm") ? new byte[] {'[', (byte) 0xFF, ']', 's', 'u', 'c', 'e', 's', 's', 'o'} : "OK".getBytes();
			x.sendResponseHeaders(200, r.length);
			x.getResponseBody().write(r);
			x.close();
		});
		h.start();
		try {
			Dispositivo d = dispositivo("127.0.0.7", "h8ff", Dispositivo.DEVICE_TOTEM_CONDOMINIO);
			List<String> resultado = new CopyOnWriteArrayList<>();
			conectar(d).sync(null, new DeviceListener() {
				public void onProgress(Dispositivo d, int p) {
				}

				public void onSuccess(Dispositivo d) {
					resultado.add("sucesso");
				}

				public void onFailure(Dispositivo d) {
					resultado.add("falha");
				}
			});
			// Read right after sync returns, so the listener must have been called before sync
			// returned.
			Assert.assertEquals("sucesso", resultado.get(0));
		} finally {
			aparelhos.forEach(AccessDevice::disconnect);
			h.stop(0);
		}
	}

	@Test
	public void semLicencaNenhumDispositivoEConectado() throws Exception {
		Dispositivo d = dispositivo("127.0.0.5", "h8lic", 1);
		eventos.clear();
		// Without a license, syncDevices must post LICENCA and leave the device unconnected.
		chamar("syncDevices", List.of(d));
		Assert.assertTrue(eventos.contains(TipoEventoDispositivo.LICENCA));
		Assert.assertFalse(servidor.isDeviceConnected(d));
	}
}
