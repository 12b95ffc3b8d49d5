package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.PoliticaDisponivel;

/**
 * DAO for PoliticaDisponivel that adds nothing beyond the inherited BaseDAO operations.
 */
public class PoliticaDisponivelDAO extends BaseDAO<PoliticaDisponivel> {

	public PoliticaDisponivelDAO() {
		super(PoliticaDisponivel.class);
	}
}
