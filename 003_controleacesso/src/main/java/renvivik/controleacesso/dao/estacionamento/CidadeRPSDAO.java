package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.CidadeRPS;

/**
 * DAO for CidadeRPS that adds nothing beyond the inherited BaseDAO operations.
 */
public class CidadeRPSDAO extends BaseDAO<CidadeRPS> {

	public CidadeRPSDAO() {
		super(CidadeRPS.class);
	}
}
