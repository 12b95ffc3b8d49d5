package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.JpaUtil;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.LogAcesso;
import renvivik.controleacesso.model.TipoEventoAcesso;
import renvivik.controleacesso.model.Usuario;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * Consultas sobre LogAcesso (tabela log_acessos), com usuário, ponto e operador carregados. Os
 * registros novos são gravados por LogAcessoSimplificadoDAO, na mesma tabela.
 */
public class LogAcessoDAO extends BaseDAO<LogAcesso> {

	public LogAcessoDAO() {
		super(LogAcesso.class);
	}

	/**
	 * Uma página dos acessos com datahora entre inicio e termino (inclusive), do mais novo ao mais
	 * antigo; count é o total do período.
	 */
	public ResultadoConsulta<LogAcesso> localizarPorPeriodo(final Date inicio, final Date termino, int start, int limit) {
		return localizar(inicio, termino, null, null, start, limit);
	}

	/**
	 * Como localizarPorPeriodo, com os filtros opcionais e combinados com AND: o período vale só
	 * com as duas datas; idsUsuarios restringe aos acessos desses usuários.
	 */
	public ResultadoConsulta<LogAcesso> localizar(final Date inicio, final Date termino, List<Long> idsUsuarios,
			TipoEventoAcesso tipoEventoAcesso, int start, int limit) {
		List<String> condicoes = new ArrayList<String>();
		Map<String, Object> parametros = new HashMap<String, Object>();
		if (inicio != null && termino != null) {
			condicoes.add("la.datahora between :inicio and :termino");
			parametros.put("inicio", inicio);
			parametros.put("termino", termino);
		}
		if (idsUsuarios != null) {
			condicoes.add("la.idUsuario in :usuarios");
			parametros.put("usuarios", idsUsuarios);
		}
		if (tipoEventoAcesso != null) {
			condicoes.add("la.tipoEvento = :tipoEvento");
			parametros.put("tipoEvento", tipoEventoAcesso);
		}
		String jpql = "select la from LogAcesso la";
		if (!condicoes.isEmpty()) {
			jpql += " where " + String.join(" and ", condicoes);
		}
		jpql += " order by la.datahora desc";

		final EntityManager em = getEntityManager();
		try {
			TypedQuery<LogAcesso> consulta = em.createQuery(jpql, LogAcesso.class);
			Query contagem = em.createQuery(JpaUtil.createCountQueryString(jpql));
			for (Map.Entry<String, Object> p : parametros.entrySet()) {
				consulta.setParameter(p.getKey(), p.getValue());
				contagem.setParameter(p.getKey(), p.getValue());
			}
			ResultadoConsulta<LogAcesso> resultado = new ResultadoConsulta<LogAcesso>();
			resultado.dados = consulta.setFirstResult(start).setMaxResults(limit).getResultList();
			resultado.count = (Long) contagem.getSingleResult();
			return resultado;
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Os num acessos mais recentes; count é o tamanho da lista.
	 */
	public ResultadoConsulta<LogAcesso> localizarUltimos(final int num) {
		final EntityManager em = getEntityManager();
		try {
			return comoResultado(em.createQuery("select la from LogAcesso la order by la.datahora desc", LogAcesso.class)
					.setMaxResults(num)
					.getResultList());
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Todos os acessos do período (inclusive) com essa ação e esse tipo de acesso, em ordem
	 * cronológica, sem paginação; count é o tamanho da lista.
	 */
	public ResultadoConsulta<LogAcesso> localizarAcessosPorPeriodo(final Date inicio, final Date termino, int acao, int tipoAcesso) {
		final EntityManager em = getEntityManager();
		try {
			return comoResultado(em.createQuery("select la from LogAcesso la "
					+ "where la.datahora between :inicio and :termino "
					+ "and la.acao = :acao and la.tipoacesso = :tipoacesso "
					+ "order by la.datahora asc", LogAcesso.class)
					.setParameter("inicio", inicio)
					.setParameter("termino", termino)
					.setParameter("acao", acao)
					.setParameter("tipoacesso", tipoAcesso)
					.getResultList());
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Os num acessos mais recentes do usuário, do mais novo ao mais antigo; count é o tamanho da
	 * lista.
	 */
	public ResultadoConsulta<LogAcesso> consultarUltimosAcessos(Usuario usuario, int num) {
		final EntityManager em = getEntityManager();
		try {
			return comoResultado(em.createQuery("select la from LogAcesso la "
					+ "where la.idUsuario = :idUsuario order by la.datahora desc", LogAcesso.class)
					.setParameter("idUsuario", usuario.getId())
					.setMaxResults(num)
					.getResultList());
		} finally {
			closeEntityManager();
		}
	}

	private ResultadoConsulta<LogAcesso> comoResultado(List<LogAcesso> lista) {
		ResultadoConsulta<LogAcesso> resultado = new ResultadoConsulta<LogAcesso>();
		resultado.dados = lista;
		resultado.count = lista.size();
		return resultado;
	}
}
