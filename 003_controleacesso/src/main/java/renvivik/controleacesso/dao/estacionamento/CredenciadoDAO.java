package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.Credenciado;

import java.util.List;

import javax.persistence.EntityManager;

public class CredenciadoDAO extends BaseDAO<Credenciado> {

	public CredenciadoDAO() {
		super(Credenciado.class);
	}

	/**
	 * The credenciado (not deleted) owning a vehicle with exactly this plate, or null. Plates are
	 * compared as stored, so callers pass them in upper case.
	 */
	public Credenciado localizarPorPlaca(String placa) {
		try {
			EntityManager em = getEntityManager();
			List<Credenciado> lista = em.createQuery("select v.credenciado from CredenciadoVeiculo v where v.placa = :placa and v.credenciado.deletado = false", Credenciado.class)
					.setParameter("placa", placa).setMaxResults(1).getResultList();
			return lista.isEmpty() ? null : lista.get(0);
		} finally {
			closeEntityManager();
		}
	}
}
