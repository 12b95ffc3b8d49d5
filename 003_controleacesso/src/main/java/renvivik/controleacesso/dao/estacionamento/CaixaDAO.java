package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.Caixa;

import java.util.List;

import javax.persistence.EntityManager;

public class CaixaDAO extends BaseDAO<Caixa> {

	public CaixaDAO() {
		super(Caixa.class);
	}

	/**
	 * The identificador is the cashier's address (IP or name). Deleted cashiers are not found;
	 * returns null when none matches.
	 */
	public Caixa localizarPorIdentificadorCaixa(String identificador) {
		try {
			EntityManager em = getEntityManager();
			List<Caixa> lista = em.createQuery("select c from Caixa c where c.identificador = :identificador and c.deletado = false", Caixa.class)
					.setParameter("identificador", identificador).setMaxResults(1).getResultList();
			return lista.isEmpty() ? null : lista.get(0);
		} finally {
			closeEntityManager();
		}
	}
}
