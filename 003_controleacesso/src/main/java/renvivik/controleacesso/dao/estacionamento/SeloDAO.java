package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.dto.SeloUtilizadoDTO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.Selo;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;

public class SeloDAO extends BaseDAO<Selo> {

	private static final Logger logger = Logger.getLogger(SeloDAO.class.getName());

	public SeloDAO() {
		super(Selo.class);
	}

	/**
	 * Value and sale value of every selo used in the transaction with this id.
	 */
	public List<SeloUtilizadoDTO> listarUtilizadosPorTransacao(long idTransacao) {
		try {
			EntityManager em = getEntityManager();
			return em.createQuery("select new renvivik.controleacesso.dto.SeloUtilizadoDTO(s.valorSelo, s.valorVenda) from Selo s where s.transacao.id = :id", SeloUtilizadoDTO.class)
					.setParameter("id", idTransacao).getResultList();
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Marks the selo as the one whose discount counts for its transaction (menorDescontoTransacao),
	 * or clears that mark.
	 */
	public void atualizarUtilizado(String valorSelo, boolean utilizado) {
		EntityManager em = getEntityManager();
		try {
			em.getTransaction().begin();
			em.createQuery("update Selo s set s.menorDescontoTransacao = :utilizado where s.valorSelo = :valorSelo")
					.setParameter("utilizado", utilizado).setParameter("valorSelo", valorSelo).executeUpdate();
			em.getTransaction().commit();
		} catch (Exception e) {
			em.getTransaction().rollback();
			logger.log(Level.SEVERE, "Falha ao atualizar o selo " + valorSelo, e);
		} finally {
			closeEntityManager();
		}
	}
}
