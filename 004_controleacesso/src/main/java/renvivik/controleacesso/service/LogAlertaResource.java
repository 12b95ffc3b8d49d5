/*
 * Exposes a paged /logalertas/consulta query for alert log entries filtered by period and
 * optionally by alert type, returned as DTOs with a total count. Access requires
 * VISUALIZARALERTAS, or VISITAS as the alternative permission.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.dao.LogAlertaDAO;
import renvivik.controleacesso.dto.LogAlertaDTO;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.LogAlerta;
import renvivik.controleacesso.model.TipoEventoAlerta;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.parameters.IsoDate;
import renvivik.controleacesso.responses.ServiceResponseList;

import java.util.Date;

import javax.annotation.ManagedBean;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

@Path("/logalertas")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.VISUALIZARALERTAS, permissoesAlternativas = Permissao.VISITAS)
public class LogAlertaResource {

    private LogAlertaDAO logAlertaDAO = new LogAlertaDAO();

    @GET
    @Path("/consulta")
    public ServiceResponseList<LogAlertaDTO> consultar(@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("tipo") String tipo, @QueryParam("start") int start, @QueryParam("limit") int limit) {
	TipoEventoAlerta tipoEvento = null;
	// An absent or empty tipo leaves the type filter null; any other text must exactly match a
	// TipoEventoAlerta constant, or valueOf throws IllegalArgumentException.
	if (tipo != null && !tipo.isEmpty()) {
	    tipoEvento = TipoEventoAlerta.valueOf(tipo);
	}
	// inicio, fim, start and limit are passed to the DAO without checks.
	ResultadoConsulta<LogAlerta> retorno = logAlertaDAO.findByPeriodAndType(inicio, fim, tipoEvento, start, limit);

	ServiceResponseList<LogAlertaDTO> resultado = new ServiceResponseList();

	if (retorno != null) {
	    resultado.setSuccess(Boolean.TRUE);
	    resultado.setTotalCount(retorno.count);
	    resultado.setDados(LogAlertaDTO.fromLogAlertaList(retorno.dados));
	} else {
	    resultado.setSuccess(Boolean.FALSE);
	}
	return resultado;
    }

}
