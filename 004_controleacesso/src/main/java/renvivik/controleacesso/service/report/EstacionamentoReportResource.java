/*
 * Serves one PDF report under /estacionamento/rps/relatorio, marked with the ESTACIONAMENTO
 * permission, listing RPS generated in a date range. The handler rejects a missing date and
 * resolves the user from the session_id cookie. It then logs the emission and fills
 * reports/estacionamento/loterpsporperiodo through the inherited fillReportWithConnection, which
 * closes the connection and turns fill failures into a server error.
 */
package renvivik.controleacesso.service.report;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.parameters.IsoDate;

import java.util.Date;
import java.util.HashMap;

import javax.annotation.ManagedBean;
import javax.ws.rs.CookieParam;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Serviço para gerar os relatórios do estacionamento
 * 
 */
@Path("/estacionamento/rps/relatorio")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.ESTACIONAMENTO)
public class EstacionamentoReportResource extends BaseReportService {

    @GET
    @Path("/rpsGeradosPorPeriodo")
    public Response rpsGeneratedByPeriod(@CookieParam("session_id") String sessionid, 
            @QueryParam("inicio") @IsoDate Date inicio, 
            @QueryParam("fim") @IsoDate Date fim) throws Exception {

        if (inicio == null || fim == null) {
            throw new Exception("Intervalo de data não fornecido.");
        }

        HashMap<String, Object> params = new HashMap<>();
        UsuarioSistema usuario = SessionManager.getUsuarioSistema(sessionid);
        // PATH_ICONE holds the same icon path that fillReportWithConnection also stores under
        // ICONE. The subreport is passed as a file path from getReportPath, which is null when
        // that .jasper is not on the classpath. USUARIO requires a non-null user, since getNome is
        // called on it.
        params.put("PATH_ICONE", getIconPath());
        params.put("PATH_SUB_NOME_ESTACIONAMENTO", getReportPath("estacionamento/subreltorionomeestacionamentolandscape"));
        params.put("USUARIO", usuario.getNome());
        params.put("DATA_INICIAL", startOfDay(inicio));
        params.put("DATA_FINAL", endOfDay(fim));
        String obs = "Relatório RPS Gerados no Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
        logReportEmission(usuario, obs);
        return super.fillReportWithConnection(openReportStream("estacionamento/loterpsporperiodo"), createConnection(), params, Format.PDF);

    }

}
