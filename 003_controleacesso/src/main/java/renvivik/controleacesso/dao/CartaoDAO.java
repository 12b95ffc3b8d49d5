package renvivik.controleacesso.dao;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Cartao;

/**
 * DAO for Cartao that adds nothing beyond the inherited BaseDAO operations.
 */
public class CartaoDAO extends BaseDAO<Cartao> {

	public CartaoDAO() {
		super(Cartao.class);
	}
}
