package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.CorVeiculo;

/**
 * DAO for CorVeiculo that adds nothing beyond the inherited BaseDAO operations.
 */
public class CorVeiculoDAO extends BaseDAO<CorVeiculo> {

	public CorVeiculoDAO() {
		super(CorVeiculo.class);
	}
}
