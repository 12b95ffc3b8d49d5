package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.CidadeIBGE;

/**
 * DAO for CidadeIBGE that adds nothing beyond the inherited BaseDAO operations.
 */
public class CidadeIBGEDAO extends BaseDAO<CidadeIBGE> {

	public CidadeIBGEDAO() {
		super(CidadeIBGE.class);
	}
}
