/*
 * Publishes the inherited CrudService endpoints for Departamento under /departamentos. It declares
 * DEPARTAMENTOS as the required permission, with USUARIOS or VISITANTES as alternatives.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.DepartamentoDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Departamento;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/departamentos")
@ManagedBean
@PermissaoRequerida(
	permissoes= Permissao.DEPARTAMENTOS, 
	permissoesAlternativas = {Permissao.USUARIOS, Permissao.VISITANTES})
public class DepartamentoService extends CrudService<Departamento>{

	// This one DAO instance per service object serves every inherited list, search and write
	// endpoint.
	private DepartamentoDAO departamentoDao = new DepartamentoDAO();
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public BaseDAO<Departamento> getDao() {
		// The raw cast, with its unchecked warning suppressed, exposes the DAO to CrudService as
		// BaseDAO of Departamento.
		return (BaseDAO)departamentoDao;
	}

}
