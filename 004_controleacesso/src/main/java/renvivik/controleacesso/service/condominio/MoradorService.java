/*
 * REST resource at /condominio/moradores that exposes CRUD operations for Morador through
 * CrudService. The class keeps its own MoradorDAO instance and hands it to the base class through
 * getDao.
 */
package renvivik.controleacesso.service.condominio;

import renvivik.controleacesso.dao.condominio.MoradorDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.condominio.Morador;
import renvivik.controleacesso.service.CrudService;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/condominio/moradores")
@ManagedBean
public class MoradorService extends CrudService<Morador>{

	private MoradorDAO moradorDAO = new MoradorDAO();
	
	@Override
	public BaseDAO<Morador> getDao() {
		return moradorDAO;
	}

	
        
}
