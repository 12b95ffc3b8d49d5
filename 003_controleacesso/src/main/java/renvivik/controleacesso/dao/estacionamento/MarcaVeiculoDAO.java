package renvivik.controleacesso.dao.estacionamento;

import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.estacionamento.MarcaVeiculo;

/**
 * DAO for MarcaVeiculo that adds nothing beyond the inherited BaseDAO operations.
 */
public class MarcaVeiculoDAO extends BaseDAO<MarcaVeiculo> {

	public MarcaVeiculoDAO() {
		super(MarcaVeiculo.class);
	}
}
