package renvivik.controleacesso.server;

import renvivik.controleacesso.BancoDeTeste;
import renvivik.controleacesso.api.*;
import renvivik.controleacesso.dao.*;
import renvivik.controleacesso.dto.UsuarioValidacaoDTO;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.model.*;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.monitoring.MonitoringEvent;

import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.*;

import stubs.ControladoraSimulada;

/** Card reads, access decisions and manual passages on a device whose port 0 is an entry and port 1 an exit. */
public class LogAcessoControllerTest {

	/**
	 * Thread-safe because posts can come from listener threads; Ouvinte fills it with every object
	 * posted on the bus.
	 */
	private static final List<Object> eventos = new CopyOnWriteArrayList<>();
	private static Dispositivo disp;
	private static PontoAcesso entrada, saida;
	private static PerfilAcesso horario, todos;
	private static Antipassback regra;
	private static final LogAcessoController controller = LogAcessoController.getInstance();
	/**
	 * Kept in a field so that encerrar unregisters the same instance.
	 */
	private static final Ouvinte ouvinte = new Ouvinte();

	public static class Ouvinte {
		@Subscribe
		public void evento(Object e) {
			eventos.add(e);
		}
	}

	@BeforeClass
	public static void iniciar() throws Exception {
		BancoDeTeste.iniciar();
		try {
			controller.applicationStartup();
		} catch (IllegalThreadStateException e) {
			// consumer already started by another test class
		}
		EventBusFactory.getEventBus().register(ouvinte);
		disp = new Dispositivo();
		disp.setIdestacao("H9");
		disp.setEndereco("127.0.0.10");
		disp.setSenha("h9");
		disp.setModelo(1);
		disp.setModo(1);
		disp.getPontos().add(ponto("H9 entrada", 0));
		disp.getPontos().add(ponto("H9 saida", 1));
		disp = new DispositivoDAO().novo(disp);
		// The points are looked up again by device and port, so later references use the stored
		// points.
		entrada = new PontoAcessoDAO().localizarPorDispositivoEPorta(disp, 0);
		saida = new PontoAcessoDAO().localizarPorDispositivoEPorta(disp, 1);

		ItemTabelaHorario ith = new ItemTabelaHorario();
		ith.setEntrada(hora(8, 0));
		ith.setSaida(hora(18, 0));
		ith.setDom(true); ith.setSeg(true); ith.setTer(true); ith.setQua(true); ith.setQui(true); ith.setSex(true); ith.setSab(true); ith.setFeriado(true);
		TabelaHorario tabela = new TabelaHorario();
		tabela.setNome("H9 comercial");
		tabela.adicionaItem(ith);
		tabela = new TabelaHorarioDAO().novo(tabela);

		regra = new Antipassback();
		regra.setNome("H9 entrada/saida");
		regra.setAtivo(true);
		AntipassbackEntrada ae = new AntipassbackEntrada();
		ae.setPonto(entrada);
		regra.adicionaItemEntrada(ae);
		AntipassbackSaida as = new AntipassbackSaida();
		as.setPonto(saida);
		regra.adicionaItemSaida(as);
		regra = new AntipassbackDAO().cadastrar(regra);

		horario = new PerfilAcesso();
		horario.setNome("H9 horario");
		ItemPerfilAcesso ipa = new ItemPerfilAcesso();
		ipa.setPontoacesso(entrada);
		ipa.setTabelahorario(tabela);
		horario.adicionaPerfilAcesso(ipa);
		PerfilAntipassback pab = new PerfilAntipassback();
		pab.setAntipassback(regra);
		// Only the horario profile carries the antipassback rule and a timed table on the entry.
		horario.adicionaItemAntipassback(pab);
		horario = new PerfilAcessoDAO().novo(horario);
		todos = new PerfilAcesso();
		todos.setNome("H9 todos");
		todos.setEspecialTodosPontos(true);
		todos = new PerfilAcessoDAO().novo(todos);
	}

	private static PontoAcesso ponto(String nome, int porta) {
		PontoAcesso p = new PontoAcesso();
		p.setNome(nome);
		p.setPorta(porta);
		// The type equals the port: 0 for the entry and 1 for the exit.
		p.setTipo(porta);
		p.setAtivo(true);
		p.setAlteraPresenca(true);
		return p;
	}

	/**
	 * Today's date at h:m, keeping the current seconds and milliseconds, so hora(12, 0) and
	 * hora(12, 1) are one minute apart.
	 */
	private static Date hora(int h, int m) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		return c.getTime();
	}

	@SuppressWarnings("unchecked")
	private static <U extends Usuario> U usuario(U u, String cartao, PerfilAcesso perfil) {
		u.setNome("H9 " + cartao);
		u.setCodigocartaoexibicao(cartao);
		u.setAtivo(true);
		if (perfil != null) {
			u.getPerfis().add(perfil);
		}
		// The DAO is typed by the object's runtime class, so a Visitante is saved as a Visitante;
		// the saved entity is returned.
		return new UsuarioDAO<U>((Class<U>) u.getClass()).novo(u);
	}

	private static void aguardar(BooleanSupplier condicao) throws InterruptedException {
		long limite = System.currentTimeMillis() + 10000;
		while (!condicao.getAsBoolean()) {
			Assert.assertTrue("tempo esgotado", System.currentTimeMillis() < limite);
			Thread.sleep(100);
		}
	}

	/**
	 * Lists every access log row and counts the ones for this card.
	 */
	private static long registros(String cartao) {
		return new LogAcessoSimplificadoDAO().listar().dados.stream().filter(la -> cartao.equals(la.getCartao())).count();
	}

	/** Decides a read at the entry at h:m and gives the decision and the event type logged. */
	private static String decidir(String cartao, int h, int m) {
		eventos.clear();
		// Always port 0, the entry, with the remaining arguments fixed; the logged type comes out
		// null when no LogAcessoSimplificado was posted.
		AcaoAcesso a = controller.decidirAcesso(cartao, "H9", hora(h, m), disp, 0, 0, 0, 0xFF, null, null, false);
		LogAcessoSimplificado la = (LogAcessoSimplificado) eventos.stream().filter(e -> e instanceof LogAcessoSimplificado).findFirst().orElse(null);
		return a.getAcao() + " " + (la == null ? null : la.getTipoEvento());
	}

	@AfterClass
	public static void encerrar() {
		EventBusFactory.getEventBus().unregister(ouvinte);
		// Stops the UDP listener that leituraPorUdpERegistradaEAutorizada starts.
		LogAcessoListener.getInstance().stopListener();
	}

	@Test
	public void leituraPorUdpERegistradaEAutorizada() throws Exception {
		String cartao = usuario(new Usuario(), "90001", todos).getCodigocartao();
		// Same address, station and password as disp.
		ControladoraSimulada controladora = new ControladoraSimulada("127.0.0.10", "H9", "h9", true, false, false);
		controladora.start();
		AccessDevice device = AccessDeviceFactory.create(disp);
		try {
			LogAcessoListener.getInstance().startListener();
			device.connect(disp, EventBusFactory.getEventBus());
			// Registered with the server as connected, and removed again in the finally block.
			AccessControlServer.getInstance().getConnectedDevices().put(disp, device);
			ControladoraSimulada.Registro leitura = new ControladoraSimulada.Registro(Long.parseLong(cartao), LocalDateTime.now(), 0x01, 0, 0);
			// resent until answered: the listener binds UDP 3002 on its own thread
			for (long fim = System.currentTimeMillis() + 10000; controladora.getPortas().isEmpty() && System.currentTimeMillis() < fim; Thread.sleep(500)) {
				controladora.enviarLeitura(leitura);
			}
			// At least one recorded reply must start with "AUTH 0 D"; on failure, the message
			// lists all replies.
			Assert.assertTrue(controladora.getPortas().toString(), controladora.getPortas().stream().anyMatch(l -> l.startsWith("AUTH 0 D")));
			// Waits for exactly one log row for the card.
			aguardar(() -> registros(cartao) == 1);
		} finally {
			AccessControlServer.getInstance().getConnectedDevices().remove(disp);
			device.disconnect();
			controladora.stop();
		}
	}

	@Test
	public void decisaoDeAcesso() {
		String c = usuario(new Usuario(), "90011", horario).getCodigocartao();
		// Order matters: 20:00 is outside 08:00–18:00, the 12:00 entry is allowed, and the 12:01
		// entry right after it is refused by antipassback.
		Assert.assertEquals("NEGADO NEGADO_PERFIL_NAO_AUTORIZADO_NO_HORARIO", decidir(c, 20, 0));
		Assert.assertEquals("PERMITIDO ENTRADA", decidir(c, 12, 0));
		Assert.assertEquals("NEGADO NEGADO_ANTIPASSBACK", decidir(c, 12, 1));
		// Card 90019 belongs to no user.
		Assert.assertEquals("NEGADO NEGADO_USUARIO_NAO_CADASTRADO", decidir("90019", 12, 0));
		// a porta 3 não tem ponto de acesso: negado e registrado com o cartão
		eventos.clear();
		Assert.assertEquals(AcaoAcesso.Acao.NEGADO, controller.decidirAcesso(c, "H9", hora(12, 0), disp, 3, 0, 0, 0xFF, null, null, false).getAcao());
		Assert.assertTrue(eventos.stream().anyMatch(e -> e instanceof LogAcessoSimplificado && c.equals(((LogAcessoSimplificado) e).getCartao())
				&& ((LogAcessoSimplificado) e).getTipoEvento() == TipoEventoAcesso.NEGADO_PONTO_INATIVO));

		Usuario inativo = usuario(new Usuario(), "90012", todos);
		// Deactivated after saving, so the stored user is inactive.
		new UsuarioDAO<Usuario>().desativarUsuario(inativo.getId());
		Assert.assertEquals("NEGADO NEGADO_USUARIO_INATIVO", decidir(inativo.getCodigocartao(), 12, 0));

		Visitante v = new Visitante();
		v.setDataexpiracao(new Date(System.currentTimeMillis() - 3600000));
		v = usuario(v, "90013", todos);
		Assert.assertEquals("NEGADO NEGADO_USUARIO_EXPIRADO", decidir(v.getCodigocartao(), 12, 0));
		// The expired-visitor decision must also leave the stored visitor inactive.
		Assert.assertFalse(new VisitanteDAO().localizarPorId(v.getId()).isAtivo());

		Usuario semVaga = new Usuario();
		semVaga.setNumerovagas(1);
		// One place with none currently free means the places are exhausted.
		semVaga.setNumerovagasatual(0);
		semVaga = usuario(semVaga, "90014", todos);
		Assert.assertEquals("NEGADO NEGADO_VAGAS_ESGOTADAS", decidir(semVaga.getCodigocartao(), 12, 0));

		Usuario panico = new Usuario();
		panico.setPanico(true);
		panico = usuario(panico, "90015", todos);
		// A panic user is still let in, and the decision posts a PANICO MonitoringEvent carrying
		// the user id and stores a panic alert whose text ends with the user's name.
		Assert.assertEquals("PERMITIDO ENTRADA", decidir(panico.getCodigocartao(), 12, 0));
		Long id = panico.getId();
		Assert.assertTrue(eventos.stream().anyMatch(e -> e instanceof MonitoringEvent && ((MonitoringEvent) e).getEvent().name().equals("PANICO") && id.equals(((MonitoringEvent) e).getData())));
		Assert.assertTrue(new LogAlertaDAO().listar().dados.stream().anyMatch(a -> a.getTipo() == TipoEventoAlerta.PANICO && a.getObs().endsWith("H9 90015")));
	}

	@Test
	public void passagemManualAtualizaAntipassbackEPresenca() throws Exception {
		Usuario u = usuario(new Usuario(), "90021", horario);
		UsuarioSistema operador = new UsuarioSistema();
		operador.setNome("Operador H9");
		AntipassbackStatusDAO status = new AntipassbackStatusDAO();
		PresencaController presenca = new PresencaController();
		UsuarioValidacaoDTO dto = new UsuarioDAO<Usuario>().buscarValidacaoPorCartao(u.getCodigocartao(), true);

		// An entry sets the rule status to 1 and creates a presence record; the exit below resets
		// the status to 0 and removes the presence.
		controller.registrarManual(dto, entrada, operador, 2, new Date());
		Assert.assertEquals(1, (int) status.findByUsuarioAndRegra(u.getId(), regra.getId()).getStatus());
		Assert.assertNotNull(presenca.localizarPorUsuario(u));

		Assert.assertEquals(TipoEventoAcesso.SAIDA_MANUAL, controller.registrarManual(dto, saida, operador, 2, new Date()).getTipoEvento());
		Assert.assertEquals(0, (int) status.findByUsuarioAndRegra(u.getId(), regra.getId()).getStatus());
		Assert.assertNull(presenca.localizarPorUsuario(u));
		// Waits for both manual passages to reach the access log.
		aguardar(() -> registros(u.getCodigocartao()) == 2);
	}

	@Test
	public void passagemFeitaOcupaVagaExtraDoGrupoPai() {
		GrupoVagasDAO dao = new GrupoVagasDAO();
		GrupoVagas pai = new GrupoVagas();
		pai.setNome("H9 pai");
		pai.setPossuiVagaExtra(true);
		// The parent has one extra place, currently free; the child group below has one regular
		// place and points to this parent.
		pai.setNumerovagasextras(1);
		pai.setNumerovagasextrasatual(1);
		pai = dao.novo(pai);
		GrupoVagas grupo = new GrupoVagas();
		grupo.setNome("H9 cheio");
		grupo.setNumerovagas(1);
		grupo.setGrupopai(pai);
		grupo = dao.novo(grupo);
		Usuario u = new Usuario();
		u.setGrupovagas(grupo);
		// The user may exceed the group's places and has no profile.
		u.setPermiteExcederVagas(true);
		u = usuario(u, "90031", null);

		// status 0x1000 with extended 1: an entry already made, reported by the controller with 3 places
		Assert.assertEquals(AcaoAcesso.Acao.IGNORAR, controller.decidirAcesso(u.getCodigocartao(), "H9", new Date(), disp, 0, 0x1000, 1, 3, null, null, false).getAcao());
		// The reported entry takes the parent's free extra place, lowering it from 1 to 0.
		Assert.assertEquals(0, (int) dao.localizarPorId(pai.getId()).getNumerovagasextrasatual());
		// the same report for an unknown card
		Assert.assertEquals(AcaoAcesso.Acao.IGNORAR, controller.decidirAcesso("90039", "H9", new Date(), disp, 0, 0x1000, 1, 3, null, null, false).getAcao());
	}
}
