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
 * Acesso aos dados dos dispositivos. Os pontos de cada dispositivo vêm carregados com ele.
 */
public class DispositivoDAO extends BaseDAO<Dispositivo> {

	private static final Logger logger = Logger.getLogger(DispositivoDAO.class.getName());

	public DispositivoDAO() {
		super(Dispositivo.class);
	}

	/**
	 * Lista os dispositivos não deletados.
	 */
	public List<Dispositivo> listarDispositivos() {
		return listar().dados;
	}

	/**
	 * Localiza o dispositivo não deletado com o id de estação informado, ou null quando não há.
	 */
	public Dispositivo localizarPorIdEstacao(String idEstacao) {
		EntityManager em = getEntityManager();
		try {
			Query q = em.createQuery("select d from Dispositivo d where d.idestacao = :idEstacao and d.deletado = false");
			q.setParameter("idEstacao", idEstacao);
			List<Dispositivo> l = q.getResultList();
			return l.isEmpty() ? null : l.get(0);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao localizar o dispositivo " + idEstacao, e);
			return null;
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Localiza o dispositivo ao qual pertence o ponto de acesso, ou null quando não há.
	 */
	public Dispositivo localizarPorPontoAcesso(PontoAcesso ponto) {
		EntityManager em = getEntityManager();
		try {
			Query q = em.createQuery("select d from Dispositivo d join d.pontos p where p.id = :idPonto");
			q.setParameter("idPonto", ponto.getId());
			List<Dispositivo> l = q.getResultList();
			return l.isEmpty() ? null : l.get(0);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao localizar o dispositivo do ponto de acesso", e);
			return null;
		} finally {
			closeEntityManager();
		}
	}
}
