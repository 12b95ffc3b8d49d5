/*
 * Prepares the database and starts the access-control services when the web application is
 * deployed, and stops them when it is undeployed. On start, contextInitialized records version and
 * start time as system properties, makes PostgreSQL integer-to-boolean casts implicit, and applies
 * repeatable schema and data corrections. It then seeds default records that are missing, saves
 * default configuration entries, and rebuilds the Hibernate Search index when needed. Only after
 * that does it start the singleton controllers and the two schedulers. The seeding steps check
 * before inserting, so they can run on every start; contextDestroyed stops schedulers and
 * controllers, calls EntityManagerHelper.encerrarConexoes and shuts down the Ehcache manager.
 */
package renvivik.controleacesso.servlet;

import renvivik.controleacesso.dao.AntipassbackDAO;
import renvivik.controleacesso.dao.TabelaHorarioDAO;
import renvivik.controleacesso.dao.UsuarioEspecialDAO;
import renvivik.controleacesso.dao.UsuarioSistemaDAO;
import renvivik.controleacesso.dao.estacionamento.CidadeIBGEDAO;
import renvivik.controleacesso.dao.estacionamento.CidadeRPSDAO;
import renvivik.controleacesso.dao.estacionamento.ConfiguracoesEstacionamentoDAO;
import renvivik.controleacesso.dao.estacionamento.ConfiguracoesFiscaisDAO;
import renvivik.controleacesso.dao.estacionamento.CorVeiculoDAO;
import renvivik.controleacesso.dao.estacionamento.FormaPagamentoDAO;
import renvivik.controleacesso.dao.estacionamento.MarcaVeiculoDAO;
import renvivik.controleacesso.dao.estacionamento.PoliticaDisponivelDAO;
import renvivik.controleacesso.dao.estacionamento.RegraDesempateDAO;
import renvivik.controleacesso.dao.estacionamento.SeloDAO;
import renvivik.controleacesso.dao.ConfiguracaoDAO;
import renvivik.controleacesso.dao.OperadorGrupoDAO;
import renvivik.controleacesso.dao.PerfilAcessoDAO;
import renvivik.controleacesso.dao.estacionamento.TransacaoCaixaDAO;
import renvivik.controleacesso.dto.SeloUtilizadoDTO;
import renvivik.controleacesso.catalog.CityCatalog;
import renvivik.controleacesso.catalog.PaymentMethodCatalog;
import renvivik.controleacesso.catalog.VehicleBrandCatalog;
import renvivik.controleacesso.catalog.VehicleColorCatalog;
import renvivik.controleacesso.helpers.EntityManagerHelper;
import renvivik.controleacesso.helpers.AppVersionHelper;
import renvivik.controleacesso.jpa.ExecuteSqlScript;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.alerta.StayAlertScheduler;
import renvivik.controleacesso.tasks.TaskScheduler;
import renvivik.controleacesso.model.Antipassback;
import renvivik.controleacesso.model.Configuracao;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.TabelaHorario;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.UsuarioEspecial;
import renvivik.controleacesso.model.estacionamento.CidadeRPS;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesEstacionamento;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesFiscais;
import renvivik.controleacesso.model.estacionamento.CorVeiculo;
import renvivik.controleacesso.model.estacionamento.FormaPagamento;
import renvivik.controleacesso.model.estacionamento.MarcaVeiculo;
import renvivik.controleacesso.model.estacionamento.PoliticaDisponivel;
import renvivik.controleacesso.model.estacionamento.RegraDesempateDisponivel;
import renvivik.controleacesso.model.permissoes.OperadorGrupo;
import renvivik.controleacesso.model.permissoes.OperadorGrupoPermissao;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.monitoring.MonitoringController;
import renvivik.controleacesso.server.LogAcessoListener;
import renvivik.controleacesso.servico.AccessControlService;
import renvivik.controleacesso.discovery.DeviceDiscoveryController;
import renvivik.controleacesso.server.AccessControlServer;
import renvivik.controleacesso.server.AntipassbackController;
import renvivik.controleacesso.server.LogAcessoController;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.sf.ehcache.CacheManager;

import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.hibernate.CacheMode;
import org.hibernate.search.jpa.FullTextEntityManager;
import org.hibernate.search.jpa.FullTextQuery;
import org.hibernate.search.jpa.Search;

/**
 * Registered as a ServletContextListener, so the container calls contextInitialized once before
 * the application serves requests and contextDestroyed once when it is shut down.
 */
public class LifeCicleManagerServlet implements ServletContextListener {

	/**
	 * DAOs are created together with the listener instance and reused by every startup step that
	 * needs them.
	 */
	private UsuarioSistemaDAO usuarioSistemaDAO = new UsuarioSistemaDAO();
	private OperadorGrupoDAO operadorGrupoDAO = new OperadorGrupoDAO();
	private UsuarioEspecialDAO usuarioEspecialDAO = new UsuarioEspecialDAO();
	private TabelaHorarioDAO tabelaHorarioDAO = new TabelaHorarioDAO();
	private PoliticaDisponivelDAO politicaDisponivelDAO = new PoliticaDisponivelDAO();
	private RegraDesempateDAO regraDesempateDAO = new RegraDesempateDAO();
	private PerfilAcessoDAO perfilAcessoDAO = new PerfilAcessoDAO();
	private AntipassbackDAO antipassbackDAO = new AntipassbackDAO();
	private ConfiguracaoDAO configuracaoDAO = new ConfiguracaoDAO();
	private TransacaoCaixaDAO transacaoCaixaDAO = new TransacaoCaixaDAO();
	private SeloDAO seloDAO = new SeloDAO();
	private Logger logger = Logger.getLogger(LifeCicleManagerServlet.class.getName());
	/**
	 * Started at the end of contextInitialized and stopped first in contextDestroyed.
	 */
	private StayAlertScheduler alertaUsuarioExpiradoScheduler = new StayAlertScheduler();
	/**
	 * Started just before the alert scheduler and stopped right after it.
	 */
	private TaskScheduler databaseSchedulerService = new TaskScheduler();

	public void ajustesNoBanco() {

		EntityManager em = EntityManagerHelper.getEntityManager();
		try {
			em.getTransaction().begin();
			// In PostgreSQL's pg_cast catalog, castcontext 'i' marks a cast as implicit, so every
			// cast from an int* type to a bool* type is applied without an explicit CAST. This
			// runs before ajustesDeCompatibilidade, whose statements compare deletado with both 1
			// and true and compare a regex match result with 0.
			em.createNativeQuery(
					"UPDATE pg_cast SET castcontext = 'i' WHERE oid IN (SELECT c.oid FROM pg_cast c inner join pg_type src ON src.oid = c.castsource inner join pg_type tgt ON tgt.oid = c.casttarget WHERE src.typname LIKE 'int%' AND tgt.typname LIKE 'bool%' );")
					.executeUpdate();

			em.getTransaction().commit();
		} catch (Exception e) {
			// The rollback undoes the catalog update, and the exception is only logged, not
			// rethrown, so contextInitialized carries on with the next step.
			em.getTransaction().rollback();
			logger.log(Level.SEVERE, "Falha ao ajustar pg_cast", e);
		}
	}

	/**
	 * Runs on every start, so each statement must be repeatable: IS NULL filters, IF EXISTS, and
	 * type or constraint changes that may already be in place. All statements share one
	 * transaction. If any of them fails, the earlier ones are undone as well, and the failure is
	 * logged.
	 */
	public void ajustesDeCompatibilidade() {

		EntityManager em = EntityManagerHelper.getEntityManager();
		try {

			// Every statement below runs inside this single transaction, up to the commit.
			em.getTransaction().begin();
			em.createNativeQuery("UPDATE estacionamento_sessao_caixa SET versao = 0 WHERE versao IS NULL")
					.executeUpdate();
			em.createNativeQuery(
					"UPDATE estacionamento_sessao_caixa SET ultimaatualizacao = current_timestamp WHERE ultimaatualizacao IS NULL")
					.executeUpdate();
			// Dropping NOT NULL from a column that is already nullable does not fail in
			// PostgreSQL, so this is safe to repeat.
			em.createNativeQuery("ALTER TABLE perfis_acesso ALTER COLUMN tipoVeiculo DROP NOT NULL").executeUpdate();
			// The ~ match binds tighter than =, so the test is (match result) = 0, with 0 read as
			// false through the implicit cast. Because the pattern is unanchored, it matches any
			// code with at least one digit. A card code "ABC" has no digit and is flagged deleted,
			// while "A1B" is kept. Only rows of tipo 'U' that are not yet deleted are touched.
			em.createNativeQuery(
					"UPDATE usuarios SET deletado = 1 WHERE codigocartao ~'[0-9]+' = 0 and tipo = 'U' and deletado = 0")
					.executeUpdate();
			em.createNativeQuery("ALTER TABLE perfis_acesso DROP COLUMN IF EXISTS visitant;").executeUpdate();
			// Changing the column to varchar(64) again on a later start, when it already has that
			// type, does not raise an error.
			em.createNativeQuery("ALTER TABLE licenca ALTER COLUMN serial TYPE varchar(64);").executeUpdate();

			em.createNativeQuery("ALTER TABLE usuario_aviso DROP COLUMN IF EXISTS id_usuario;").executeUpdate();
			em.createNativeQuery("UPDATE usuario_aviso SET datacadastro = current_timestamp WHERE datacadastro IS NULL")
					.executeUpdate();
			em.createNativeQuery("UPDATE usuario_aviso SET versao = 0 WHERE versao IS NULL").executeUpdate();
			em.createNativeQuery(
					"UPDATE usuario_aviso SET ultimaatualizacao = current_timestamp WHERE ultimaatualizacao IS NULL")
					.executeUpdate();

			/* Remove os perfis de usuários deletados */
			em.createNativeQuery(
					"DELETE FROM usuario_perfil_acesso WHERE id_usuario IN(SELECT id FROM usuarios WHERE deletado=true)")
					.executeUpdate();

			em.getTransaction().commit();
		} catch (Exception e) {
			em.getTransaction().rollback();
			logger.log(Level.SEVERE, "Falha nos ajustes de compatibilidade do banco", e);
		}
	}

	public void configuraVersao() {
		String version = AppVersionHelper.getVersion();
		System.setProperty("CA_VERSION", version);
		// Start time is stored as milliseconds since the epoch, written as a decimal string.
		System.setProperty("CA_START_TIME", new Date().getTime() + "");
	}

	public void cargaInicial() {
		// The administrators group is expected at id 1. When it is missing, a new group is built
		// with a single permission entry, Permissao.TODAS, whose back-reference points to the
		// group before it is saved.
		OperadorGrupo grupoAdmin = operadorGrupoDAO.localizarPorId(1L);
		// Crio o grupo padrao admin caso esteja nulo
		if (grupoAdmin == null) {
			grupoAdmin = new OperadorGrupo();
			grupoAdmin.setNome("Administradores");

			OperadorGrupoPermissao ogp = new OperadorGrupoPermissao();
			ogp.setGrupo(grupoAdmin);
			ogp.setPermissao(Permissao.TODAS);
			grupoAdmin.getPermissoes().add(ogp);

			operadorGrupoDAO.novo(grupoAdmin);
		}

		// With no administrator at all, a default admin login is created in the group above.
		ResultadoConsulta<UsuarioSistema> admin = usuarioSistemaDAO.listarAdministradores();
		if (admin.count == 0) {
			UsuarioSistema u1 = new UsuarioSistema();
			u1.setNome("admin");
			u1.setPassword("admin");
			u1.setLogin("admin");
			u1.setAdmin(true);
			u1.setSenhaExpira(false);
			u1.setGrupo(grupoAdmin);

			usuarioSistemaDAO.createUser(u1);
		} else {
			// Only the first administrator returned is checked, and it is attached to the admin
			// group only when it has none.
			UsuarioSistema adm = admin.dados.get(0);
			if (adm.getGrupo() == null) {
				adm.setGrupo(grupoAdmin);
				adm.setPassword("");
				usuarioSistemaDAO.updateUser(adm);
			}
		}

		ResultadoConsulta<TabelaHorario> tabela = tabelaHorarioDAO.listar();
		// The all-time special table is created only when no time table exists at all, not when
		// one is merely missing.
		if (tabela.count == 0) {
			tabelaHorarioDAO.novo(TabelaHorario.criarTabelaEspecialTempoTodo());
		}

		// The special all-points profile is looked up through findSpecialProfile rather than by
		// id.
		PerfilAcesso perfilTodosPontos = perfilAcessoDAO.findSpecialProfile();
		if (perfilTodosPontos == null) {
			perfilTodosPontos = new PerfilAcesso();
			perfilTodosPontos.setAtivo(true);
			perfilTodosPontos.setCodigoPersonalizado(1L);
			perfilTodosPontos.setEspecialTodosPontos(true);
			perfilTodosPontos.setNome("Permite Todos os Pontos");
			perfilTodosPontos.setObs("Perfil especial que permite acesso a todos os pontos em qualquer hor\u00e1rio.\n"
					+ "Esse perfil n\u00e3o pode ter os pontos alterados.");
			perfilTodosPontos.setVisitante(false);

			perfilAcessoDAO.saveNew(perfilTodosPontos);
		}

		Antipassback antipassbackTodosPontos = antipassbackDAO.localizarEspecialTodosPontos();
		if (antipassbackTodosPontos == null) {
			antipassbackTodosPontos = new Antipassback();
			// Unlike the access profile, this special antipassback rule gets id 1 explicitly and
			// starts inactive.
			antipassbackTodosPontos.setId(1L);
			antipassbackTodosPontos.setNome("Todos os pontos");
			antipassbackTodosPontos.setAtivo(false);
			antipassbackTodosPontos.setEspecialTodosPontos(true);
			antipassbackTodosPontos.setObs("Regra de antipassback especial que possui todos os pontos do sistema.\n"
					+ "Essa regra n\u00e3o pode ter os pontos alterados.");

			antipassbackDAO.cadastrar(antipassbackTodosPontos);
		}

		// Card codes "1" and "2" are reserved for the two special users. Each is created only when
		// no user is found under its code. Only the second also sets tipo "E".
		Usuario botoeira = usuarioEspecialDAO.buscarPorCodigoCartao("1");
		if (botoeira != null) {
			logger.info("Usuario \"Botoeira\" j\u00e1 se encontra inicializado.");
		} else {
			UsuarioEspecial ue = new UsuarioEspecial();
			ue.setNome("Botoeira");
			ue.setCodigocartao("1");
			ue.setCodigocartaoexibicao("1");
			ue.setAtivo(true);
			ue.setSomenteleitura(true);
			ue.setSincronizar(true);
			ue.setAntipassback(false);
			ue.setDatacadastro(new Date());

			usuarioEspecialDAO.novo(ue);
		}

		Usuario abertoViaSoftware = usuarioEspecialDAO.buscarPorCodigoCartao("2");
		if (abertoViaSoftware != null) {
			logger.info("Usuario \"Aberto Via Software\" j\u00e1 se encontra inicializado.");
		} else {
			UsuarioEspecial ue = new UsuarioEspecial();
			ue.setNome("Aberto Via Software");
			ue.setCodigocartao("2");
			ue.setCodigocartaoexibicao("2");
			ue.setAtivo(true);
			ue.setSomenteleitura(true);
			ue.setSincronizar(true);
			ue.setAntipassback(false);
			ue.setDatacadastro(new Date());
			ue.setTipo("E");

			usuarioEspecialDAO.novo(ue);
		}

		ConfiguracoesEstacionamentoDAO configuracoesDAO = new ConfiguracoesEstacionamentoDAO();
		// Parking settings are kept as a single row with the fixed id 1.
		ConfiguracoesEstacionamento config = configuracoesDAO.localizarPorId(1L);
		if (config == null) {
			config = new ConfiguracoesEstacionamento();
			config.setId(1L);

			configuracoesDAO.novo(config);
		}

		ConfiguracoesFiscaisDAO configuracoesFiscaisDAO = new ConfiguracoesFiscaisDAO();
		// Fiscal settings are found through buscarConfiguracoes. A missing record is created with
		// id 1 and default tax values.
		ConfiguracoesFiscais configFiscal = configuracoesFiscaisDAO.buscarConfiguracoes();
		if (configFiscal == null) {
			configFiscal = new ConfiguracoesFiscais();
			configFiscal.setId(1L);
			configFiscal.setDescricaoServico("SERVI\u00c7O DE ESTACIONAMENTO DE VE\u00cdCULOS");
			configFiscal.setTipoTributacao(ConfiguracoesFiscais.TipoTributacao.TRIBUTAVEL_DENTRO_MUNICIPIO);
			configFiscal.setIncentivadorCultural(false);
			configFiscal.setExigibilidadeISS(ConfiguracoesFiscais.ExigibilidadeISS.EXIGIVEL);
			configFiscal.setNaturezaTributacao(ConfiguracoesFiscais.NaturezaTributacao.SIMPLES_NACIONAL);
			configFiscal.setRegimeEspecialTributacao(ConfiguracoesFiscais.RegimeEspecialTributacao.ME_EPP);
			configFiscal.setOptanteSimples(true);
			configFiscal.setCodigoLC116("11.01");
			configFiscal.setCNAE(5223100);

			configuracoesFiscaisDAO.novo(configFiscal);
		}

		MarcaVeiculoDAO marcaVeiculoDAO = new MarcaVeiculoDAO();
		List<MarcaVeiculo> marcaVeiculos = marcaVeiculoDAO.listar().dados;
		// Brands, payment methods and colours are seeded from their catalogs only when the table
		// is empty, either null or zero rows. If even one row exists, no catalog entries are
		// added.
		if (marcaVeiculos == null || marcaVeiculos.size() == 0) {
			marcaVeiculos = VehicleBrandCatalog.listBrands();
			for (MarcaVeiculo mv : marcaVeiculos) {
				marcaVeiculoDAO.novo(mv);
			}
		}

		FormaPagamentoDAO formaPagamentoDAO = new FormaPagamentoDAO();
		List<FormaPagamento> formasPagamento = formaPagamentoDAO.listar().dados;
		if (formasPagamento == null || formasPagamento.size() == 0) {
			formasPagamento = PaymentMethodCatalog.listPaymentMethods();
			for (FormaPagamento fp : formasPagamento) {
				formaPagamentoDAO.novo(fp);
			}
		}

		CorVeiculoDAO corVeiculoDAO = new CorVeiculoDAO();
		List<CorVeiculo> coresVeiculos = corVeiculoDAO.listar().dados;
		if (coresVeiculos == null || coresVeiculos.size() == 0) {
			coresVeiculos = VehicleColorCatalog.listColors();
			for (CorVeiculo cv : coresVeiculos) {
				corVeiculoDAO.novo(cv);
			}
		}

		ResultadoConsulta<PoliticaDisponivel> resultadoPolitica = politicaDisponivelDAO.listar();
		if (resultadoPolitica.count == 0) {
			PoliticaDisponivel pd = new PoliticaDisponivel();
			pd.setNome("Pol\u00edtica Padr\u00e3o");
			pd.setClasse("renvivik.controleacesso.estacionamento.politicas.PoliticaPadrao");
			pd.setConfigWindow("AccessControl.view.estacionamento.politica.padrao.Config");
			politicaDisponivelDAO.novo(pd);
		}

		ResultadoConsulta<RegraDesempateDisponivel> resultadoDesempate = regraDesempateDAO.listar();
		if (resultadoDesempate.count == 0) {
			RegraDesempateDisponivel rdd1 = new RegraDesempateDisponivel();
			rdd1.setNome("Na Entrada");
			rdd1.setClasse(
					"renvivik.controleacesso.estacionamento.regrasdesempate.PoliticaMomentoEntrada");

			RegraDesempateDisponivel rdd2 = new RegraDesempateDisponivel();
			rdd2.setNome("Na Sa\u00edda");
			rdd2.setClasse("renvivik.controleacesso.estacionamento.regrasdesempate.PoliticaMomentoSaida");

			regraDesempateDAO.novo(rdd1);
			regraDesempateDAO.novo(rdd2);
		}

		CidadeRPSDAO cidadeDAO = new CidadeRPSDAO();
		// Cities are checked one by one by id, so catalog entries not yet stored are inserted on a
		// later start while existing rows are left unchanged.
		List<CidadeRPS> cidades = CityCatalog.listCities();
		for (CidadeRPS c : cidades) {
			CidadeRPS c1 = cidadeDAO.localizarPorId(c.getId());
			if (c1 == null) {
				cidadeDAO.novo(c);
			}
		}

		CidadeIBGEDAO cidadeIBGEDAO = new CidadeIBGEDAO();

		// The IBGE municipality script runs only while the table count is zero. A failure is
		// logged and startup continues, so if the table is still empty the next start tries the
		// import again.
		if (cidadeIBGEDAO.contagem().longValue() == 0L) {
			File municipios = loadSqlFileFromResources("municipios.sql");
			try {
				ExecuteSqlScript.execute(municipios);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "N\u00e3o foi poss\u00edvel importar os munic\u00edpios IBGE");
			}
		}
	}

	private void ajustaTabelaDescontoSelo() {
		logger.info("Iniciando atualiza\u00e7\u00e3o de informa\u00e7\u00f5es de selos utilizados.");
		List<BigInteger> idsTransacoes = transacaoCaixaDAO.listarIdsComSelos();
		if (idsTransacoes != null && idsTransacoes.size() > 0) {
			logger.info("Atualizando " + idsTransacoes.size() + " transa\u00e7\u00f5es que possuem selos.");
			for (int i = 0; i < idsTransacoes.size(); i++) {
				List<SeloUtilizadoDTO> selos = seloDAO.listarUtilizadosPorTransacao(idsTransacoes.get(i).longValue());
				Collections.sort(selos, new Comparator() {
					public int compareByValorVenda(SeloUtilizadoDTO s1, SeloUtilizadoDTO s2) {
						return s1.getValorVenda().compareTo(s2.getValorVenda());
					}

					@Override
					public int compare(Object x0, Object x1) {
						return compareByValorVenda((SeloUtilizadoDTO)x0, (SeloUtilizadoDTO)x1);
					}
				});

				/* Apenas desclassifica todos os seulos se houver mais de 1 */
				if (selos.size() > 1) {
					for (SeloUtilizadoDTO s : selos) {
						seloDAO.atualizarUtilizado(s.getValorSelo(), false);
					}
				}

				seloDAO.atualizarUtilizado(selos.get(0).getValorSelo(), true);
				logger.info(i + " transa\u00e7\u00f5es atualizadas.");
			}
		}
		logger.info("Atualiza\u00e7\u00e3o de transa\u00e7\u00f5es que possuem selos finalizada.");
	}

	private void inicializarConfiguracao() {
		// Each default is given as key, type name and value as a string. All of them are passed to
		// configuracaoDAO.salvar on every start.
		List<Configuracao> configuracoesPadrao = Arrays.asList(
				new Configuracao("ALERTA_SONORO_PANICO", "boolean", "true"),
				new Configuracao("PREFIXAR_SENHA", "boolean", "true"),
				new Configuracao("ATIVO_PERFIL_PRESTADOR_PADRAO", "boolean", "false"),
				new Configuracao("PERFIL_PRESTADOR_PADRAO", "Long", "0"),
				new Configuracao("ATIVO_HORARIO_ALERTA_PRESTADOR", "boolean", "false"),
				new Configuracao("TABELA_HORARIO_ALERTA_PRESTADOR", "Long", "0"),
				new Configuracao("MONITORACAO_CLIENTE", "int", "0"),
				new Configuracao("MONITORACAO_PORTA", "int", "5502"),
				new Configuracao("MONITORACAO_ENVIAR_EVENTOS", "boolean", "false"),
				new Configuracao("MONITORACAO_FORMATO", "string", "CONTACT_ID"),
				new Configuracao("TEXTO_TICKET_TOTEM", "string", "RENVIVIK CONDOMINIUM SYSTEM"));

		for (Configuracao c : configuracoesPadrao) {
			configuracaoDAO.salvar(c);
		}
	}

	private void inicializaIndex() {
		boolean indexar = false;

		// The path is relative to the process working directory, and mkdir creates only the last
		// directory. A missing directory forces a full index build.
		File luceneDir = new File("./../db/");
		if (!luceneDir.exists()) {
			luceneDir.mkdir();
			indexar = true;
		}

		String currentIndexVersion = AppVersionHelper.getIndexVersion();

		// A missing LUCENE_INDEX_VERSION key or a value different from
		// AppVersionHelper.getIndexVersion() forces a rebuild. The existe check comes first, so
		// localizarValor is only called when the key is present.
		if (!configuracaoDAO.existe("LUCENE_INDEX_VERSION")
				|| !configuracaoDAO.localizarValor("LUCENE_INDEX_VERSION").equals(currentIndexVersion)) {

			indexar = true;
		}

		try {
			EntityManager em = EntityManagerHelper.getEntityManager();
			FullTextEntityManager fullTextEntityManager = Search.getFullTextEntityManager(em);

			// The index is queried only when no other reason to rebuild was found, because &&
			// stops at !indexar.
			if (!indexar && !indicePossuiRegistros(fullTextEntityManager)) {
				indexar = true;
			}

			if (indexar) {
				try {
					// The Hibernate Search mass indexer rebuilds the index for all indexed
					// entities. It loads 25 objects per batch on one thread, optimizes at the end
					// and bypasses the second-level cache. startAndWait blocks startup until the
					// build finishes.
					fullTextEntityManager.createIndexer().batchSizeToLoadObjects(25).threadsToLoadObjects(1)
							.optimizeOnFinish(true).cacheMode(CacheMode.IGNORE).startAndWait();

					// The version is recorded only after a successful build, so a failed build
					// leaves the old value and is retried on the next start.
					configuracaoDAO.salvar("LUCENE_INDEX_VERSION", currentIndexVersion);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Falha ao criar o \u00edndice", e);
				}
			}
		} finally {
			// Runs on every path, including when the indexer fails, so the entity manager used
			// here is released before the services start.
			EntityManagerHelper.closeEntityManager();
		}
	}

	private boolean indicePossuiRegistros(FullTextEntityManager fullTextEntityManager) {
		// The empty default field does no harm here, because "*:*" names the field itself and
		// forms a match-all query.
		QueryParser parser = new QueryParser("", new BrazilianAnalyzer());
		try {
			Query luceneQuery = parser.parse("*:*");
			FullTextQuery query = fullTextEntityManager.createFullTextQuery(luceneQuery, Usuario.class);

			// execute search
			if (query.getResultSize() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			logger.log(Level.SEVERE, "Falha ao verificar registros no \u00edndice", e);
			// Returning false on a parse failure makes inicializaIndex rebuild the index.
			return false;
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		// Order matters. Casts are relaxed before the corrections that rely on them, corrections
		// run before seeding, and the index is built after the seed data exists. The controllers
		// and schedulers start only once the database is ready.
		this.configuraVersao();
		this.ajustesNoBanco();
		this.ajustesDeCompatibilidade();
		this.cargaInicial();
		this.inicializarConfiguracao();
		this.inicializaIndex();

		// Each controller is a singleton reached through getInstance and started in this fixed
		// order.
		AccessControlService.getInstance().applicationStartup();
		LogAcessoListener.getInstance().applicationStartup();
		DeviceDiscoveryController.getInstance().applicationStartup();
		AccessControlServer.getInstance().applicationStartup();
		AntipassbackController.getInstance().applicationStartup();
		LogAcessoController.getInstance().applicationStartup();
		MonitoringController.getInstance().applicationStartup();

		databaseSchedulerService.start();

		alertaUsuarioExpiradoScheduler.start();

		logger.info("Controle de acesso iniciado.");
	}

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		// The schedulers are stopped first so no scheduled work runs while the controllers shut
		// down. EntityManagerHelper.encerrarConexoes is called only after every controller has
		// stopped.
		alertaUsuarioExpiradoScheduler.stop();
		databaseSchedulerService.stop();
		MonitoringController.getInstance().applicationShutdown();
		AccessControlServer.getInstance().applicationShutdown();
		DeviceDiscoveryController.getInstance().applicationShutdown();
		LogAcessoListener.getInstance().applicationShutdown();
		AntipassbackController.getInstance().applicationShutdown();
		LogAcessoController.getInstance().applicationShutdown();
		AccessControlService.getInstance().applicationShutdown();
		EntityManagerHelper.encerrarConexoes();

		// CacheManager
		stopCacheService();

		logger.info("Controle de acesso finalizado.");
	}

	private void stopCacheService() {
		try {
			logger.info("Finalizando CacheService");
			// Ehcache's CacheManager.getInstance returns the shared singleton. Any exception from
			// it or from shutdown is logged as a warning, so the final log line is still written.
			CacheManager cacheMgr = CacheManager.getInstance();
			cacheMgr.shutdown();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Falha ao desligar o cache.", e);
		}
	}

	private File loadSqlFileFromResources(String fileName) {

		ClassLoader classLoader = getClass().getClassLoader();

		// The resource is resolved under sql/ by this class's class loader, and the path of the
		// returned URL is turned into a File.
		File file = new File(classLoader.getResource("sql/" + fileName).getFile());

		return file;
	}

}
