package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesFiscais;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * The fiscal settings are a single row.
 */
public class ConfiguracoesFiscaisDAO extends BaseDAO<ConfiguracoesFiscais> {

	public ConfiguracoesFiscaisDAO() {
		super(ConfiguracoesFiscais.class);
	}

	/**
	 * Returns the single row, or null while there is none. Should several exist, the one with the
	 * lowest id is returned.
	 */
	public ConfiguracoesFiscais buscarConfiguracoes() {
		try {
			EntityManager em = getEntityManager();
			List<ConfiguracoesFiscais> lista = em.createQuery("select c from ConfiguracoesFiscais c order by c.id", ConfiguracoesFiscais.class)
					.setMaxResults(1).getResultList();
			return lista.isEmpty() ? null : lista.get(0);
		} finally {
			closeEntityManager();
		}
	}
}
