/*
 * Serves Feriado records under /feriados by plugging a FeriadoDAO into the generic CrudService,
 * which supplies every endpoint; access is annotated with the FERIADOS permission.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.FeriadoDAO;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Feriado;
import renvivik.controleacesso.model.permissoes.Permissao;

import javax.annotation.ManagedBean;
import javax.ws.rs.Path;

@Path("/feriados")
@ManagedBean
@PermissaoRequerida(permissoes=Permissao.FERIADOS)
public class FeriadoService extends CrudService<Feriado> {

    private FeriadoDAO feriadoDAO = new FeriadoDAO();
    
    @Override
    public BaseDAO<Feriado> getDao() {
        return feriadoDAO;
    }
    
}
