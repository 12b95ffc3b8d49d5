/*
 * Serves presence records (EstadoPresenca) under /presenca. The queries call PresencaController
 * directly. The setor, perfil and grupo filters are resolved from optional ids, and results are
 * paged with start and limit. Both removal endpoints follow the same sequence. First the presence
 * record is removed. Then a registered user is reset in AntipassbackController and passed to
 * ajustarVagas, or a UsuarioAvulso is expired, deactivated and updated. Last, a LogEventoOperador
 * entry naming the logged-in operator is written. Every endpoint catches all exceptions and
 * reports them as success=false with the exception message.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.parameters.IsoDate;
import renvivik.controleacesso.dao.GrupoVagasDAO;
import renvivik.controleacesso.dao.LogEventoOperadorDAO;
import renvivik.controleacesso.dao.PerfilAcessoDAO;
import renvivik.controleacesso.dao.SetorDAO;
import renvivik.controleacesso.dao.UsuarioAvulsoDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.dto.PresencaAvulsoDTO;
import renvivik.controleacesso.dto.PresencaUsuarioDTO;
import renvivik.controleacesso.dto.UsuarioValidacaoDTO;
import renvivik.controleacesso.helpers.EntityManagerHelper;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.EstadoPresenca;
import renvivik.controleacesso.model.GrupoVagas;
import renvivik.controleacesso.model.LogEventoOperador;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.Visitante;
import renvivik.controleacesso.model.estacionamento.EstadoUsuarioAvulso;
import renvivik.controleacesso.model.estacionamento.Setor;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.responses.ServiceResponseList;
import renvivik.controleacesso.responses.ServiceResponseUnique;
import renvivik.controleacesso.server.AntipassbackController;
import renvivik.controleacesso.server.LogAcessoController;
import renvivik.controleacesso.server.PresencaController;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ws.rs.CookieParam;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/presenca")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.ALTERARPRESENCA, permissoesAlternativas = { Permissao.VISUALIZARPRESENCA })
public class PresencaService {

	private SetorDAO setorDAO = new SetorDAO();
	private PerfilAcessoDAO perfilAcessoDAO = new PerfilAcessoDAO();
	private GrupoVagasDAO grupoVagasDAO = new GrupoVagasDAO();
	
	// Each service object gets its own PresencaController, while the antipassback and access-log
	// controllers below are the shared getInstance objects.
	private PresencaController presencaController = new PresencaController();
	private Logger logger = Logger.getLogger(PresencaService.class.getName());
	private LogEventoOperadorDAO logEventoOperadorDAO = new LogEventoOperadorDAO();

	private AntipassbackController antipassbackController = AntipassbackController.getInstance();
	private LogAcessoController logAcessoController = LogAcessoController.getInstance();
	private UsuarioAvulsoDAO usuarioAvulsoDAO = new UsuarioAvulsoDAO();
	
	private UsuarioDAO<Usuario> usuarioDAO = new UsuarioDAO<>();
	
	@GET
	@Path("/consultar")
	@Produces(MediaType.APPLICATION_JSON)
	public ServiceResponseList<EstadoPresenca> consultarPresenca() {
		ServiceResponseList<EstadoPresenca> retorno = new ServiceResponseList<EstadoPresenca>();
		try {
			List<EstadoPresenca> resultado = presencaController.listar();
			// A null list still counts as success, with total 0 and no data.
			if (resultado != null) {
				retorno.setDados(resultado);
				retorno.setTotalCount((long) resultado.size());
			} else {
				retorno.setTotalCount(0L);
			}
			retorno.setSuccess(true);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao consultar presença", e);
			retorno.setSuccess(false);
			retorno.setMessage(e.getMessage());
		}
		return retorno;
	}

	@POST
	@Path("/remover")
	@Produces(MediaType.APPLICATION_JSON)
	public ServiceResponseUnique<EstadoPresenca> removerPresenca(@FormParam("id") Long id) {
		ServiceResponseUnique<EstadoPresenca> retorno = new ServiceResponseUnique<EstadoPresenca>();
		try {
			// A null return from removerPorId is answered as "Presença não encontrada", and
			// nothing else is changed.
			EstadoPresenca ep = presencaController.removerPorId(id);
			if (ep != null) {
				if (ep.getUsuario() != null) {
					// These calls run after the presence is already removed, so an exception here
					// reports failure even though the removal stands. ajustarVagas receives a DTO
					// built from the user and 0 for both int arguments.
					antipassbackController.reset(ep.getUsuario());
					logAcessoController.ajustarVagas(new UsuarioValidacaoDTO(ep.getUsuario()), 0, 0);
				}
				if (ep.getUsuarioAvulso() != null) {
					// The avulso's validity is set to the current time and it is marked inactive,
					// then saved through update.
					ep.getUsuarioAvulso().setValidade(new Date());
					ep.getUsuarioAvulso().setAtivo(false);
					usuarioAvulsoDAO.update(ep.getUsuarioAvulso());
				}
				retorno.setSuccess(true);
				
				LogEventoOperador log = new LogEventoOperador();
				log.setHorario(new Date());
				log.setTipo(LogEventoOperador.TipoEventoOperador.REMOVER_PRESENCA);
				log.setOperador(EntityManagerHelper.obterUsuarioLogado());
				// The wording names a visitor, a user or an avulso. The avulso branch relies on a
				// record with no Usuario having a UsuarioAvulso.
				if (ep.getUsuario() != null) {
					if (ep.getUsuario() instanceof Visitante) {
						log.setObs("Presença do visitante "+ep.getUsuario().getNome()+" removida.");	
					} else {
						log.setObs("Presença do usuário "+ep.getUsuario().getNome()+" removida.");						
					}
				} else {
					log.setObs("Presença do avulso "+ep.getUsuarioAvulso().getCodigo()+" removida.");					
				}
				// The log is written after success is set; if novo throws, the catch turns the
				// reply into a failure although the removal already happened.
				logEventoOperadorDAO.novo(log);
				
				// The log observation doubles as the reply message, e.g. "Presença do usuário X
				// removida." for a user named X.
				retorno.setMessage(log.getObs());
			} else {
				retorno.setSuccess(false);
				retorno.setMessage("Presença não encontrada");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao remover presença", e);
			retorno.setSuccess(false);
			retorno.setMessage(e.getMessage());
		}
		return retorno;
	}
	
	@POST
	@Path("/alterarStatus")
	@Produces(MediaType.APPLICATION_JSON)
	public ServiceResponseUnique<EstadoPresenca> alterarStatus(
			@FormParam("idUsuario") Long idUsuario, 
			@FormParam("idPontoAcesso") Long idPontoAcesso,
			@FormParam("dataHora") @IsoDate Date data,
			@CookieParam("session_id") String sessionid) {
		// Runs the same flow as removerPresenca, but keyed by user id: the user's current presence
		// is found first, then removed by its own id, and the log text says the status was
		// changed.
		ServiceResponseUnique<EstadoPresenca> retorno = new ServiceResponseUnique<EstadoPresenca>();
		try {
			// An id that matches no user is answered as "Usuário não encontrado".
			Usuario usuario = usuarioDAO.localizarPorId(idUsuario);
			if (usuario != null) {
				EstadoPresenca ep = presencaController.localizarPorUsuario(usuario);
				if (ep != null) {
					// The record returned by the removal replaces the one that was found, and the
					// remaining steps act on it.
					ep = presencaController.removerPorId(ep.getId());
					if (ep.getUsuario() != null) {
						antipassbackController.reset(ep.getUsuario());
						logAcessoController.ajustarVagas(new UsuarioValidacaoDTO(ep.getUsuario()), 0, 0);
					}
					if (ep.getUsuarioAvulso() != null) {
						ep.getUsuarioAvulso().setValidade(new Date());
						ep.getUsuarioAvulso().setAtivo(false);
						usuarioAvulsoDAO.update(ep.getUsuarioAvulso());
					}
					retorno.setSuccess(true);
					
					LogEventoOperador log = new LogEventoOperador();
					log.setHorario(new Date());
					// The event is logged with type REMOVER_PRESENCA, the same type as an explicit
					// removal; only the text differs.
					log.setTipo(LogEventoOperador.TipoEventoOperador.REMOVER_PRESENCA);
					log.setOperador(EntityManagerHelper.obterUsuarioLogado());
					if (ep.getUsuario() != null) {
						if (ep.getUsuario() instanceof Visitante) {
							log.setObs("Status do visitante "+ep.getUsuario().getNome()+" alterado.");	
						} else {
							log.setObs("Status do usuário "+ep.getUsuario().getNome()+" alterado.");						
						}
					} else {
						log.setObs("Status do avulso "+ep.getUsuarioAvulso().getCodigo()+" alterado.");					
					}
					logEventoOperadorDAO.novo(log);
					
					retorno.setMessage(log.getObs());
				} else {
					retorno.setSuccess(false);
					// A known user with no presence record gets this failure, and nothing is
					// changed.
					retorno.setMessage("Usuário não está no pátio");
				}
			} else {
				retorno.setSuccess(false);
				retorno.setMessage("Usuário não encontrado");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao alterar status do usuário", e);
			retorno.setSuccess(false);
			retorno.setMessage(e.getMessage());
		}
		return retorno;
	}
	
	@GET
	@Path("/consultarUsuarios")
	@Produces("application/json")
	public ServiceResponseList<PresencaUsuarioDTO> consultarUsuarios(
			@QueryParam("idSetor") Long idSetor,
			@QueryParam("idPerfil") Long idPerfil,
			@QueryParam("idGrupo") Long idGrupo,
			@QueryParam("somenteVisitantes") @DefaultValue("false") Boolean somenteVisitantes,
			@QueryParam("start") @DefaultValue("0") Integer start,
			@QueryParam("limit") @DefaultValue("20") Integer limit
			) {
		ServiceResponseList<PresencaUsuarioDTO> retorno = new ServiceResponseList<PresencaUsuarioDTO>();
		try {
			// A filter whose id is not given stays null and reaches the controller as null.
			Setor setor = null;
			PerfilAcesso perfilAcesso = null;
			GrupoVagas grupoVagas = null;
			if (idSetor != null) {
				setor = setorDAO.localizarPorId(idSetor);
			}
			if (idPerfil != null) {
				perfilAcesso = perfilAcessoDAO.localizarPorId(idPerfil);
			}
			if (idGrupo != null) {
				grupoVagas = grupoVagasDAO.localizarPorId(idGrupo);
			}
			// Guards against a null flag despite the default, so the controller always receives
			// true or false.
			if (somenteVisitantes == null) {
				somenteVisitantes = false;
			}
			// start and limit pass through unchanged; their defaults are 0 and 20.
			ResultadoConsulta<EstadoPresenca> resultado = presencaController.consultarUsuarios(setor, perfilAcesso, grupoVagas, somenteVisitantes, start, limit);
			if (resultado != null) {
				retorno.setDados(PresencaUsuarioDTO.fromEstadoPresencaList(resultado.dados));
				// totalCount comes from resultado.count rather than from the size of the converted
				// list.
				retorno.setTotalCount(resultado.count);
			} else {
				// A null result is still a success, with total 0 and no data.
				retorno.setTotalCount(0L);
			}
			retorno.setSuccess(true);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao consultar presença usuarios", e);
			retorno.setSuccess(false);
			retorno.setMessage(e.getMessage());			
		}
		return retorno;
	}
	
	@GET
	@Path("/consultarAvulsos")
	@Produces("application/json")
	public ServiceResponseList<PresencaAvulsoDTO> consultarAvulsos(
			@QueryParam("idSetor") Long idSetor,
			@QueryParam("estado") @DefaultValue("TODOS") EstadoUsuarioAvulso estado,
			@QueryParam("start") @DefaultValue("0") Integer start,
			@QueryParam("limit") @DefaultValue("20") Integer limit
			) {
		ServiceResponseList<PresencaAvulsoDTO> retorno = new ServiceResponseList<PresencaAvulsoDTO>();
		try {
			EstadoUsuarioAvulso estadoUsuarioAvulso = EstadoUsuarioAvulso.TODOS;
			Setor setor = null;
			if (idSetor != null) {
				setor = setorDAO.localizarPorId(idSetor);
			}
			if (estado != null) {
				estadoUsuarioAvulso = estado;
			}
			// Paging works as in consultarUsuarios: start and limit are forwarded with defaults 0
			// and 20.
			ResultadoConsulta<EstadoPresenca> resultado = presencaController.consultarAvulsos(setor, estadoUsuarioAvulso, start, limit);
			if (resultado != null) {
				retorno.setDados(PresencaAvulsoDTO.fromEstadoPresencaList(resultado.dados));
				retorno.setTotalCount(resultado.count);
			} else {
				retorno.setTotalCount(0L);
			}
			retorno.setSuccess(true);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Falha ao consultar presença avulsos", e);
			retorno.setSuccess(false);
			retorno.setMessage(e.getMessage());			
		}
		return retorno;
	}
}
