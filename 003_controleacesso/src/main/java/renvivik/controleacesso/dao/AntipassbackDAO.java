package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Antipassback;
import renvivik.controleacesso.model.PontoAcesso;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Acesso aos dados das regras de antipassback.
 */
public class AntipassbackDAO extends BaseDAO<Antipassback> {

	private static final Logger logger = Logger.getLogger(AntipassbackDAO.class.getName());

	public AntipassbackDAO() {
		super(Antipassback.class);
	}

	/**
	 * Localiza a regra que tem origem como ponto de entrada e destino como ponto de saída, ou null
	 * quando não há.
	 */
	public Antipassback findByPontosAcesso(PontoAcesso origem, PontoAcesso destino) {
		EntityManager em = getEntityManager();
		try {
			Query q = em.createQuery("select distinct a from Antipassback a join a.pontosEntradas e join a.pontosSaidas s where e.ponto = :origem and s.ponto = :destino");
			q.setParameter("origem", origem);
			q.setParameter("destino", destino);
			List<Antipassback> l = q.getResultList();
			return l.isEmpty() ? null : l.get(0);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao localizar a regra de antipassback", e);
			throw new IllegalStateException("Falha ao localizar a regra de antipassback", e);
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Localiza a regra especial de todos os pontos, ou null quando não há.
	 */
	public Antipassback localizarEspecialTodosPontos() {
		EntityManager em = getEntityManager();
		try {
			Query q = em.createQuery("select a from Antipassback a where a.especialTodosPontos = true");
			List<Antipassback> l = q.getResultList();
			return l.isEmpty() ? null : l.get(0);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao localizar a regra especial de antipassback", e);
			throw new IllegalStateException("Falha ao localizar a regra especial de antipassback", e);
		} finally {
			closeEntityManager();
		}
	}

	/**
	 * Grava uma regra nova. Vai por merge (update) e não por persist (novo): uma regra com id
	 * preenchido e ainda sem linha é inserida, com o id da sequência.
	 */
	public Antipassback cadastrar(Antipassback antipassback) {
		return update(antipassback);
	}
}
