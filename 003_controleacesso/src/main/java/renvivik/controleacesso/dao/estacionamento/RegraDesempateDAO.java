package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.RegraDesempateDisponivel;

/**
 * DAO for RegraDesempateDisponivel that adds nothing beyond the inherited BaseDAO operations.
 */
public class RegraDesempateDAO extends BaseDAO<RegraDesempateDisponivel> {

	public RegraDesempateDAO() {
		super(RegraDesempateDisponivel.class);
	}
}
