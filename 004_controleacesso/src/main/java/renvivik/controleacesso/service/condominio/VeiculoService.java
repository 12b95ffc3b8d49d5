/*
 * REST resource at /condominio/veiculos that exposes CRUD operations for Veiculo through
 * CrudService. The class keeps its own VeiculoDAO instance and hands it to the base class through
 * getDao.
 */
package renvivik.controleacesso.service.condominio;

import renvivik.controleacesso.dao.condominio.VeiculoDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.condominio.Veiculo;
import renvivik.controleacesso.service.CrudService;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/condominio/veiculos")
@ManagedBean
public class VeiculoService extends CrudService<Veiculo>{

	private VeiculoDAO veiculoDAO = new VeiculoDAO();
	
	@Override
	public BaseDAO<Veiculo> getDao() {
		return veiculoDAO;
	}

	
        
}
