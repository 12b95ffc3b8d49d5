package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.Produto;

/**
 * DAO for Produto that adds nothing beyond the inherited BaseDAO operations.
 */
public class ProdutoDAO extends BaseDAO<Produto> {

	public ProdutoDAO() {
		super(Produto.class);
	}
}
