/*
 * Serves the change-audit log over REST under the AUDITORIA permission. /obter loads one Auditoria
 * record and, when it names a class, rebuilds its stored JSON as an object of that class.
 * /consulta and /impressaoConsulta run the same filtered, paged search through
 * AuditoriaDAO.searchAuditoria: the first returns DTOs with a total count, and the second feeds
 * them to a Jasper PDF template through the BaseReportService helpers. The printed report also
 * logs its own emission for the session user.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.AuditoriaDAO;
import renvivik.controleacesso.dao.UsuarioSistemaDAO;
import renvivik.controleacesso.dao.estacionamento.ConfiguracoesEstacionamentoDAO;
import renvivik.controleacesso.dto.AuditoriaDTO;
import renvivik.controleacesso.helpers.JsonHelper;
import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.parameters.IsoDate;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.Auditoria;
import renvivik.controleacesso.model.estacionamento.ConfiguracoesEstacionamento;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.responses.ServiceResponseList;
import renvivik.controleacesso.responses.ServiceResponseUnique;
import renvivik.controleacesso.service.report.BaseReportService;

import com.google.common.base.Preconditions;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ws.rs.CookieParam;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import net.sf.jasperreports.engine.JRDataSource;

@Path("/auditoria")
@ManagedBean
@PermissaoRequerida(permissoes=Permissao.AUDITORIA)
public class AuditoriaService extends BaseReportService {

    private AuditoriaDAO auditoriaDAO = new AuditoriaDAO();
    private UsuarioSistemaDAO usuarioSistemaDAO = new UsuarioSistemaDAO();
    private ConfiguracoesEstacionamentoDAO configuracoesEstacionamentoDAO = new ConfiguracoesEstacionamentoDAO();

    private Logger logger = Logger.getLogger(AuditoriaService.class.getName());

    @GET
    @Path("/obter")
    public ServiceResponseUnique<Object> getAuditoria(@QueryParam("id") Long id) {
        // checkNotNull sits outside the try, so a missing id throws a NullPointerException out of
        // the method instead of producing a failed ServiceResponseUnique.
        Preconditions.checkNotNull(id);

        ServiceResponseUnique<Object> resposta = new ServiceResponseUnique<Object>();

        try {
            Auditoria aud = auditoriaDAO.localizarPorId(id);

            // A record saved without a class name returns its raw stored data unchanged. Otherwise
            // the name is loaded with Class.forName and the JSON is deserialized into that type,
            // so the response carries the entity's fields rather than a string.
            if(aud.getClasse() == null) {
                resposta.setDados(aud.getDados());
                resposta.setSuccess(true);
            } else {
                try {
                    Class c = Class.forName(aud.getClasse());
                    resposta.setDados(JsonHelper.fromJson(aud.getDados(), c));
                    resposta.setSuccess(true);
                } catch (ClassNotFoundException e) {
                    resposta.setSuccess(false);
                    resposta.setMessage(e.getMessage());
                    logger.log(Level.SEVERE, "Falha ao serializar registro de auditoria " + id, e);
                }
            }
        } catch(Exception e) {
            // Any other failure, including a null result from localizarPorId that then fails on
            // getClasse, is reported as success false with the exception message.
            logger.log(Level.SEVERE, "Falha ao obter registro de auditoria " + id, e);
            resposta.setSuccess(false);
            resposta.setMessage(e.getMessage());
        }

        return resposta;
    }

    @GET
    @Path("/consulta")
    public ServiceResponseList<AuditoriaDTO> listAuditorias(@QueryParam("operador") Long idOperador,
                                                    @QueryParam("inicio") @IsoDate Date inicio,
                                                    @QueryParam("fim") @IsoDate Date fim,
                                                    @QueryParam("tipo")String tipo,
                                                    @QueryParam("cadastro")String entidade,
                                                    @QueryParam("start") int start,
                                                    @QueryParam("limit") int limit){

        // Start and end dates are mandatory. The operator, type and entity filters may be absent
        // and are passed on as null, and a missing start or limit becomes 0 because they are
        // primitive ints.
        Preconditions.checkNotNull(inicio);
        Preconditions.checkNotNull(fim);

        UsuarioSistema operador = null;
        // The operator id is resolved to its UsuarioSistema entity because searchAuditoria takes
        // the entity, not the id.
        if(idOperador != null) {
            operador = usuarioSistemaDAO.localizarPorId(idOperador);
        }

        ResultadoConsulta<Auditoria> retorno = auditoriaDAO.searchAuditoria(operador, inicio, fim, tipo, entidade, start, limit);

        ServiceResponseList<AuditoriaDTO> resultado = new ServiceResponseList<AuditoriaDTO>();

        // A null result from the DAO is reported as success false with no data or count, rather
        // than as an empty list.
        if(retorno!=null){
            resultado.setSuccess(Boolean.TRUE);
            resultado.setTotalCount(retorno.count);
            resultado.setDados(AuditoriaDTO.fromAuditoriaList(retorno.dados));
        } else {
            resultado.setSuccess(Boolean.FALSE);
        }

        return resultado;
    }

    @GET
    @Path("/impressaoConsulta")
    public Response printAuditoriaReport(@CookieParam("session_id") String sessionid,
                                         @QueryParam("operador") Long idOperador,
                                         @QueryParam("inicio") @IsoDate Date inicio,
                                         @QueryParam("fim") @IsoDate Date fim,
                                         @QueryParam("tipo")String tipo,
                                         @QueryParam("cadastro")String entidade,
                                         @QueryParam("start") int start,
                                         @QueryParam("limit") int limit) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The session cookie identifies the user whose name is printed on the report and who is
        // passed to logReportEmission.
        UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);

        ConfiguracoesEstacionamento ce = configuracoesEstacionamentoDAO.obterConfiguracoes();

        // The header defaults to an empty string and is replaced only when a non-empty name is
        // configured; e.g. code 12 and name Central give "12 - Central".
        params.put("CODIGO_NOME_ESTACIONAMENTO", "");
        if(ce != null && ce.getNomeEstacionamento() != null && !ce.getNomeEstacionamento().isEmpty()) {
            params.put("CODIGO_NOME_ESTACIONAMENTO", ce.getCodigoEstacionamento() + " - " + ce.getNomeEstacionamento());
        }
        params.put("PATH_ICONE", getIconPath());
        params.put("USUARIO", us.getNome());
        // The template receives the period bounds as java.sql.Timestamp copies of the query dates.
        params.put("DATA_INICIAL", new Timestamp(inicio.getTime()));
        params.put("DATA_FINAL", new Timestamp(fim.getTime()));

        Preconditions.checkNotNull(inicio);
        Preconditions.checkNotNull(fim);

        UsuarioSistema operador = null;
        if(idOperador != null) {
            operador = usuarioSistemaDAO.localizarPorId(idOperador);
        }

        // This is the same search as listAuditorias with the same start and limit, so the PDF
        // contains only the requested page of results.
        ResultadoConsulta<Auditoria> retorno = auditoriaDAO.searchAuditoria(operador, inicio, fim, tipo, entidade, start, limit);

        List<AuditoriaDTO> consulta = new ArrayList<AuditoriaDTO>();
        // A null search result leaves the list empty, so the template is still filled and a report
        // with no rows is produced.
        if (retorno != null) {
            consulta.addAll(AuditoriaDTO.fromAuditoriaList(retorno.dados));
        }

        String obs = "Relatório de Auditoria de Alterações do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";

        // The emission is logged before the report is filled, with a description built from the
        // formatted period.
        logReportEmission(us, obs);
        JRDataSource dataSource = super.createDataSource(consulta);

        // Opens the named template, fills it from the DTO data source and the parameter map, and
        // returns the result as a PDF Response.
        return super
                .fillReportWithDataSource(
                        super.openReportStream("estacionamento/relatorioauditoriaalteracoesnoperiodo"),
                        dataSource, params, Format.PDF);
    }

}
