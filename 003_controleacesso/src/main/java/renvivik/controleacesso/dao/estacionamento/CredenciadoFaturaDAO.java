/*
 * Finds a credenciado's invoice by the id of the cash transaction that paid it.
 */
package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.CredenciadoFatura;

import java.util.List;

import javax.persistence.EntityManager;

public class CredenciadoFaturaDAO extends BaseDAO<CredenciadoFatura> {

	public CredenciadoFaturaDAO() {
		super(CredenciadoFatura.class);
	}

	/**
	 * The invoice paid by the transaction with this id, or null.
	 */
	public CredenciadoFatura localizarPorTransacao(long idTransacao) {
		try {
			EntityManager em = getEntityManager();
			// Reading a list capped at one row yields null on no match instead of
			// getSingleResult's NoResultException; with several matches the pick is unordered.
			List<CredenciadoFatura> lista = em.createQuery("select f from CredenciadoFatura f where f.transacaoCaixa.id = :id", CredenciadoFatura.class)
					.setParameter("id", idTransacao).setMaxResults(1).getResultList();
			return lista.isEmpty() ? null : lista.get(0);
		} finally {
			closeEntityManager();
		}
	}
}
