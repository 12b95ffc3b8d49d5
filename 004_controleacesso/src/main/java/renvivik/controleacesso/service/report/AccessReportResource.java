/*
 * Serves GET endpoints under /report, each producing a PDF from a named report template. Each
 * report path resolves the caller's UsuarioSistema from the session_id cookie, puts query values
 * into a parameter map under the keys its template reads, logs the emission with a descriptive
 * text through logReportEmission, and then fills the template. Every endpoint except
 * visitAuditReport fills against a new connection from createConnection; visitAuditReport loads
 * visits through the DAOs and fills from an in-memory data source. Endpoints that take an optional
 * boxed id delegate to their unfiltered sibling when that id is absent.
 */
package renvivik.controleacesso.service.report;

import renvivik.controleacesso.dao.DestinoVisitaDAO;
import renvivik.controleacesso.dao.VisitaDAO;
import renvivik.controleacesso.dao.VisitanteDAO;
import renvivik.controleacesso.dto.VisitaDTO;
import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.DestinoVisita;
import renvivik.controleacesso.model.Visita;
import renvivik.controleacesso.model.Visitante;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.parameters.IsoDate;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.annotation.ManagedBean;
import javax.naming.NamingException;
import javax.ws.rs.CookieParam;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Every endpoint below sits under the class-level PermissaoRequerida annotation listing both
 * RELATORIOS and RELATORIOS_VISITAS. The class declares no fields of its own, so per-request state
 * lives only in each method's local parameter map.
 */
@Path("/report")
@ManagedBean
@PermissaoRequerida(permissoes = {Permissao.RELATORIOS, Permissao.RELATORIOS_VISITAS})
public class AccessReportResource extends BaseReportService {
	
	// Period report over all accesses. DATA_INICIAL and DATA_FINAL are produced by
	// startOfDay(inicio) and endOfDay(fim), while the obs text formats the raw inicio and fim. The
	// emission is logged before the template is opened or filled, so a fill that fails afterwards
	// still leaves its log entry.
	@GET
	@Path("/acessosPorData")
	public Response accessesByDate(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws SQLException, IOException, NamingException {
		// The keys must match the parameter names declared in the template passed to
		// openReportStream; nothing in this method checks them against the template.
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		String obs = "Relatório de Acessos do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		// Arguments are evaluated left to right, so the template stream is opened before the
		// connection is created; both go straight to fillReportWithConnection and this method
		// keeps no reference to either.
		return super.fillReportWithConnection(openReportStream("acessopordata"), createConnection(), params, Format.PDF);
	}
	
	// Same period bounds as accessesByDate plus ID for the access point. idPontoAcesso is a
	// primitive long, so under JAX-RS an absent pontoacesso arrives as 0 and the template receives
	// ID=0, not null.
	@GET
	@Path("/acessosPorPontoData")
	public Response accessesByAccessPoint(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("pontoacesso") long idPontoAcesso) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		params.put("ID", idPontoAcesso);
		String obs = "Relatório de Acessos por Ponto do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("pontos_periodo"), createConnection(), params, Format.PDF);
	}
	
	// Same shape as accessesByAccessPoint, but ID carries the user id from usuario and the
	// template is usuarios_periodo; an absent usuario likewise becomes 0.
	@GET
	@Path("/acessosPorUsuarioData")
	public Response accessesByUser(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("usuario") long idUsuario) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		params.put("ID", idUsuario);
		String obs = "Relatório de Acessos por Usuário do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("usuarios_periodo"), createConnection(), params, Format.PDF);
	}

	// Visitor period report: like accessesByDate it passes only the two bounds, so any narrowing
	// beyond the date range is done by the visitantes_periodo template.
	@GET
	@Path("/acessosVisitantePorData")
	public Response visitorAccessesByDate(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		String obs = "Relatório de Acessos de Visitantes do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("visitantes_periodo"), createConnection(), params, Format.PDF);
	}

	@GET
	@Path("/acessosVisitanteComDestinoPorData")
	public Response visitorAccessesByDestination(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("destino") String destino) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		// A missing destino is replaced by the empty string, so DESTINO is never null for the
		// template: a request without destino sends DESTINO="" while destino=X sends "X".
		params.put("DESTINO", (destino == null)?"":destino);
		String obs = "Relatório de Acessos de Visitantes Com Destino do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("acessovisitantecomdestinoperiodo"), createConnection(), params, Format.PDF);
	}

	// The host filter is split into two parameters, ID_RESPONSAVEL for the id and NOME_RESPONSAVEL
	// for the name. idResponsavel becomes 0 when absent, while nome is a String stored as given,
	// so it can be null.
	@GET
	@Path("/acessosVisitantePorResponsavelPorData")
	public Response visitorAccessesByHost(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("responsavel") long idResponsavel, @QueryParam("nome") String nome) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		params.put("ID_RESPONSAVEL", idResponsavel);
		params.put("NOME_RESPONSAVEL", nome);
		String obs = "Relatório de Acessos de Visitantes por Responsável do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("acessovisitanteporresponsavelperiodo"), createConnection(), params, Format.PDF);
	}
	
	// Period report on the registros_periodo template; it takes only the date range.
	@GET
	@Path("/acessosNaoCadastrado")
	public Response unregisteredUserAccesses(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		String obs = "Relatório de Acessos de Usuários Não Cadastrados do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("registros_periodo"), createConnection(), params, Format.PDF);
	}
	
	// Unlike the other period reports, each bound is built by combineDateAndTime from two query
	// values, inicio with hinicial and fim with hfinal, instead of startOfDay and endOfDay. acao
	// is a boxed Integer, so when absent ACAO is null rather than 0. The obs text formats only
	// inicio and fim, so the hour values do not appear in the emission log.
	@GET
	@Path("/acessosPorAcaoData")
	public Response accessesByAction(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("hinicial") @IsoDate Date hinicial, @QueryParam("hfinal") @IsoDate Date hfinal, @QueryParam("acao") Integer acao) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("DATA_INICIAL", combineDateAndTime(inicio, hinicial));
		params.put("DATA_FINAL", combineDateAndTime(fim, hfinal));
		params.put("ACAO", acao);
		String obs = "Relatório de Acessos Por Ação do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("acessoporacaodata"), createConnection(), params, Format.PDF);
	}
	
	// Registry listing with no date range. somenteativos is a primitive boolean, so an absent
	// value becomes false and SOMENTE_ATIVOS=false is sent; the flag is only forwarded, and its
	// effect is decided by the template.
	@GET
	@Path("/usuariosCadastrados")
	public Response registeredUsers(@CookieParam("session_id") String sessionid, @QueryParam("somenteativos") boolean somenteAtivos) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("SOMENTE_ATIVOS", somenteAtivos);
		String obs = "Relatório de Usuários Cadastrados.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("usuarioscadastrados"), createConnection(), params, Format.PDF);
	}	
	
	// Same SOMENTE_ATIVOS handling as registeredUsers, against the visitantescadastrados template.
	@GET
	@Path("/visitantesCadastrados")
	public Response registeredVisitors(@CookieParam("session_id") String sessionid, @QueryParam("somenteativos") boolean somenteAtivos) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("SOMENTE_ATIVOS", somenteAtivos);
		String obs = "Relatório de Visitantes Cadastrados.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("visitantescadastrados"), createConnection(), params, Format.PDF);
	}	
	
	// Same flag handling again, for the usuariosevisitantescadastrados template.
	@GET
	@Path("/usuarioseVisitantesCadastrados")
	public Response registeredUsersAndVisitors(@CookieParam("session_id") String sessionid, @QueryParam("somenteativos") boolean somenteAtivos) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("SOMENTE_ATIVOS", somenteAtivos);
		String obs = "Relatório de Usuários e Visitantes Cadastrados.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("usuariosevisitantescadastrados"), createConnection(), params, Format.PDF);
	}	
	
	// Takes no inputs: the parameter map stays empty, and only the session lookup and the emission
	// log come before the fill.
	@GET
	@Path("/visitantesPresentes")
	public Response presentVisitors(@CookieParam("session_id") String sessionid) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Visitantes Presentes.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("visitantespresentes"), createConnection(), params, Format.PDF);
	}	
	
	// Same empty-map pattern as presentVisitors, for the usuariospresentes template.
	@GET
	@Path("/usuariosPresentes")
	public Response presentUsers(@CookieParam("session_id") String sessionid) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Usuários Presentes.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("usuariospresentes"), createConnection(), params, Format.PDF);
	}	
	
	// Here the parameters are put before the session lookup; the order has no effect because
	// nothing in the map depends on us. ID carries the department id, 0 when departamento is
	// absent.
	@GET
	@Path("/acessosPorDepartamentoData")
	public Response accessesByDepartment(@CookieParam("session_id") String sessionid,  @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("departamento") long idDepartamento) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		params.put("ID", idDepartamento);
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Acessos Por Departamento do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("departamentoperiodo"), createConnection(), params, Format.PDF);
	}
	
	// Takes the same inputs and keys as accessesByDepartment; only the template and the obs text
	// differ, so a parameter change in one of these templates needs matching keys in the other
	// method.
	@GET
	@Path("/qtdeAcessosPorDepartamentoData")
	public Response accessCountByDepartment(@CookieParam("session_id") String sessionid,  @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("departamento") long idDepartamento) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		params.put("ID", idDepartamento);
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Quantidade de Acessos Por Departamento do Periodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("quantidadeacessodepartamento"), createConnection(), params, Format.PDF);
	}
	
	// Both branches send the same map holding only ID; incluirAdicionais only selects the
	// template. For example, incluirAdicionais=true fills usuarioscomadicionaispordepartamento,
	// while false or an absent value fills usuariopordepartamento. One log entry is written before
	// the branch either way.
	@GET
	@Path("/relatorioUsuarioPorDepartamento")
	public Response usersByDepartment(@CookieParam("session_id") String sessionid,  @QueryParam("departamento") long idDepartamento, @QueryParam("incluirAdicionais") boolean incluirAdicionais) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", idDepartamento);
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Usuários Por Departamento.";
		logReportEmission(us, obs);
		
		if (incluirAdicionais) {
			return super.fillReportWithConnection(openReportStream("usuarioscomadicionaispordepartamento"), createConnection(), params, Format.PDF);
		} else {
			return super.fillReportWithConnection(openReportStream("usuariopordepartamento"), createConnection(), params, Format.PDF);
		}
	}
	
	// operador is a boxed Long so its absence is detectable. When it is null the call delegates to
	// noteAccessesInPeriod with the same session and dates, which logs its own emission, so each
	// request writes exactly one log entry in either branch.
	@GET
	@Path("/acessoComObservacaoPorOperadorNoPeriodo")
	public Response noteAccessesByOperator(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("operador") Long idOperador) throws SQLException, IOException, NamingException {
		if (idOperador == null) {
			return noteAccessesInPeriod(sessionid, inicio, fim);
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			// The operator filter uses the key ID_USUARIO_SISTEMA, the same key
			// softwareAccessesByOperator sends.
			params.put("ID_USUARIO_SISTEMA", idOperador);
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			String obs = "Relatório de Acessos com Observação por Operador do Periodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("acessoviasoftwareporoperadorcomobspordata"), createConnection(), params, Format.PDF);		
		}
	}
	
	// Unfiltered counterpart of noteAccessesByOperator and the target of its null-operator
	// delegation; it sends only the two bounds.
	@GET
	@Path("/acessoComObservacaoNoPeriodo")
	public Response noteAccessesInPeriod(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Acessos com Observação do Operador do Periodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("acessoviasoftwarecomobspordata"), createConnection(), params, Format.PDF);
	}
	
	// Mirrors noteAccessesByOperator: a null operador delegates to softwareAccessesInPeriod,
	// otherwise ID_USUARIO_SISTEMA carries the operator id alongside the bounds.
	@GET
	@Path("/acessoViaSoftwarePorOperadorNoPeriodo")
	public Response softwareAccessesByOperator(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("operador") Long idOperador) throws SQLException, IOException, NamingException {
		if (idOperador == null) {
			return softwareAccessesInPeriod(sessionid, inicio, fim);
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			params.put("ID_USUARIO_SISTEMA", idOperador);
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			String obs = "Relatório de Acessos Via Software por Operador do Periodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("acessoviasoftwareporoperadorpordata"), createConnection(), params, Format.PDF);
		}
	}
	
	// Unfiltered software-access report, also reached through softwareAccessesByOperator when
	// operador is missing.
	@GET
	@Path("/acessoViaSoftwareNoPeriodo")
	public Response softwareAccessesInPeriod(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Acessos Via Software do Periodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("acessoviasoftwarepordata"), createConnection(), params, Format.PDF);
	}
	
	// Takes no inputs, so the template receives an empty parameter map.
	@GET
	@Path("/relatorioUsuarioAntipassback")
	public Response antipassbackUsers(@CookieParam("session_id") String sessionid) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Usuários com Antipassback.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("relatoriousuarioantipassback"), createConnection(), params, Format.PDF);		
	}
	
	// ID carries the profile id from perfil, 0 when absent.
	@GET
	@Path("/relatorioUsuarioPorPerfil")
	public Response usersByProfile(@CookieParam("session_id") String sessionid,  @QueryParam("perfil") long idPerfil) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", idPerfil);
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Usuários Por Perfil.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("usuarioporperfil"), createConnection(), params, Format.PDF);
	}
	
	// ID carries the access point id from ponto, 0 when absent.
	@GET
	@Path("/relatorioUsuarioPorPonto")
	public Response usersByAccessPoint(@CookieParam("session_id") String sessionid,  @QueryParam("ponto") long idPonto) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", idPonto);
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Usuários Por Ponto de Acesso.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("usuarioporpontodeacesso"), createConnection(), params, Format.PDF);
	}
	
	// ID carries the user id from usuario, 0 when absent, for the pontodeacessoporusuario
	// template.
	@GET
	@Path("/relatorioPontosPorUsuario")
	public Response accessPointsByUser(@CookieParam("session_id") String sessionid,  @QueryParam("usuario") long idUsuario) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", idUsuario);
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Pontos de Acesso por Usuário.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("pontodeacessoporusuario"), createConnection(), params, Format.PDF);
	}
	
	// Sends both ID for the profile and SOMENTE_ATIVOS; an absent somenteativos means false and an
	// absent perfil means 0.
	@GET
	@Path("/relatorioDestinoPorPerfil")
	public Response destinationsByProfile(@CookieParam("session_id") String sessionid,  @QueryParam("perfil") long idPerfil, @QueryParam("somenteativos") boolean somenteAtivos) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", idPerfil);
		params.put("SOMENTE_ATIVOS", somenteAtivos);
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Destinos Por Perfil.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("destinoporperfil"), createConnection(), params, Format.PDF);
	}
	
	// Sends only SOMENTE_ATIVOS, false when somenteativos is absent.
	@GET
	@Path("/relatorioDestinosCadastrados")
	public Response registeredDestinations(@CookieParam("session_id") String sessionid, @QueryParam("somenteativos") boolean somenteAtivos) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("SOMENTE_ATIVOS", somenteAtivos);
		String obs = "Relatório de Destinos Cadastrados.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("destinoscadastrados"), createConnection(), params, Format.PDF);
	}	
	
	// The visit reports build their bounds differently from the access reports: each is the raw
	// instant wrapped in a Timestamp, with no startOfDay or endOfDay, so the caller's time of day
	// is kept. inicio and fim must both be present, because getTime on a null Date throws
	// NullPointerException.
	@GET
	@Path("/relatorioVisitaPorDestinoNoPeriodo")
	public Response visitsByDestination(@CookieParam("session_id") String sessionid,  @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam ("destino") long idDestino) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("DATA_INICIAL", new Timestamp(inicio.getTime()));
		params.put("DATA_FINAL", new Timestamp(fim.getTime()));
		params.put("ID", idDestino);
		// PATH_DETALHE_ACESSO hands the template the location that getReportPath resolves for the
		// subreport; visitsByVisitor and visitsByVisitorAndDestination pass the same subreport
		// name.
		params.put("PATH_DETALHE_ACESSO", getReportPath("subrellogvisitasporvisitantenoperiodo"));
		String obs = "Relatório de Visitas Por Destino do Periodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("visitaspordestinonoperiodo"), createConnection(), params, Format.PDF);		
	}
	
	// Same raw Timestamp bounds and subreport path as visitsByDestination, with ID carrying the
	// visitor id instead of a destination id.
	@GET
	@Path("/relatorioVisitaPorVisitanteNoPeriodo")
	public Response visitsByVisitor(@CookieParam("session_id") String sessionid,  @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam ("visitante") long idVisitante) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("DATA_INICIAL", new Timestamp(inicio.getTime()));
		params.put("DATA_FINAL", new Timestamp(fim.getTime()));
		params.put("ID", idVisitante);
		params.put("PATH_DETALHE_ACESSO", getReportPath("subrellogvisitasporvisitantenoperiodo"));
		String obs = "Relatório de Visitas Por Visitante no Periodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("visitasporvisitantenoperiodo"), createConnection(), params, Format.PDF);		
	}
	
	// Two filters at once, so the ids use the distinct keys ID_DESTINO and ID_VISITANTE rather
	// than the single ID of the sibling reports. The obs text matches visitsByVisitor's, so log
	// entries do not tell these two reports apart.
	@GET
	@Path("/relatorioVisitaPorVisitanteeDestinoNoPeriodo")
	public Response visitsByVisitorAndDestination(@CookieParam("session_id") String sessionid,  @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam ("visitante") long idVisitante, @QueryParam ("destino") long idDestino) throws SQLException, IOException, NamingException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("DATA_INICIAL", new Timestamp(inicio.getTime()));
		params.put("DATA_FINAL", new Timestamp(fim.getTime()));
		params.put("ID_DESTINO", idDestino);
		params.put("ID_VISITANTE", idVisitante);
		params.put("PATH_DETALHE_ACESSO", getReportPath("subrellogvisitasporvisitantenoperiodo"));
		String obs = "Relatório de Visitas Por Visitante no Periodo de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("visitasporvisitanteedestinonoperiodo"), createConnection(), params, Format.PDF);		
	}
	
	// The only endpoint that fills from a data source instead of createConnection: it loads visits
	// through VisitaDAO.searchVisitas, converts them with VisitaDTO.fromVisitaList and wraps the
	// list with createDataSource. start and limit go straight to the search and, as primitive
	// ints, are 0 when absent. It declares no checked exceptions.
	@GET
	@Path("/impressaoConsultaVisita")
	public Response visitAuditReport(@CookieParam("session_id") String sessionid, @QueryParam("visitante") Long idVisitante, @QueryParam("destino") Long idDestino, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date termino, @QueryParam("start") int start, @QueryParam("limit") int limit) {
		VisitanteDAO visitanteDAO = new VisitanteDAO(); 
		DestinoVisitaDAO destinoVisitaDAO = new DestinoVisitaDAO();
		VisitaDAO visitaDAO = new VisitaDAO();
		// These stay null when their id is absent, and searchVisitas receives null for that criterion.
		Visitante visitante = null;
		DestinoVisita destinoVisita = null;
		HashMap<String, Object> params = new HashMap<>();
		// termino holds the fim query value. A null inicio or fim throws NullPointerException
		// here, before any entity lookup or search.
		params.put("DATA_INICIAL", new Timestamp(inicio.getTime()));
		params.put("DATA_FINAL", new Timestamp(termino.getTime()));
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		
		List<VisitaDTO> consulta = new ArrayList<>();
		
		if(idVisitante != null){
			visitante = visitanteDAO.localizarPorId(idVisitante);
		}
		
		if(idDestino != null){
			destinoVisita = destinoVisitaDAO.localizarPorId(idDestino);
		}
		
		// The search receives the original Date values, not the Timestamp copies placed in params.
		ResultadoConsulta<Visita> retorno = visitaDAO.searchVisitas(visitante, destinoVisita, inicio, termino, start, limit);
		// If searchVisitas returns null, consulta stays empty and a report with no rows is still
		// produced rather than an error.
		if(retorno != null){
			consulta.addAll(VisitaDTO.fromVisitaList(retorno.dados));
		}
		
		// The emission is logged only after the search has run, so a search that throws leaves no
		// log entry, whereas the other endpoints log before any query.
		String obs = "Relatório de Auditoria de Visitas do Período de " + formatDate(inicio) + " a " + formatDate(termino) + ".";
		logReportEmission(us, obs);
		JRDataSource dataSource = super.createDataSource(consulta);
		return super.fillReportWithDataSource(openReportStream("relatorioauditoriavisitanoperiodo"), dataSource, params, Format.PDF);	
	}
	
	// The only endpoint that checks its dates: if either is missing it throws a plain Exception
	// with a message before the session lookup, so nothing is logged. USUARIO carries the caller's
	// name, which needs getUsuarioSistema to return a user for the cookie, since a null result
	// fails at getNome.
	@GET
	@Path("/tentativasLoginNoPeriodo")
	public Response loginAttemptsInPeriod(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception {
		if ((inicio == null) || (fim == null)) {
			throw new Exception("Intervalo de data não fornecido.");
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		params.put("USUARIO", us.getNome());
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		String obs = "Relatório de Tentativas de Login do Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("relatoriotentativasloginnoperiodo"), createConnection(), params, Format.PDF);
	}
	
	// Takes no inputs, so the map stays empty; like the endpoints after it, it declares throws
	// Exception.
	@GET
	@Path("/gruposComVagasExtrasOcupadas")
	public Response groupsWithExtraSlotsOccupied(@CookieParam("session_id") String sessionid) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Grupos com Vagas Extras Ocupadas.";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("grupovagasextrasocupadas"), createConnection(), params, Format.PDF);
	}
	
	// Same empty-map pattern, for the logalerta template.
	@GET
	@Path("/logAlertasVagasExcedidas")
	public Response excessSlotAlertLog(@CookieParam("session_id") String sessionid) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		String obs = "Relatório de Alertas de Vagas Excedidas";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("logalerta"), createConnection(), params, Format.PDF);
	}
	
	// A null grupo delegates to extraSlotAccesses, which logs its own emission; otherwise ID_GRUPO
	// and the two bounds are sent. The session is resolved before the map is built here, which
	// does not change the result.
	@GET
	@Path("/relatorioAcessosVagasExtrasPorGrupo")
	public Response extraSlotAccessesByGroup(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("grupo") Long idGrupo) throws Exception {
		if (idGrupo == null) {
			return extraSlotAccesses(sessionid, inicio, fim);
		} else {
			UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("ID_GRUPO", idGrupo);
			params.put("DATA_INICIAL", startOfDay(inicio));
			params.put("DATA_FINAL", endOfDay(fim));
			String obs = "Relatório de Acessos  de Vagas Extras Por Grupo no Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
			logReportEmission(us, obs);
			return super.fillReportWithConnection(openReportStream("acessovagasextrasporgrupopordata"), createConnection(), params, Format.PDF);
		}
	}
	
	// Unfiltered extra-slot report and the delegation target of extraSlotAccessesByGroup; it sends
	// only the startOfDay and endOfDay bounds.
	@GET
	@Path("/relatorioAcessosVagasExtras")
	public Response extraSlotAccesses(@CookieParam("session_id") String sessionid, @QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim) throws Exception {
		UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DATA_INICIAL", startOfDay(inicio));
		params.put("DATA_FINAL", endOfDay(fim));
		String obs = "Relatório de Acessos  de Vagas Extras no Período de " + formatDate(inicio) + " a " + formatDate(fim) + ".";
		logReportEmission(us, obs);
		return super.fillReportWithConnection(openReportStream("acessovagasextraspordata"), createConnection(), params, Format.PDF);
	}
}
