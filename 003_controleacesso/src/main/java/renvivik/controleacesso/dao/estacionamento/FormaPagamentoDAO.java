package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.FormaPagamento;

/**
 * DAO for FormaPagamento that adds nothing beyond the inherited BaseDAO operations.
 */
public class FormaPagamentoDAO extends BaseDAO<FormaPagamento> {

	public FormaPagamentoDAO() {
		super(FormaPagamento.class);
	}
}
