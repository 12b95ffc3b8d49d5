/*
 * Serves REST endpoints under /logacessos for access log entries: queries by period, by filters or
 * for the latest N records, manual registration of an access event, and a list of users whose
 * counted entries outnumber their counted exits in a date range. Every query goes through the
 * shared LogAcessoDAO field and is wrapped in a ServiceResponseList carrying a success flag, the
 * rows and a total count. Some endpoints return a JSON string built by JsonHelper and others
 * return the response object for the framework to serialize. Manual registration hands off to the
 * LogAcessoController singleton and then writes an operator audit entry.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.dao.LogAcessoDAO;
import renvivik.controleacesso.dao.LogEventoOperadorDAO;
import renvivik.controleacesso.dao.PontoAcessoDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.dto.LogAcessoDTO;
import renvivik.controleacesso.dto.UsuarioAcesso;
import renvivik.controleacesso.dto.UsuarioValidacaoDTO;
import renvivik.controleacesso.helpers.JsonHelper;
import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.LogAcesso;
import renvivik.controleacesso.model.LogEventoOperador;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.TipoEventoAcesso;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.condominio.Veiculo;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.parameters.IsoDate;
import renvivik.controleacesso.responses.ServiceResponse;
import renvivik.controleacesso.responses.ServiceResponseList;
import renvivik.controleacesso.server.LogAcessoController;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ws.rs.CookieParam;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/logacessos")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.LOGACESSOS)
public class LogAcessoResource extends CrudService<LogAcesso> {

    /**
     * One DAO instance serves every endpoint here, and getDao hands the same instance to the
     * CrudService base class.
     */
    private LogAcessoDAO db = new LogAcessoDAO();
    private UsuarioDAO<Usuario> usuarioDAO = new UsuarioDAO<>();
    private PontoAcessoDAO pontoAcessoDAO = new PontoAcessoDAO();
    /**
     * Process-wide controller obtained once per resource instance and used only by
     * registrarEventoManual.
     */
    private LogAcessoController logAcessoController = LogAcessoController.getInstance();
    private Logger logger = Logger.getLogger(LogAcessoResource.class.getName());
    /**
     * Receives the operator audit entry written after a manual event is registered.
     */
    private LogEventoOperadorDAO logEventoOperadorDAO = new LogEventoOperadorDAO();

    @GET
    @Path("/searchByDateInterval")
    @Produces({MediaType.APPLICATION_JSON})
    public String searchByDateInterval(@QueryParam("dinicial") String dinicial, @QueryParam("dfinal") String dfinal, @QueryParam("start") int start, @QueryParam("limit") int limit) {
	// Both bounds are required; if either query parameter is absent, the else branch throws a
	// RuntimeException instead of building a failure response.
	if (dinicial != null && dfinal != null) {
	    // DatatypeConverter.parseDateTime reads XML Schema dateTime text, including any time-zone
	    // offset, and throws IllegalArgumentException on text it cannot read.
	    Date datainicio = javax.xml.bind.DatatypeConverter.parseDateTime(dinicial).getTime();
	    Date datafim = javax.xml.bind.DatatypeConverter.parseDateTime(dfinal).getTime();

	    ResultadoConsulta<LogAcesso> resultado = db.localizarPorPeriodo(datainicio, datafim, start, limit);

	    ServiceResponseList<LogAcesso> response = new ServiceResponseList();

	    if (resultado != null) {
		response.setSuccess(Boolean.TRUE);
		// The raw LogAcesso entities are serialized here, whereas localizar and ultimos first map
		// them to LogAcessoDTO.
		response.setDados(resultado.dados);
		response.setTotalCount(resultado.count);
	    } else {
		response.setSuccess(Boolean.FALSE);
	    }

	    return JsonHelper.toJson(response);
	} else {
	    throw new RuntimeException("Datas e Horas de início e fim são obrigatórias");
	}
    }

    @GET
    @Path("/localizar")
    @Produces("application/json")
    public ServiceResponseList<LogAcessoDTO> localizar(@QueryParam("inicio") @IsoDate Date inicio, @QueryParam("fim") @IsoDate Date fim, @QueryParam("start") int start, @QueryParam("limit") int limit, @QueryParam("usuario") Long idUsuario, @QueryParam("tipoEvento") TipoEventoAcesso tipoEvento) {
	// A null list reaches the DAO when no user is given, so the user criterion is left out of the
	// query.
	List<Long> idsDoUsuario = null;
	if (idUsuario != null) {
	    idsDoUsuario = new ArrayList();
	    Usuario usuario = usuarioDAO.localizarPorId(idUsuario);
	    // The requested id is added before the lookup, so it still filters the query even when no
	    // Usuario with that id exists.
	    idsDoUsuario.add(idUsuario);

	    if (usuario != null) {
		// Ids of the user's additional users and of the user's vehicles are added to the same
		// list, so one query returns events for all of them.
		for (Usuario adicional : usuario.getUsuariosadicionais()) {
		    idsDoUsuario.add(adicional.getId());
		}
		for (Veiculo vAdicional : usuario.getVeiculosUsuario()) {
		    idsDoUsuario.add(vAdicional.getId());
		}
	    }
	}
	ResultadoConsulta<LogAcesso> resultado = db.localizar(inicio, fim, idsDoUsuario, tipoEvento, start, limit);

	ServiceResponseList<LogAcessoDTO> response = new ServiceResponseList();

	if (resultado != null) {
	    response.setSuccess(Boolean.TRUE);
	    response.setDados(LogAcessoDTO.fromLogAcessoList(resultado.dados));
	    response.setTotalCount(resultado.count);
	} else {
	    response.setSuccess(Boolean.FALSE);
	}

	return response;
    }

    @GET
    @Path("/ultimos")
    @Produces({MediaType.APPLICATION_JSON})
    public String ultimos(@QueryParam("num") int num) {
	// num goes to the DAO unchecked; the result is mapped to DTOs and returned as a JSON string.
	ResultadoConsulta<LogAcesso> resultado = db.localizarUltimos(num);

	ServiceResponseList<LogAcessoDTO> response = new ServiceResponseList();

	if (resultado != null) {
	    response.setSuccess(Boolean.TRUE);
	    response.setDados(LogAcessoDTO.fromLogAcessoList(resultado.dados));
	    response.setTotalCount(resultado.count);
	} else {
	    response.setSuccess(Boolean.FALSE);
	}

	return JsonHelper.toJson(response);
    }

    @POST
    @Path("/registrarEventoManual")
    @PermissaoRequerida(permissoes = Permissao.REGISTRAREVENTOMANUAL)
    public ServiceResponse registrarEventoManual(@FormParam("idUsuario") Long idUsuario, @FormParam("idPonto") Long idPonto, @FormParam("direcao") Integer direcao, @FormParam("horario") @IsoDate Date horarioSaida, @CookieParam("session_id") String sessionid) {
	// These checks run before the try block, so a missing id or time throws NullPointerException
	// out of the method instead of producing a failure response.
	Preconditions.checkNotNull(idUsuario);
	Preconditions.checkNotNull(idPonto);
	Preconditions.checkNotNull(horarioSaida);
	ServiceResponse resposta = new ServiceResponse();
	try {
	    UsuarioValidacaoDTO usuario = usuarioDAO.buscarValidacaoPorId(idUsuario);
	    PontoAcesso ponto = pontoAcessoDAO.localizarPorId(idPonto);
	    if (usuario == null || ponto == null) {
		resposta.setSuccess(Boolean.FALSE);
		resposta.setMessage("Usuário ou pontos informados não existem.");
		return resposta;
	    }
	    // The session user taken from the cookie is passed to the controller and later recorded as
	    // the operator on the audit entry.
	    UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
	    // direcao is not validated and is passed on as received, even when null.
	    logAcessoController.registrarManual(usuario, ponto, us, direcao, horarioSaida);
	    resposta.setSuccess(Boolean.TRUE);
	    resposta.setMessage("Evento registrado com sucesso!");
	    // The operator log is written only after the event is registered. If writing it throws,
	    // the error is logged and the response still reports success.
	    try {
		LogEventoOperador
			log = new LogEventoOperador();//cria o log de evento de operador
		log.setHorario(new Date());
		log.setTipo(LogEventoOperador.TipoEventoOperador.EVENTO_MANUAL);
		log.setOperador(us);
		log.setObs("Evento de acesso manual registrado para: " + usuario.getNome());
		logEventoOperadorDAO.novo(log);
	    } catch (Exception e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	} catch (Exception e) {
	    logger.log(Level.SEVERE, e.getMessage(), e);
	    resposta.setSuccess(Boolean.FALSE);
	    resposta.setMessage(e.getMessage());
	}
	return resposta;
    }

    // lista os acessos de usuários com mais entradas do que saídas no período
    @GET
    @Path("/acessosUsuariosCadastrados")
    @PermissaoRequerida(permissoes = Permissao.CAIXAESTACIONAMENTO)
    public ServiceResponseList<UsuarioAcesso> acessosUsuariosCadastrados(@QueryParam("datainicio") @IsoDate Date dataInicio, @QueryParam("datatermino") @IsoDate Date dataTermino) {
	// Both queries cover the same whole days, from midnight of dataInicio to the last millisecond
	// of dataTermino, and differ only in their last argument; a null date fails inside
	// Calendar.setTime.
	ResultadoConsulta<LogAcesso> entradas = db.localizarAcessosPorPeriodo(startOfDay(dataInicio), endOfDay(dataTermino), 1, 0);

	ResultadoConsulta<LogAcesso> saidas = db.localizarAcessosPorPeriodo(startOfDay(dataInicio), endOfDay(dataTermino), 1, 1);
	ResultadoConsulta<LogAcesso> resultado = new ResultadoConsulta<LogAcesso>();

	// Each entry whose user has not been handled yet triggers a full count of that user's entries
	// and exits, so the work grows with entries times (entries + exits).
	for (int i = 0; i < entradas.dados.size(); i++) {
	    int qtdeAcessosEntrada = 0;
	    int qtdeAcessosSaida = 0;

	    if (entradas.dados.get(i).getUsuario() != null) {
		// Skips users already in the result, so each user appears at most once and is represented
		// by their first entry in list order.
		if (resultado.dados.stream().map(l -> l.getUsuario().getId()).noneMatch(entradas.dados.get(i).getUsuario().getId()::equals)) {
		    Long idUsuario = entradas.dados.get(i).getUsuario().getId();
		    for (int j = 0; j < entradas.dados.size(); j++) {
			if (entradas.dados.get(j).getUsuario() != null) {
			    if (idUsuario.equals(entradas.dados.get(j).getUsuario().getId())) {
				try {
				    // An event counts only if the card code parses to an integer above 10: "25"
				    // counts and "7" does not.
				    if (Integer.parseInt(entradas.dados.get(j).getUsuario().getCodigocartao()) > 10) {
					qtdeAcessosEntrada++;
				    }
				} catch (Exception e) {
				    // A card code that is not a number, or is null, makes parseInt throw, and such
				    // an event always counts.
				    qtdeAcessosEntrada++;
				}
			    }
			}
		    }
		    for (int j = 0; j < saidas.dados.size(); j++) {
			if (saidas.dados.get(j).getUsuario() != null) {
			    if (idUsuario.equals(saidas.dados.get(j).getUsuario().getId())) {
				try {
				    if (Integer.parseInt(saidas.dados.get(j).getUsuario().getCodigocartao()) > 10) {
					qtdeAcessosSaida++;
				    }
				} catch (Exception e) {
				    qtdeAcessosSaida++;
				}
			    }
			}
		    }
		    // Worked example: 3 counted entries and 2 counted exits put the user in the result; 2
		    // and 2 leave the user out.
		    if (qtdeAcessosEntrada > qtdeAcessosSaida) {
			resultado.dados.add(entradas.dados.get(i));
			resultado.count++;
		    }
		}

	    }
	}
	ServiceResponseList<UsuarioAcesso> response = new ServiceResponseList();

	if (resultado != null) {
	    response.setErrorCode(0);
	    response.setSuccess(Boolean.TRUE);
	    // The result holds one LogAcesso per included user, converted to UsuarioAcesso, and count
	    // equals the number of included users.
	    response.setDados(UsuarioAcesso.fromUsuarioAcessoList(resultado.dados));
	    response.setTotalCount(resultado.count);
	    response.setMessage("Usuários encontrados");
	} else {
	    response.setSuccess(Boolean.FALSE);
	}

	return response;
    }

    @Override
    public BaseDAO<LogAcesso> getDao() {
	// The raw cast lets the LogAcessoDAO field satisfy the BaseDAO<LogAcesso> return type.
	return (BaseDAO) db;
    }

    /**
     * Uses the default Calendar, so with the server's default time zone, a time of 14:30 becomes
     * 00:00:00.000 of the same day.
     */
    private java.sql.Timestamp startOfDay(Date date) {
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(date);
	calendar.set(Calendar.HOUR_OF_DAY, 0);
	calendar.set(Calendar.MINUTE, 0);
	calendar.set(Calendar.SECOND, 0);
	calendar.set(Calendar.MILLISECOND, 0);
	return new java.sql.Timestamp(calendar.getTime().getTime());
    }

    /**
     * Sets the time to 23:59:59.999 of the same day in the default time zone, so events in the
     * final second of dataTermino are still covered.
     */
    private java.sql.Timestamp endOfDay(Date date) {
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(date);
	calendar.set(Calendar.HOUR_OF_DAY, 23);
	calendar.set(Calendar.MINUTE, 59);
	calendar.set(Calendar.SECOND, 59);
	calendar.set(Calendar.MILLISECOND, 999);
	return new java.sql.Timestamp(calendar.getTime().getTime());
    }

}
