package renvivik.controleacesso.dao;

import renvivik.controleacesso.dto.EstadoPresencaDTO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.EstadoPresenca;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Consultas sobre os usuários presentes no local (EstadoPresenca).
 */
public class PresenceStateDAO extends BaseDAO<EstadoPresenca> {

	private static final Logger logger = Logger.getLogger(PresenceStateDAO.class.getName());

	public PresenceStateDAO() {
		super(EstadoPresenca.class);
	}

	/**
	 * Visitantes (ou prestadores) presentes do tipo informado, com a duração de estadia de cada um.
	 * Retorna null em caso de falha.
	 */
	public List<EstadoPresencaDTO> listByUserType(String tipoUsuario) {
		EntityManager em = getEntityManager();
		try {
			Query q = em.createQuery("select new renvivik.controleacesso.dto.EstadoPresencaDTO(ep.id, v.id, ep.horarioEntrada, v.tipo, v.duracaoEstadia, v.nome)"
					+ " from EstadoPresenca ep, Visitante v where ep.usuario.id = v.id and v.tipo = :tipo");
			q.setParameter("tipo", tipoUsuario);
			return q.getResultList();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao listar as presencas do tipo " + tipoUsuario, e);
			return null;
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Usuários presentes do tipo informado, sem a duração de estadia. Retorna null em caso de falha.
	 */
	public List<EstadoPresencaDTO> listOnSiteByUserType(String tipoUsuario) {
		EntityManager em = getEntityManager();
		try {
			Query q = em.createQuery("select new renvivik.controleacesso.dto.EstadoPresencaDTO(ep.id, u.id, ep.horarioEntrada, u.tipo, u.nome)"
					+ " from EstadoPresenca ep join ep.usuario u where u.tipo = :tipo");
			q.setParameter("tipo", tipoUsuario);
			return q.getResultList();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao listar os presentes do tipo " + tipoUsuario, e);
			return null;
		} finally {
			closeEntityManager();
		}
	}
}
