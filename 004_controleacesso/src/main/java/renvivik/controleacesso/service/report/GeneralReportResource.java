/*
 * Exposes GET /report/usuariosNaoCadastrados, marked with the RELATORIOS permission, which accepts
 * inicio and fim as ISO dates. Unlike its sibling resources, the handler neither logs an emission
 * nor opens a report or connection, and returns null directly.
 */
package renvivik.controleacesso.service.report;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.parameters.IsoDate;

import java.util.Date;

import javax.annotation.ManagedBean;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Serviço para geração de relatórios gerais
 * 
 */
@Path("/report")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.RELATORIOS)
public class GeneralReportResource extends BaseReportService {

    @GET
    @Path("/usuariosNaoCadastrados")
    public Response usersNotRegisteredReport(@QueryParam("inicio") @IsoDate Date inicio, 
            @QueryParam("fim") @IsoDate Date fim) 
    { 

        return null;

    }

}
