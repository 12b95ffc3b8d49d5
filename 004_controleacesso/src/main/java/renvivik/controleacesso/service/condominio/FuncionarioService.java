/*
 * REST resource at /condominio/funcionarios that exposes CRUD operations for Funcionario through
 * CrudService. The class keeps its own FuncionarioDAO instance and hands it to the base class
 * through getDao.
 */
package renvivik.controleacesso.service.condominio;

import renvivik.controleacesso.dao.condominio.FuncionarioDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.condominio.Funcionario;
import renvivik.controleacesso.service.CrudService;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/condominio/funcionarios")
@ManagedBean
public class FuncionarioService extends CrudService<Funcionario>{
	
	private FuncionarioDAO funcionarioDAO = new FuncionarioDAO();
	
	
	@Override
	public BaseDAO<Funcionario> getDao() {
		return funcionarioDAO;
	}

	
}
