package renvivik.controleacesso.server;

import renvivik.controleacesso.dao.PresenceStateDAO;
import renvivik.controleacesso.dto.UsuarioValidacaoDTO;
import renvivik.controleacesso.helpers.EntityManagerHelper;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.EstadoPresenca;
import renvivik.controleacesso.model.EstadoPresencaSimplificado;
import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.UsuarioAvulso;
import renvivik.controleacesso.model.estacionamento.EstadoUsuarioAvulso;
import renvivik.controleacesso.model.estacionamento.Setor;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

/**
 * Presença no local (estado_presenca): quem entrou por um ponto que altera presença, ou pelo caixa
 * do estacionamento (avulso ou credenciado), e ainda não saiu. Um usuário tem no máximo uma
 * presença: uma nova entrada atualiza a que existe.
 */
public class PresencaController {

	private static final Logger logger = Logger.getLogger(PresencaController.class.getName());

	private PresenceStateDAO presenceStateDAO = new PresenceStateDAO();
	private BaseDAO<EstadoPresencaSimplificado> estadoPresencaSimplificadoDAO = new BaseDAO<EstadoPresencaSimplificado>(
			EstadoPresencaSimplificado.class);

	/**
	 * Entrada do usuário pelo ponto, agora. Sem usuário (cartão desconhecido) nada muda.
	 */
	public void registrarEntrada(UsuarioValidacaoDTO usuario, PontoAcesso ponto) {
		if (usuario == null) {
			return;
		}
		registrar(usuario.getId(), null, ponto, new Date());
	}

	/**
	 * Saída do usuário: a sua presença é apagada.
	 */
	public void registrarSaida(UsuarioValidacaoDTO usuario) {
		if (usuario == null) {
			return;
		}
		apagar("delete from EstadoPresencaSimplificado ep where ep.idUsuario = :id", usuario.getId());
	}

	/**
	 * Saída do avulso (ticket pago ou retirado): a sua presença é apagada.
	 */
	public void registrarSaida(UsuarioAvulso usuarioAvulso) {
		apagar("delete from EstadoPresencaSimplificado ep where ep.idUsuarioAvulso = :id", usuarioAvulso.getId());
	}

	/**
	 * Entrada de um avulso já gravado, pelo seu ponto e no seu horário de entrada.
	 */
	public void registrarEntradaAvulso(UsuarioAvulso usuarioAvulso) {
		registrar(null, usuarioAvulso.getId(), usuarioAvulso.getPontoAcesso(), usuarioAvulso.getEntrada());
	}

	/**
	 * Entrada de um credenciado com o ticket avulso já gravado: a presença leva os dois.
	 */
	public void registrarEntradaCredenciado(Usuario usuario, UsuarioAvulso usuarioAvulso) {
		registrar(usuario.getId(), usuarioAvulso.getId(), usuarioAvulso.getPontoAcesso(), usuarioAvulso.getEntrada());
	}

	public List<EstadoPresenca> listar() {
		return presenceStateDAO.listar().dados;
	}

	/**
	 * Apaga a presença e devolve o que foi apagado, ou null quando o id não existe.
	 */
	public EstadoPresenca removerPorId(Long id) {
		EstadoPresenca estadoPresenca = presenceStateDAO.localizarPorId(id);
		if (estadoPresenca != null) {
			presenceStateDAO.delete(id);
		}
		return estadoPresenca;
	}

	/**
	 * Presença do usuário, ou null quando ele não está no local.
	 */
	public EstadoPresenca localizarPorUsuario(Usuario usuario) {
		EntityManager em = EntityManagerHelper.getEntityManager();
		try {
			Query q = em.createQuery("select ep from EstadoPresenca ep where ep.usuario.id = :id");
			q.setParameter("id", usuario.getId());
			List<EstadoPresenca> lista = q.getResultList();
			return lista.isEmpty() ? null : lista.get(0);
		} finally {
			EntityManagerHelper.closeEntityManager();
		}
	}

	/**
	 * Presenças de usuários cadastrados, da mais antiga à mais nova, com o total para a paginação.
	 * Cada filtro nulo é ignorado: setor do ponto de entrada, perfil do usuário, grupo de vagas do
	 * usuário; somenteVisitantes deixa só visitantes (e prestadores de serviço).
	 */
	public ResultadoConsulta<EstadoPresenca> consultarUsuarios(Setor setor, PerfilAcesso perfil, GrupoVagas grupo,
			Boolean somenteVisitantes, Integer start, Integer limit) {
		StringBuilder where = new StringBuilder(" from EstadoPresenca ep join ep.usuario u where 1 = 1");
		Map<String, Object> parametros = new HashMap<String, Object>();
		if (setor != null) {
			where.append(" and ep.pontoEntrada.setor = :setor");
			parametros.put("setor", setor);
		}
		if (perfil != null) {
			where.append(" and :perfil member of u.perfis");
			parametros.put("perfil", perfil);
		}
		if (grupo != null) {
			where.append(" and u.grupovagas = :grupo");
			parametros.put("grupo", grupo);
		}
		if (somenteVisitantes != null && somenteVisitantes) {
			where.append(" and u.id in (select v.id from Visitante v)");
		}
		return consultar(where.toString(), parametros, start, limit);
	}

	/**
	 * Presenças sem usuário cadastrado (avulsos), da mais antiga à mais nova, com o total para a
	 * paginação. setor nulo é ignorado. AGUARDANDO deixa os avulsos com a validade já vencida
	 * (aguardando pagamento), LIBERADOS os com validade por vencer (pagos ou na tolerância), TODOS
	 * não filtra.
	 */
	public ResultadoConsulta<EstadoPresenca> consultarAvulsos(Setor setor, EstadoUsuarioAvulso estado, Integer start,
			Integer limit) {
		StringBuilder where = new StringBuilder(" from EstadoPresenca ep left join ep.usuarioAvulso ua where ep.usuario is null");
		Map<String, Object> parametros = new HashMap<String, Object>();
		if (setor != null) {
			where.append(" and ep.pontoEntrada.setor = :setor");
			parametros.put("setor", setor);
		}
		if (estado == EstadoUsuarioAvulso.AGUARDANDO) {
			where.append(" and ua.validade <= :agora");
			parametros.put("agora", new Date());
		} else if (estado == EstadoUsuarioAvulso.LIBERADOS) {
			where.append(" and ua.validade > :agora");
			parametros.put("agora", new Date());
		}
		return consultar(where.toString(), parametros, start, limit);
	}

	/**
	 * Uma página de "select ep" sobre from/where e o total de "select count(ep)" sobre o mesmo.
	 */
	private ResultadoConsulta<EstadoPresenca> consultar(String fromWhere, Map<String, Object> parametros, Integer start,
			Integer limit) {
		EntityManager em = EntityManagerHelper.getEntityManager();
		try {
			Query q = em.createQuery("select ep" + fromWhere + " order by ep.horarioEntrada");
			Query qCount = em.createQuery("select count(ep)" + fromWhere);
			for (Map.Entry<String, Object> p : parametros.entrySet()) {
				q.setParameter(p.getKey(), p.getValue());
				qCount.setParameter(p.getKey(), p.getValue());
			}
			ResultadoConsulta<EstadoPresenca> resultado = new ResultadoConsulta<EstadoPresenca>();
			resultado.dados = q.setFirstResult(start).setMaxResults(limit).getResultList();
			resultado.count = (Long) qCount.getSingleResult();
			return resultado;
		} finally {
			EntityManagerHelper.closeEntityManager();
		}
	}

	/**
	 * Grava a presença do usuário (a que ele já tem, ou uma nova) ou, sem usuário, uma nova do
	 * avulso. Uma entrada sem avulso mantém o avulso da presença que já existe.
	 */
	private void registrar(Long idUsuario, Long idUsuarioAvulso, PontoAcesso ponto, Date horario) {
		EstadoPresencaSimplificado estadoPresenca = null;
		if (idUsuario != null) {
			estadoPresenca = localizarPorIdUsuario(idUsuario);
		}
		if (estadoPresenca == null) {
			estadoPresenca = new EstadoPresencaSimplificado();
			estadoPresenca.setIdUsuario(idUsuario);
		}
		if (idUsuarioAvulso != null) {
			estadoPresenca.setIdUsuarioAvulso(idUsuarioAvulso);
		}
		estadoPresenca.setIdPontoEntrada(ponto == null ? null : ponto.getId());
		estadoPresenca.setHorarioEntrada(horario);
		if (estadoPresenca.getId() == null) {
			estadoPresencaSimplificadoDAO.novo(estadoPresenca);
		} else {
			estadoPresencaSimplificadoDAO.update(estadoPresenca);
		}
	}

	private EstadoPresencaSimplificado localizarPorIdUsuario(Long idUsuario) {
		EntityManager em = EntityManagerHelper.getEntityManager();
		try {
			Query q = em.createQuery("select ep from EstadoPresencaSimplificado ep where ep.idUsuario = :id");
			q.setParameter("id", idUsuario);
			List<EstadoPresencaSimplificado> lista = q.getResultList();
			return lista.isEmpty() ? null : lista.get(0);
		} finally {
			EntityManagerHelper.closeEntityManager();
		}
	}

	private void apagar(String delete, Long id) {
		EntityManager em = EntityManagerHelper.getEntityManager();
		EntityTransaction transaction = em.getTransaction();
		try {
			transaction.begin();
			Query q = em.createQuery(delete);
			q.setParameter("id", id);
			q.executeUpdate();
			transaction.commit();
		} catch (Exception e) {
			transaction.rollback();
			logger.log(Level.SEVERE, "Falha ao apagar a presença " + id, e);
		} finally {
			EntityManagerHelper.closeEntityManager();
		}
	}
}
