/*
 * Publishes the inherited CrudService endpoints for Cartao under /cartoes. It declares CARTOES as
 * the required permission, with USUARIOS, VISITANTES or VISITAS as alternatives.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.CartaoDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Cartao;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/cartoes")
@ManagedBean
@PermissaoRequerida(
	permissoes= Permissao.CARTOES, 
	permissoesAlternativas = {Permissao.USUARIOS, Permissao.VISITANTES, Permissao.VISITAS})
public class CartaoService extends CrudService<Cartao>{

	// This single DAO instance backs every inherited endpoint of this service object.
	private CartaoDAO cartaoDao = new CartaoDAO();
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public BaseDAO<Cartao> getDao() {
		// The raw cast, with its unchecked warning suppressed, exposes the DAO to CrudService as
		// BaseDAO of Cartao.
		return (BaseDAO)cartaoDao;
	}

}
