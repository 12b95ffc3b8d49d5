/*
 * Serves the condominium's PDF reports through GET endpoints under /condominio/relatorio, each
 * filling a compiled report under reports/condominio, and the class is marked with the RELATORIOS
 * permission requirement. Every handler looks up the caller from the session_id cookie and records
 * a report-emission log entry for that user. It then opens the report stream and a new connection
 * and passes both to the inherited fillReportWithConnection. That method adds the logo and icon
 * paths, fills the report, closes the connection and returns the file, or a server error if
 * filling fails. Logging happens before filling, so a failed fill still leaves an emission entry.
 * The per-apartment and per-user handlers fall back to their broader siblings when no id is given.
 */
package renvivik.controleacesso.service.report;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.parameters.IsoDate;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.ManagedBean;
import javax.naming.NamingException;
import javax.ws.rs.CookieParam;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Serviço para gerar os relatórios do condomínio
 * 
 */
@Path("/condominio/relatorio")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.RELATORIOS)
public class CondominioReportResource extends BaseReportService {

    /**
     * Lists registered apartments, with SOMENTE_ATIVOS carrying the somenteativos flag; JAX-RS
     * sets that primitive boolean to false when the query parameter is absent.
     */
    @GET
    @Path("/apartamentosCadastrados")
    public Response apartmentsRegisteredReport(@CookieParam("session_id") String sessionid, 
            @QueryParam("somenteativos") boolean somenteAtivos) throws SQLException, IOException, NamingException {

        HashMap<String, Object> params = new HashMap<>();
        // The user returned for the cookie is used only as the operator of the log entry in this
        // handler, and in all the other handlers except the period and filtered ones, which use it
        // the same way.
        UsuarioSistema usuario = SessionManager.getUsuarioSistema(sessionid);
        params.put("SOMENTE_ATIVOS", somenteAtivos);
        String obs = "Relatório de Apartamentos Cadastrados.";
        logReportEmission(usuario, obs);
        // Arguments are evaluated left to right, so the report stream is opened before the
        // connection. createConnection runs outside fillReportWithConnection's try, so its
        // SQLException, IOException or NamingException escapes this method instead of becoming a
        // server-error response.
        return super.fillReportWithConnection(openReportStream("condominio/apartamentoscadastrados"), createConnection(), params, Format.PDF);

    }

    /**
     * Same flow as the apartments report, for registered residents, filtered by the same
     * somenteativos flag.
     */
    @GET
    @Path("/moradoresCadastrados")
    public Response residentsRegisteredReport(@CookieParam("session_id") String sessionid, 
             @QueryParam("somenteativos") boolean somenteAtivos) throws SQLException, IOException, NamingException {

        HashMap<String, Object> params = new HashMap<>();
        UsuarioSistema usuario = SessionManager.getUsuarioSistema(sessionid);
        params.put("SOMENTE_ATIVOS", somenteAtivos);
        String obs = "Relatório de Moradores Cadastrados.";
        logReportEmission(usuario, obs);
        return super.fillReportWithConnection(openReportStream("condominio/moradorescadastrados"), createConnection(), params, Format.PDF);

    }

    /**
     * Same flow again for registered vehicles, filtered by the same somenteativos flag.
     */
    @GET
    @Path("/veiculosCadastrados")
    public Response vehiclesRegisteredReport(@CookieParam("session_id") String sessionid, 
            @QueryParam("somenteativos") boolean somenteAtivos) throws SQLException, IOException, NamingException {

        HashMap<String, Object> params = new HashMap<>();
        UsuarioSistema usuario = SessionManager.getUsuarioSistema(sessionid);
        params.put("SOMENTE_ATIVOS", somenteAtivos);
        String obs = "Relatório de Veículos Cadastrados.";
        logReportEmission(usuario, obs);
        return super.fillReportWithConnection(openReportStream("condominio/veiculoscadastrados"), createConnection(), params, Format.PDF);

    }

    /**
     * Unlike the other period reports, this one rejects a missing inicio or fim up front with a
     * plain Exception instead of passing nulls on.
     */
    @GET
    @Path("/acessosCondominioPorData")
    public Response accessesCondominiumByDate(@CookieParam("session_id") String sessionid, 
            @QueryParam("inicio") @IsoDate Date inicio, 
            @QueryParam("fim") @IsoDate Date fim) throws Exception {

        if (inicio == null || fim == null) {
            throw new Exception("Intervalo de data não fornecido.");
        }
        HashMap<String, Object> params = new HashMap<>();
        UsuarioSistema usuario = SessionManager.getUsuarioSistema(sessionid);
        // Both ends are widened to whole days. For example, an inicio at 14:30 becomes
        // 00:00:00.000 of that day, and a fim at 09:00 becomes 23:59:59.999 of its day, so records
        // from the whole last day are included.
        params.put("DATA_INICIAL", startOfDay(inicio));
        params.put("DATA_FINAL", endOfDay(fim));
        // The log text shows both ends as dd/MM/yyyy from the original dates, not from the widened
        // timestamps.
        String obs = "Relatório de Acessos no Condomínio do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
        logReportEmission(usuario, obs);
        return super.fillReportWithConnection(openReportStream("condominio/acessoscondominioporperiodo"), createConnection(), params, Format.PDF);

    }

    /**
     * Covers accesses across all apartments. It is also the target of accessesByApartmentDate when
     * no apartment id is sent.
     */
    @GET
    @Path("/acessosApartamentosPorData")
    public Response accessesApartmentsByDate(@CookieParam("session_id") String sessionid,
            @QueryParam("inicio") @IsoDate Date inicio, 
            @QueryParam("fim") @IsoDate Date fim) throws SQLException, IOException, NamingException {

        HashMap<String, Object> params = new HashMap<>();
        UsuarioSistema usuario = SessionManager.getUsuarioSistema(sessionid);
        params.put("DATA_INICIAL", startOfDay(inicio));
        params.put("DATA_FINAL", endOfDay(fim));
        String obs = "Relatório de Acessos de Apartamentos do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
        logReportEmission(usuario, obs);
        return super.fillReportWithConnection(openReportStream("condominio/acessosapartamentosporperiodo"), createConnection(), params, Format.PDF);
    }

    @GET
    @Path("/acessosPorApartamentoData")
    public Response accessesByApartmentDate(@CookieParam("session_id") String sessionid, 
            @QueryParam("inicio") @IsoDate Date inicio, 
            @QueryParam("fim") @IsoDate Date fim,
            @QueryParam("idApartamento") Long idApartamento,
            @QueryParam("nomeApartamento") String nomeApartamento) throws SQLException, IOException, NamingException {

        // Without an id the whole call is delegated, so nomeApartamento is ignored and only the
        // delegate's log entry, with its own text, is written.
        if (idApartamento == null) {
            return accessesApartmentsByDate(sessionid, inicio, fim);
        }

        HashMap<String, Object> params = new HashMap<>();
        UsuarioSistema usuario = SessionManager.getUsuarioSistema(sessionid);
        params.put("DATA_INICIAL", startOfDay(inicio));
        params.put("DATA_FINAL", endOfDay(fim));
        // ID narrows the report to one apartment. NOME_APARTAMENTO is passed as received and may
        // be null.
        params.put("ID", idApartamento);
        params.put("NOME_APARTAMENTO", nomeApartamento);
        String obs = "Relatório de Acessos por Apartamento do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
        logReportEmission(usuario, obs);
        return super.fillReportWithConnection(openReportStream("condominio/acessosporapartamentoporperiodo"), createConnection(), params, Format.PDF);
    }

    /**
     * Covers accesses in the period for the tipoUsuario string passed as TIPO. It also serves
     * accessesByUserDate when no user id arrives.
     */
    @GET
    @Path("/acessosUsuariosData")
    public Response accessesByUserType(@CookieParam("session_id") String sessionid, 
            @QueryParam("inicio") @IsoDate Date inicio, 
            @QueryParam("fim") @IsoDate Date fim,
            @QueryParam("tipoUsuario") String tipoUsuario) throws SQLException, IOException, NamingException {

        HashMap<String, Object> params = new HashMap<>();
        UsuarioSistema usuario = SessionManager.getUsuarioSistema(sessionid);
        params.put("DATA_INICIAL", startOfDay(inicio));
        params.put("DATA_FINAL", endOfDay(fim));
        params.put("TIPO", tipoUsuario);
        String obs = "Relatório de Acessos de Usuários do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
        logReportEmission(usuario, obs);

        return super.fillReportWithConnection(openReportStream("condominio/acessosusuarioscondonimioporperiodo"), createConnection(), params, Format.PDF);

    }

    @GET
    @Path("/acessosPorUsuarioData")
    public Response accessesByUserDate(@CookieParam("session_id") String sessionid, 
            @QueryParam("inicio") @IsoDate Date inicio, 
            @QueryParam("fim") @IsoDate Date fim,
            @QueryParam("idUsuario") Long idUsuario,
            @QueryParam("tipoUsuario") String tipoUsuario,
            @QueryParam("nomeUsuario") String nomeUsuario) throws SQLException, IOException, NamingException {

        // Without an id only the dates and tipoUsuario are forwarded, so nomeUsuario is dropped
        // and the delegate writes the single log entry.
        if (idUsuario == null) {
            return accessesByUserType(sessionid, inicio, fim, tipoUsuario);
        }

        HashMap<String, Object> params = new HashMap<>();
        UsuarioSistema usuario = SessionManager.getUsuarioSistema(sessionid);
        params.put("DATA_INICIAL", startOfDay(inicio));
        params.put("DATA_FINAL", endOfDay(fim));
        // ID, TIPO and NOME together select one user; the type is sent alongside the id rather
        // than replaced by it.
        params.put("ID", idUsuario);
        params.put("TIPO", tipoUsuario);
        params.put("NOME", nomeUsuario);
        String obs = "Relatório de Acessos por Usuário do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
        logReportEmission(usuario, obs);

        return super.fillReportWithConnection(openReportStream("condominio/acessosporusuarioscondonimioporperiodo"), createConnection(), params, Format.PDF);
    }

    /**
     * Shows parking-space occupancy per apartment, filtered by the same somenteativos flag as the
     * registration reports.
     */
    @GET
    @Path("/ocupacaoVagasApartamentos")
    public Response apartmentParkingOccupancy(@CookieParam("session_id") String sessionid, @QueryParam("somenteativos") boolean somenteAtivos) throws SQLException, IOException, NamingException {

        HashMap<String, Object> params = new HashMap<>();
        UsuarioSistema usuario = SessionManager.getUsuarioSistema(sessionid);
        params.put("SOMENTE_ATIVOS", somenteAtivos);
        String obs = "Relatório de Vagas de Apartamentos.";
        logReportEmission(usuario, obs);
        return super.fillReportWithConnection(openReportStream("condominio/ocupacaovagasapartamentos"), createConnection(), params, Format.PDF);

    }

    @GET
    @Path("/ocupacaoVagasGrupos")
    public Response parkingGroupsOccupancy(@CookieParam("session_id") String sessionid) throws SQLException, IOException, NamingException {

        // No report parameters are set here, so the map reaching fillReportWithConnection holds
        // only the caminho and ICONE entries that it adds.
        HashMap<String, Object> params = new HashMap<>();
        UsuarioSistema usuario = SessionManager.getUsuarioSistema(sessionid);
        String obs = "Relatório de Vagas de Grupos.";
        logReportEmission(usuario, obs);
        return super.fillReportWithConnection(openReportStream("condominio/ocupacaovagasgrupos"), createConnection(), params, Format.PDF);

    }

}
