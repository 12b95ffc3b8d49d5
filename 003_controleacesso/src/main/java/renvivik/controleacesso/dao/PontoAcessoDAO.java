/*
 * Finds a PontoAcesso through the Dispositivo that holds it, matched by device id and port; a
 * failed query is logged and yields null.
 */
package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.PontoAcesso;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Acesso aos dados dos pontos de acesso.
 */
public class PontoAcessoDAO extends BaseDAO<PontoAcesso> {

	private static final Logger logger = Logger.getLogger(PontoAcessoDAO.class.getName());

	public PontoAcessoDAO() {
		super(PontoAcesso.class);
	}

	/**
	 * Localiza o ponto do dispositivo ligado à porta informada, ou null quando não há.
	 */
	public PontoAcesso localizarPorDispositivoEPorta(Dispositivo d, int porta) {
		EntityManager em = getEntityManager();
		try {
			// Selects from Dispositivo because the port is matched only among that device's
			// pontos.
			Query q = em.createQuery("select p from Dispositivo d join d.pontos p where d.id = :idDispositivo and p.porta = :porta");
			q.setParameter("idDispositivo", d.getId());
			q.setParameter("porta", porta);
			List<PontoAcesso> l = q.getResultList();
			// Several points on the same port give the first one found; none gives null.
			return l.isEmpty() ? null : l.get(0);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao localizar o ponto de acesso do dispositivo", e);
			return null;
		} finally {
			// Runs on success and failure alike, so the entity manager is always released.
			closeEntityManager();
		}
	}
}
