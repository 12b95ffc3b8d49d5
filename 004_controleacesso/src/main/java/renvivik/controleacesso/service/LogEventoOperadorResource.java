/*
 * Provides the operator audit trail under /logeventosoperador: a paged JSON query of operator
 * events and a PDF report built from the same filters. An optional operator id and type text are
 * resolved first, then LogEventoOperadorDAO.findByFilters runs over the period. For the report,
 * header parameters come from the session user, the parking configuration and the period, the
 * emission is logged, and the DTO rows are rendered through BaseReportService. The AUDITORIA
 * permission is required.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.dao.LogEventoOperadorDAO;
import renvivik.controleacesso.dao.UsuarioSistemaDAO;
import renvivik.controleacesso.dao.estacionamento.ConfiguracoesEstacionamentoDAO;
import renvivik.controleacesso.dto.LogEventoOperadorDTO;
import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.LogEventoOperador;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesEstacionamento;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.parameters.IsoDate;
import renvivik.controleacesso.responses.ServiceResponseList;
import renvivik.controleacesso.service.report.BaseReportService;

import com.google.common.base.Preconditions;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.ManagedBean;
import javax.ws.rs.CookieParam;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import net.sf.jasperreports.engine.JRDataSource;

@Path("/logeventosoperador")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.AUDITORIA)
public class LogEventoOperadorResource extends BaseReportService {

    private LogEventoOperadorDAO logEventoOperadorDAO = new LogEventoOperadorDAO();
    private UsuarioSistemaDAO usuarioSistemaDAO = new UsuarioSistemaDAO();
    private ConfiguracoesEstacionamentoDAO configuracaoEstacionamentoDAO = new ConfiguracoesEstacionamentoDAO();

    @GET
    @Path("/consulta")
    public ServiceResponseList<LogEventoOperadorDTO> consultar(@QueryParam("operador") Long idOperador, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("tipo") String tipo, @QueryParam("start") int start, @QueryParam("limit") int limit) {
	// Both period bounds are required; a null one throws NullPointerException before the query.
	Preconditions.checkNotNull(inicio);
	Preconditions.checkNotNull(fim);
	UsuarioSistema operador = null;
	if (idOperador != null) {
	    // Only an operator id that is present is resolved; without it, a null operator leaves the
	    // operator filter open.
	    operador = usuarioSistemaDAO.localizarPorId(idOperador);
	}
	LogEventoOperador.TipoEventoOperador tipoOperador = null;
	if (tipo != null && !tipo.isEmpty()) {
	    // The type text is matched against TipoEventoOperador constant names; an unknown name
	    // throws IllegalArgumentException.
	    tipoOperador = LogEventoOperador.TipoEventoOperador.valueOf(tipo);
	}

	ResultadoConsulta<LogEventoOperador> retorno = logEventoOperadorDAO.findByFilters(operador, inicio, fim, tipoOperador, start, limit);
	ServiceResponseList<LogEventoOperadorDTO> resultado = new ServiceResponseList();
	if (retorno != null) {
	    resultado.setSuccess(Boolean.TRUE);
	    resultado.setTotalCount(retorno.count);
	    resultado.setDados(LogEventoOperadorDTO.fromLogEventoOperadorList(retorno.dados));
	} else {
	    resultado.setSuccess(Boolean.FALSE);
	}
	return resultado;
    }

    @GET
    @Path("/impressaoConsulta")
    public Response imprimirConsulta(@CookieParam("session_id") String sessionid, @QueryParam("operador") Long idOperador, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("tipo") String tipo, @QueryParam("start") int start, @QueryParam("limit") int limit) {
	// The keys are the names the template reads for its header fields.
	HashMap<String, Object> params = new HashMap();
	UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
	ConfiguracoesEstacionamento ce = configuracaoEstacionamentoDAO.obterConfiguracoes();

	// An empty default keeps the header field defined when there is no configuration or the
	// parking name is blank.
	params.put("CODIGO_NOME_ESTACIONAMENTO", "");
	if (ce != null) {
	    if (ce.getNomeEstacionamento() != null && !ce.getNomeEstacionamento().isEmpty()) {
		// Shows "code - name" only when a name exists, for example code 3 and name Norte give "3 -
		// Norte".
		params.put("CODIGO_NOME_ESTACIONAMENTO", ce.getCodigoEstacionamento() + " - " + ce.getNomeEstacionamento());
	    }
	}
	params.put("PATH_ICONE", getIconPath());
	// The header shows the session user who prints the report.
	params.put("USUARIO", us.getNome());
	params.put("DATA_INICIAL", new Timestamp(inicio.getTime()));
	params.put("DATA_FINAL", new Timestamp(fim.getTime()));

	Preconditions.checkNotNull(inicio);
	Preconditions.checkNotNull(fim);
	UsuarioSistema operador = null;
	if (idOperador != null) {
	    operador = usuarioSistemaDAO.localizarPorId(idOperador);
	}
	LogEventoOperador.TipoEventoOperador tipoOperador = null;
	if (tipo != null && !tipo.isEmpty()) {
	    tipoOperador = LogEventoOperador.TipoEventoOperador.valueOf(tipo);
	}
	// Reuses start and limit, so the PDF contains only the page of events the equivalent consultar
	// call would return.
	ResultadoConsulta<LogEventoOperador> retorno = logEventoOperadorDAO.findByFilters(operador, inicio, fim, tipoOperador, start, limit);
	List<LogEventoOperadorDTO> consulta = new ArrayList();
	if (retorno != null) {
	    // A null DAO result leaves the list empty, and a report with no rows is still produced.
	    consulta.addAll(LogEventoOperadorDTO.fromLogEventoOperadorList(retorno.dados));
	}

	String obs = "Relatório de Auditoria de Ações do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
	// The emission is recorded with the period text before the PDF is rendered.
	logReportEmission(us, obs);

	JRDataSource dataSource = super.createDataSource(consulta);
	// Renders the operator actions template as a PDF from the DTO rows and header parameters.
	return super.fillReportWithDataSource(
		openReportStream("estacionamento/relatorioauditoriaacoesnoperiodo"),
		dataSource,
		params,
		BaseReportService.Format.PDF);
    }

}
