package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.RegraEstacionamento;

/**
 * DAO for RegraEstacionamento that adds nothing beyond the inherited BaseDAO operations.
 */
public class RegraEstacionamentoDAO extends BaseDAO<RegraEstacionamento> {

	public RegraEstacionamentoDAO() {
		super(RegraEstacionamento.class);
	}
}
