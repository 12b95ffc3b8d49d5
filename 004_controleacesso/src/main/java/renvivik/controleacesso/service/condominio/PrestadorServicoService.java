/*
 * REST resource at /condominio/prestadorservico that exposes CRUD operations for PrestadorServico
 * through CrudService. Its annotation names PRESTADORESSERVICOS as the required permission, and it
 * is the only class in this condominio package that carries one. The class keeps its own DAO
 * instance and passes it to CrudService through getDao.
 */
package renvivik.controleacesso.service.condominio;

import renvivik.controleacesso.dao.condominio.PrestadorServicoDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.condominio.PrestadorServico;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.service.CrudService;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/condominio/prestadorservico")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.PRESTADORESSERVICOS)
public class PrestadorServicoService  extends CrudService<PrestadorServico>{
    
    private PrestadorServicoDAO prestadorServicoDAO = new PrestadorServicoDAO();

    @Override
    public BaseDAO<PrestadorServico> getDao() {
        return prestadorServicoDAO;
    }
    
}
