/*
 * REST resource that looks up users and residents, guarded by the access permissions listed on the
 * class. /resumo resolves an account to its parent user and combines that user's antipassback
 * statuses with up to 50 recent access logs into one summary. /consultaUsuariosEMoradores lists
 * users and residents. /textSearchUsuariosEMoradores runs a paged text search limited to records
 * whose tipo is U or M. The first two endpoints catch any exception and report it through the
 * response's success flag and message.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.AntipassbackStatusDAO;
import renvivik.controleacesso.dao.LogAcessoDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.dto.ResumoEstadoUsuarioDTO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.jpa.ResultadoConsulta;
import renvivik.controleacesso.model.AntipassbackStatus;
import renvivik.controleacesso.model.LogAcesso;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.responses.ServiceResponseList;
import renvivik.controleacesso.responses.ServiceResponseUnique;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;

import java.util.List;
import java.util.Map;

import javax.annotation.ManagedBean;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Service para consultar usuários e moradores.
 */
@Path("/todosUsuarios")
@ManagedBean
@PermissaoRequerida(permissoes = {Permissao.USUARIOS,
								  Permissao.VISITANTES,
								  Permissao.MORADORES,
								  Permissao.FUNCIONARIOS,
								  Permissao.VEICULOS,
								  Permissao.CONSULTADADOSUSUARIO
								  })
public class TodosUsuariosService extends CrudService<Usuario>{
	
	// One DAO instance of each kind per service object, created in the constructor; usuarioDao
	// also backs the inherited CRUD operations through getDao.
	private UsuarioDAO usuarioDao;
	private AntipassbackStatusDAO antipassbackDao;
	private LogAcessoDAO logAcessoDao;
	
	public TodosUsuariosService() {
		usuarioDao = new UsuarioDAO(); 
		antipassbackDao = new AntipassbackStatusDAO();
		logAcessoDao = new LogAcessoDAO();
	}

	@Override
	public BaseDAO<Usuario> getDao() {
		// The raw cast adapts the DAO to the generic type CrudService expects.
		return (BaseDAO) usuarioDao;
	}
	
	@Path("/resumo")
	@GET
	@Produces("application/json")
	public ServiceResponseUnique<ResumoEstadoUsuarioDTO> consultarEstadoUsuario(@QueryParam("id") Long id) {
		ServiceResponseUnique<ResumoEstadoUsuarioDTO> resp = new ServiceResponseUnique<ResumoEstadoUsuarioDTO>();
		try {
			// If the lookup returns null, the next line throws, and the catch turns that into the
			// failure response.
			Usuario usuario = (Usuario) usuarioDao.localizarPorId(id);
			// o resumo é sempre do usuário principal
			if (usuario.getIdUsuarioPai() != null) {
				// A child account is replaced by its parent, so the summary always describes the
				// main user; only one level is climbed.
				usuario = usuario.getUsuariopai();
			}
			List<AntipassbackStatus> antipassbackStatuses = antipassbackDao.findByUsuarioOrParent(usuario.getId());
			// Passes 50 as the limit and keeps only the dados list of the returned result.
			List<LogAcesso> logAcesso = logAcessoDao.consultarUltimosAcessos(usuario, 50).dados;
			ResumoEstadoUsuarioDTO estado = new ResumoEstadoUsuarioDTO(usuario, logAcesso, antipassbackStatuses);
			resp.setDados(estado);
			resp.setSuccess(true);
		} catch (Exception e) {
			resp.setSuccess(false);
			resp.setMessage("Falha ao consultar estado do usuário");
		}
		return resp;
	}

	@GET
	@Path("/consultaUsuariosEMoradores")
	public ServiceResponseList<Usuario> consultarUsuariosEMoradores() {
		ServiceResponseList<Usuario> resposta = new ServiceResponseList<Usuario>();
		try {
			List<Usuario> usuarios = (usuarioDao).listarUsuariosEMoradores();
			if (usuarios != null) {
				resposta.setDados(usuarios);
				resposta.setSuccess(true);
				resposta.setMessage("Usuários/Moradores encontrados com sucesso.");
			} else {
				resposta.setSuccess(false);
				resposta.setMessage("Não foi possível localizar o usuários/moradores.");
			}
		} catch (Exception e) {
			resposta.setSuccess(false);
			// Unlike /resumo, this endpoint returns the exception's own message to the caller.
			resposta.setMessage(e.getMessage());
		}
		return resposta;
	}

	@GET
	@Path("/textSearchUsuariosEMoradores")
	@Produces("application/json; charset=UTF-8")
	public ServiceResponseList<Map<String, Object>> textSearchUsuariosEMoradores(@QueryParam("q") String query,
			@QueryParam("field") String field, @QueryParam("start")int start, @QueryParam("limit")int limit) {
		// start and limit are primitive ints, so missing query parameters arrive as 0. For
		// example, ?q=ana searches from start 0 with a page size of 15.
		if (limit == 0) limit = 15;
		// The value "ALL" is passed to the DAO as null; any other field value is passed unchanged.
		if (field != null && field.equals("ALL")) {
			field = null;
		}
		// The fixed filter restricts matches to tipo U or M.
		ResultadoConsulta<Map<String, Object>> resultado = usuarioDao.textSearchByIndexedFields(query, field,"(tipo:U OR tipo:M)",start, limit);
		ServiceResponseList<Map<String, Object>> resp = new ServiceResponseList<Map<String, Object>>();
		if (resultado != null && resultado.dados != null) {
			resp.setSuccess(true);
			resp.setDados(resultado.dados);
			resp.setTotalCount(resultado.count);
		} else {
			resp.setSuccess(true);
			resp.setTotalCount(0l);
		}
		return resp;
	}
}
