package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.Desconto;

/**
 * DAO for Desconto that adds nothing beyond the inherited BaseDAO operations.
 */
public class DescontoDAO extends BaseDAO<Desconto> {

	public DescontoDAO() {
		super(Desconto.class);
	}
}
