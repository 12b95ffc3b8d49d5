/*
 * REST resource for UsuarioAviso records that adds the inherited CRUD operations to a lookup for a
 * registration notice. Given a user id, it takes the first notice flagged as a registration
 * notice, saves a LogAlerta of type AVISO_DE_CADASTRO_VISITANTE, and returns that alert. Because
 * the alert is saved on each matching request, repeated calls create repeated alert records.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.LogAlertaDAO;
import renvivik.controleacesso.dao.UsuarioAvisoDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.LogAlerta;
import renvivik.controleacesso.model.TipoEventoAlerta;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.UsuarioAviso;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.responses.ServiceResponseUnique;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;

import java.util.List;

import javax.annotation.ManagedBean;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

@Path("/usuarioaviso")
@ManagedBean
@PermissaoRequerida(permissoes = {Permissao.USUARIOSAVISOS},
        permissoesAlternativas = {Permissao.USUARIOS,
                Permissao.VISITANTES,
                Permissao.VISITAS})
public class UsuarioAvisoService extends CrudService<UsuarioAviso> {
	
	private UsuarioAvisoDAO usuarioAvisoDao;
	// Used only to fetch a user's notices through buscarAvisos.
	private UsuarioDAO<Usuario> usuarioDAO;
	private LogAlertaDAO logAlertaDao;

	public UsuarioAvisoService() {
		usuarioAvisoDao = new UsuarioAvisoDAO();
		usuarioDAO = new UsuarioDAO<>();
		logAlertaDao = new LogAlertaDAO();
	}
	
	@Override
	public BaseDAO<UsuarioAviso> getDao() {
		return (BaseDAO) usuarioAvisoDao;
	}

	
	@GET
	@Path("/consultarAvisoDeCadastro")
	public ServiceResponseUnique<LogAlerta> consultarAvisoDeCadastro(@QueryParam("idUsuario") Long idUsuario) {
		ServiceResponseUnique<LogAlerta> sr = new ServiceResponseUnique<LogAlerta>();
		// If the id is null or no registration notice exists, the response is returned with
		// success and dados never set.
		if (idUsuario != null) {
			LogAlerta dados = gerarAlertaAvisoCadastro(idUsuario);
			if (dados != null) {
				sr.setSuccess(true);
				sr.setDados(dados);
				sr.setMessage("Aviso de cadastro de visitante");
			}
		}
		return sr;
	}
	
	/**
	 * Registra e retorna um alerta para o primeiro aviso de cadastro do usuário, ou null se não houver.
	 */
	private LogAlerta gerarAlertaAvisoCadastro(Long id) {
		if (id != null) {
			List<UsuarioAviso> avisos = usuarioDAO.buscarAvisos(id);
			if (avisos != null && avisos.size() > 0) {
				// The loop stops at the first notice whose avisoCadastro is true; any later
				// notices are ignored.
				for(UsuarioAviso ua:avisos) {
					if (ua.getAvisoCadastro()) {//já indica que é um aviso de cadastro
						LogAlerta alerta = new LogAlerta();
						alerta.setTipo(TipoEventoAlerta.AVISO_DE_CADASTRO_VISITANTE);
						// The alert text has the form "nome: descricao" taken from the matching
						// notice.
						alerta.setObs(ua.getNome()+": "+ua.getDescricao());
						// The alert is saved before it is returned, so the caller receives the
						// stored record.
						logAlertaDao.novo(alerta);
						return alerta;
					}
				}
			}
		}
		return null;
	}
	
}
