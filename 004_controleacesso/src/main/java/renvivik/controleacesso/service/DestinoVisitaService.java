/*
 * Publishes the inherited CrudService endpoints for DestinoVisita under /destinovisita. It
 * declares DESTINOS as the required permission and VISITAS as the alternative.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.DestinoVisitaDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.DestinoVisita;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/destinovisita")
@ManagedBean
@PermissaoRequerida(
	permissoes = Permissao.DESTINOS,
	permissoesAlternativas = Permissao.VISITAS)
public class DestinoVisitaService extends CrudService<DestinoVisita> {
	
	/**
	 * This single DAO instance backs every inherited endpoint of this service object.
	 */
	private DestinoVisitaDAO destinoVisitaDao = new DestinoVisitaDAO();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public BaseDAO<DestinoVisita> getDao() {
		// The raw cast, with its unchecked warning suppressed, exposes the DAO to CrudService as
		// BaseDAO of DestinoVisita.
		return (BaseDAO) destinoVisitaDao;
	}
}
