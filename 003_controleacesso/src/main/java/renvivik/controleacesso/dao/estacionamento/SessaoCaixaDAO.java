package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.Caixa;
import renvivik.controleacesso.model.estacionamento.SessaoCaixa;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

/**
 * A session is open (ativa) while horarioFechamento is null. The list methods return null when
 * the query fails.
 */
public class SessaoCaixaDAO extends BaseDAO<SessaoCaixa> {

	private static final Logger logger = Logger.getLogger(SessaoCaixaDAO.class.getName());

	public SessaoCaixaDAO() {
		super(SessaoCaixa.class);
	}

	public List<SessaoCaixa> listarAtivas() {
		return listar("s.horarioFechamento is null", null, null, null);
	}

	public List<SessaoCaixa> listarFechadas() {
		return listar("s.horarioFechamento is not null", null, null, null);
	}

	public List<SessaoCaixa> listarAtivasPorCaixa(Caixa caixa) {
		return listar("s.horarioFechamento is null and s.caixa = :caixa", caixa, null, null);
	}

	public List<SessaoCaixa> listarFechadasPorCaixa(Caixa caixa) {
		return listar("s.horarioFechamento is not null and s.caixa = :caixa", caixa, null, null);
	}

	/**
	 * Sessions of the cashier closed between inicio and fim, both inclusive.
	 */
	public List<SessaoCaixa> listarFechadasPorCaixaNoPeriodo(Caixa caixa, Date inicio, Date fim) {
		return listar("s.caixa = :caixa and s.horarioFechamento between :inicio and :fim", caixa, inicio, fim);
	}

	/**
	 * The open session of the cashier (the latest opened, should there be several), or null.
	 */
	public SessaoCaixa localizarAbertaPorCaixa(Caixa caixa) {
		try {
			EntityManager em = getEntityManager();
			List<SessaoCaixa> lista = em.createQuery("select s from SessaoCaixa s where s.horarioFechamento is null and s.caixa = :caixa order by s.horarioAbertura desc", SessaoCaixa.class)
					.setParameter("caixa", caixa).setMaxResults(1).getResultList();
			return lista.isEmpty() ? null : lista.get(0);
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Sessions matching condicao, ordered by opening time. caixa, inicio and fim are bound only
	 * when given.
	 */
	private List<SessaoCaixa> listar(String condicao, Caixa caixa, Date inicio, Date fim) {
		try {
			EntityManager em = getEntityManager();
			TypedQuery<SessaoCaixa> q = em.createQuery("select s from SessaoCaixa s where " + condicao + " order by s.horarioAbertura", SessaoCaixa.class);
			if (caixa != null) {
				q.setParameter("caixa", caixa);
			}
			if (inicio != null) {
				q.setParameter("inicio", inicio);
				q.setParameter("fim", fim);
			}
			return q.getResultList();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao listar as sessões de caixa", e);
			return null;
		} finally {
			closeEntityManager();
		}
	}
}
