/*
 * Exposes the generic CRUD, search and text-search endpoints of CrudService for CamposAdicionais
 * under /camposadicionais. It declares CONFIGURACOESCADASTRO as the required permission and
 * USUARIOS as the alternative.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.CamposAdicionaisDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.CamposAdicionais;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/camposadicionais")
@ManagedBean
@PermissaoRequerida(
		permissoes= Permissao.CONFIGURACOESCADASTRO,
		permissoesAlternativas = Permissao.USUARIOS)
public class CamposAdicionaisService extends CrudService<CamposAdicionais>{

	/**
	 * Each service object holds one DAO instance, and every inherited endpoint reaches storage
	 * through it.
	 */
	private CamposAdicionaisDAO camposDao = new CamposAdicionaisDAO();
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public BaseDAO<CamposAdicionais> getDao() {
		// The raw cast, with its unchecked warning suppressed, hands the DAO to CrudService typed
		// as BaseDAO of CamposAdicionais.
		return (BaseDAO)camposDao;
	}

}
