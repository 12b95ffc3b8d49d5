package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.Contador;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

/**
 * Vacancy counters, identified by name (e.g. "PRINCIPAL").
 */
public class ContadorDAO extends BaseDAO<Contador> {

	private static final Logger logger = Logger.getLogger(ContadorDAO.class.getName());

	/**
	 * Which of the counter's two counts a change applies to.
	 */
	public enum TipoContagem {
		AVULSO, CREDENCIADO
	}

	public ContadorDAO() {
		super(Contador.class);
	}

	/**
	 * Lowers the chosen count of the named counter by quantidade, never below zero. The row is
	 * locked while it changes, so concurrent changes are not lost. A missing counter is left alone.
	 */
	public void decrementar(TipoContagem tipo, String nome, int quantidade) {
		EntityManager em = getEntityManager();
		try {
			em.getTransaction().begin();
			Contador contador = em.find(Contador.class, nome, LockModeType.PESSIMISTIC_WRITE);
			if (contador != null) {
				if (tipo == TipoContagem.AVULSO) {
					contador.decAvulsoBy(quantidade);
				} else {
					contador.decCredenciadoBy(quantidade);
				}
			}
			em.getTransaction().commit();
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			logger.log(Level.SEVERE, "Falha ao decrementar o contador " + nome, e);
			throw new RuntimeException("Falha ao decrementar o contador " + nome, e);
		} finally {
			closeEntityManager();
		}
	}
}
