package renvivik.controleacesso.dao.condominio;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.condominio.TipoVeiculo;
import renvivik.controleacesso.model.condominio.Veiculo;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Consulta o tipo de um veículo cadastrado.
 */
public class TipoVeiculoDAO extends BaseDAO<Veiculo> {

	private static final Logger logger = Logger.getLogger(TipoVeiculoDAO.class.getName());

	public TipoVeiculoDAO() {
		super(Veiculo.class);
	}

	/**
	 * Tipo do veículo com o id de usuário informado, ou null quando não há veículo com esse id, o
	 * tipo não foi informado ou a consulta falha.
	 */
	public TipoVeiculo buscarTipoVeiculo(Long idUsuario) {
		EntityManager em = getEntityManager();
		try {
			Query q = em.createQuery("select v.tipoVeiculo from Veiculo v where (v.id=:id)");
			q.setParameter("id", idUsuario);
			List<TipoVeiculo> tipos = q.getResultList();
			return tipos.isEmpty() ? null : tipos.get(0);
		} catch (Exception e) {
			logger.log(Level.FINE, "Veículo não encontrado: " + idUsuario);
			return null;
		} finally {
			closeEntityManager();
		}
	}
}
