package renvivik.controleacesso.server;

import renvivik.controleacesso.api.AcaoAcesso;
import renvivik.controleacesso.dao.AntipassbackStatusDAO;
import renvivik.controleacesso.dao.GrupoVagasDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.dto.UsuarioValidacaoDTO;
import renvivik.controleacesso.model.Antipassback;
import renvivik.controleacesso.model.AntipassbackEntrada;
import renvivik.controleacesso.model.AntipassbackSaida;
import renvivik.controleacesso.model.AntipassbackStatus;
import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.model.LogAcessoSimplificado;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.PerfilAntipassback;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.TipoEventoAcesso;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.condominio.TipoVeiculo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Singleton que aplica as regras de antipassback e as vagas dos grupos de vagas.
 *
 * Uma regra vale para o usuário quando está ativa e ligada a um dos seus perfis ativos. Cada regra
 * guarda o estado do usuário em antipassback_status: 1 dentro, 0 fora, 2 indefinido (sem linha
 * também é indefinido). Entrar por um ponto de entrada da regra põe o usuário dentro e sair por um
 * ponto de saída põe fora; uma segunda entrada sem saída (ou saída sem entrada) é recusada. Um
 * ponto que é entrada e saída da mesma regra (passagem nos dois sentidos) não recusa: o estado só
 * escolhe o sentido liberado. Na regra especial de todos os pontos, o tipo do ponto decide: 0
 * entrada, 1 saída, 2 os dois.
 *
 * O sentido gravado em AcaoAcesso segue Direction: 0 qualquer, 1 entrada, 2 saída.
 */
public class AntipassbackController {

	private static final int FORA = 0;
	private static final int DENTRO = 1;
	private static final int INDEFINIDO = 2;

	private static final Logger logger = Logger.getLogger(AntipassbackController.class.getName());

	private AntipassbackStatusDAO antipassbackStatusDAO = new AntipassbackStatusDAO();
	private UsuarioDAO<Usuario> usuarioDAO = new UsuarioDAO<Usuario>();
	private GrupoVagasDAO grupoVagasDAO = new GrupoVagasDAO();

	private static AntipassbackController instance = new AntipassbackController();

	private AntipassbackController() {
	}

	public static AntipassbackController getInstance() {
		return instance;
	}

	public void applicationStartup() {
		logger.info("Iniciando AntipassbackController");
	}

	public void applicationShutdown() {
		logger.info("Finalizando AntipassbackController");
	}

	/**
	 * Bloqueio de antipassback: verdadeiro quando uma regra do usuário recusa a passagem pelo ponto
	 * (entrada com o usuário dentro, saída com o usuário fora). A recusa é registrada como acesso
	 * negado (NEGADO_ANTIPASSBACK) pelo logAcessoController. Usuários master não são bloqueados.
	 */
	public boolean verificarBloqueio(String cardid, UsuarioValidacaoDTO u, PontoAcesso p, Date datahora,
			LogAcessoController logAcessoController) {
		if (u == null || u.getMaster()) {
			return false;
		}
		for (Antipassback regra : listarRegras(u, p)) {
			if (recusa(regra, p, localizarStatus(u, regra))) {
				LogAcessoSimplificado la = new LogAcessoSimplificado();
				la.setUsuario(u);
				la.setCartao(cardid);
				la.setPontoAcesso(p);
				la.setDatahora(datahora);
				la.setTipoacesso(p.getTipo());
				la.setAcao(0);
				la.setTipoEvento(TipoEventoAcesso.NEGADO_ANTIPASSBACK);
				la.setObs("Antipassback: " + regra.getNome());
				logAcessoController.registrarLog(la);
				return true;
			}
		}
		return false;
	}

	/**
	 * Só consulta: escreve em acao o sentido que o estado permite no ponto (dentro: 2 saída; fora:
	 * 1 entrada; sem estado: 0 qualquer). Vale a primeira regra do ponto com estado definido.
	 */
	public void carregarStatus(UsuarioValidacaoDTO u, PontoAcesso p, AcaoAcesso acao) {
		acao.setDirecao(0);
		for (Antipassback regra : listarRegras(u, p)) {
			Integer status = localizarStatus(u, regra);
			if (status != null && status == DENTRO) {
				acao.setDirecao(2);
				return;
			} else if (status != null && status == FORA) {
				acao.setDirecao(1);
				return;
			}
		}
	}

	/**
	 * Falso quando uma regra do usuário recusa a passagem pelo ponto. Senão escreve em acao o
	 * sentido da passagem e, com commit, grava o novo estado em cada regra: dentro após uma entrada,
	 * fora após uma saída (num ponto dos dois sentidos, o sentido vem do estado anterior; sem ele o
	 * estado fica como está).
	 */
	public boolean verificarAntipassback(UsuarioValidacaoDTO u, PontoAcesso p, AcaoAcesso acao, boolean commit) {
		List<Antipassback> regras = new ArrayList<Antipassback>();
		List<Integer> novosStatus = new ArrayList<Integer>();
		for (Antipassback regra : listarRegras(u, p)) {
			Integer status = localizarStatus(u, regra);
			if (recusa(regra, p, status)) {
				return false;
			}
			int direcao = calcularDirecao(regra, p, status);
			if (direcao != 0) {
				acao.setDirecao(direcao);
				regras.add(regra);
				novosStatus.add(direcao == 1 ? DENTRO : FORA);
			}
		}
		if (commit) {
			for (int i = 0; i < regras.size(); i++) {
				gravarStatus(u, regras.get(i), novosStatus.get(i));
			}
		}
		return true;
	}

	/**
	 * Grava a passagem já feita pelo ponto em cada regra do usuário que tem o ponto. status 1 é
	 * entrada (dentro), 0 saída (fora); 2 é sentido desconhecido, e então vale o papel do ponto na
	 * regra (só entrada: dentro; só saída: fora; os dois: indefinido). Sem usuário nada muda.
	 */
	public void atualizarStatus(UsuarioValidacaoDTO u, PontoAcesso p, int status) {
		if (u == null) {
			return;
		}
		for (Antipassback regra : listarRegras(u, p)) {
			int novoStatus = status;
			if (status != DENTRO && status != FORA) {
				boolean entrada = isEntrada(regra, p);
				boolean saida = isSaida(regra, p);
				novoStatus = entrada && !saida ? DENTRO : (saida && !entrada ? FORA : INDEFINIDO);
			}
			gravarStatus(u, regra, novoStatus);
		}
	}

	/**
	 * Verdadeiro quando a passagem não precisa de vaga ou o usuário tem uma. Só a entrada ocupa
	 * vaga: sentido 1, ou sentido 0 num ponto de entrada (tipo 0), num ponto que altera vagas. Vale
	 * a vaga própria do usuário; esgotada, o grupo de vagas e os seus pais, como em
	 * LogAcessoController.ajustarVagas: um grupo só contador não recusa. Sem vagas próprias nem
	 * grupo não há controle.
	 */
	public boolean verificarVagas(UsuarioValidacaoDTO u, PontoAcesso p, AcaoAcesso acao) {
		boolean entrada = acao.getDirecao() == 1 || (acao.getDirecao() == 0 && p.getTipo() == 0);
		if (!p.getAlteraVagas() || !entrada) {
			return true;
		}
		if (u.getNumerovagas() > 0 && u.getNumerovagasatual() != null && u.getNumerovagasatual() > 0) {
			return true;
		}
		if (u.getGrupovagas() == null) {
			return u.getNumerovagas() == 0;
		}
		boolean negado = false;
		GrupoVagas g = u.getGrupovagas();
		int tentativas = 0;
		while (g != null && tentativas++ < 32) {
			if (possuiVagaNoGrupo(u, g)) {
				return true;
			}
			if (!g.getApenasContador()) {
				negado = true;
			}
			g = g.getGrupopai();
		}
		return !negado;
	}

	/**
	 * Verdadeiro quando o grupo ainda tem vaga para o usuário: vaga comum livre, vaga extra livre
	 * para quem pode exceder, ou vaga de moto livre para moto num grupo que as tem. Só consulta;
	 * os pais não contam (quem chama sobe a cadeia).
	 */
	public boolean possuiVagaNoGrupo(UsuarioValidacaoDTO u, GrupoVagas g) {
		if (g.getPossuiVagasMotocicleta() && u.getTipoVeiculo() == TipoVeiculo.MOTOCICLETA) {
			return g.getNumeroVagasAtualMotocicletas() > 0;
		}
		return g.getNumerovagasatual() > 0 || (u.getPermiteExcederVagas() && g.getPossuiVagaExtra() && g.getNumerovagasextrasatual() > 0);
	}

	/**
	 * Ocupa no grupo a vaga que possuiVagaNoGrupo encontrou e grava o grupo; sem vaga nada muda.
	 */
	public void ocuparVagaNoGrupo(UsuarioValidacaoDTO u, GrupoVagas g) {
		if (g.decrementaVagasDisponiveis(u)) {
			grupoVagasDAO.update(g);
		}
	}

	/**
	 * Apaga os estados de antipassback do usuário em todas as regras (volta a indefinido).
	 */
	public void reset(Usuario usuario) {
		usuarioDAO.removerAntipassbackStatus(usuario.getId());
	}

	/**
	 * Apaga os estados de todos os usuários na regra.
	 */
	public void resetarRegra(Long id) {
		antipassbackStatusDAO.deleteByRegra(id);
	}

	/**
	 * Regras ativas dos perfis ativos do usuário que têm o ponto como entrada ou saída, sem
	 * repetição.
	 */
	private List<Antipassback> listarRegras(UsuarioValidacaoDTO u, PontoAcesso p) {
		Map<Long, Antipassback> regras = new LinkedHashMap<Long, Antipassback>();
		for (PerfilAcesso perfil : u.getPerfis()) {
			if (perfil.getAtivo()) {
				for (PerfilAntipassback item : perfil.getItensantipassback()) {
					Antipassback regra = item.getAntipassback();
					if (regra != null && regra.getAtivo() && (isEntrada(regra, p) || isSaida(regra, p))) {
						regras.put(regra.getId(), regra);
					}
				}
			}
		}
		return new ArrayList<Antipassback>(regras.values());
	}

	private boolean isEntrada(Antipassback regra, PontoAcesso p) {
		if (regra.getEspecialTodosPontos()) {
			return p.getTipo() != null && p.getTipo() != 1;
		}
		for (AntipassbackEntrada e : regra.getPontosEntradas()) {
			if (e.getPonto() != null && e.getPonto().getId().equals(p.getId())) {
				return true;
			}
		}
		return false;
	}

	private boolean isSaida(Antipassback regra, PontoAcesso p) {
		if (regra.getEspecialTodosPontos()) {
			return p.getTipo() != null && p.getTipo() != 0;
		}
		for (AntipassbackSaida s : regra.getPontosSaidas()) {
			if (s.getPonto() != null && s.getPonto().getId().equals(p.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Entrada por um ponto só de entrada com o usuário dentro, ou saída por um ponto só de saída
	 * com o usuário fora.
	 */
	private boolean recusa(Antipassback regra, PontoAcesso p, Integer status) {
		boolean entrada = isEntrada(regra, p);
		boolean saida = isSaida(regra, p);
		return (entrada && !saida && status != null && status == DENTRO)
				|| (saida && !entrada && status != null && status == FORA);
	}

	/**
	 * Sentido da passagem pelo ponto na regra: 1 entrada, 2 saída; num ponto dos dois sentidos o
	 * estado decide (dentro sai, fora entra) e sem estado é 0.
	 */
	private int calcularDirecao(Antipassback regra, PontoAcesso p, Integer status) {
		boolean entrada = isEntrada(regra, p);
		boolean saida = isSaida(regra, p);
		if (entrada && !saida) {
			return 1;
		} else if (saida && !entrada) {
			return 2;
		} else if (status != null && status == DENTRO) {
			return 2;
		} else if (status != null && status == FORA) {
			return 1;
		}
		return 0;
	}

	private Integer localizarStatus(UsuarioValidacaoDTO u, Antipassback regra) {
		AntipassbackStatus status = antipassbackStatusDAO.findByUsuarioAndRegra(u.getId(), regra.getId());
		return status == null ? null : status.getStatus();
	}

	private void gravarStatus(UsuarioValidacaoDTO u, Antipassback regra, int novoStatus) {
		AntipassbackStatus status = antipassbackStatusDAO.findByUsuarioAndRegra(u.getId(), regra.getId());
		if (status == null) {
			status = new AntipassbackStatus();
			status.setUsuario(usuarioDAO.localizarPorId(u.getId()));
			status.setAntipassback(regra);
			status.setStatus(novoStatus);
			antipassbackStatusDAO.novo(status);
		} else {
			status.setStatus(novoStatus);
			antipassbackStatusDAO.update(status);
		}
	}
}
