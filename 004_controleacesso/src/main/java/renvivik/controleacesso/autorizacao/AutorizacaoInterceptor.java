package renvivik.controleacesso.autorizacao;

import renvivik.controleacesso.annotation.MethodAnnotation;
import renvivik.controleacesso.dao.LicencaDAO;
import renvivik.controleacesso.dao.UsuarioSistemaDAO;
import renvivik.controleacesso.dto.LicencaDTO;
import renvivik.controleacesso.dto.LoginDTO;
import renvivik.controleacesso.helpers.EntityManagerHelper;
import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.model.permissoes.OperadorGrupoPermissao;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;

import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.commons.codec.binary.Base64;
import org.jboss.resteasy.annotations.interception.ServerInterceptor;
import org.jboss.resteasy.core.ResourceMethod;
import org.jboss.resteasy.core.ServerResponse;
import org.jboss.resteasy.spi.Failure;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.interception.AcceptedByMethod;
import org.jboss.resteasy.spi.interception.PreProcessInterceptor;

/**
 * Returning null from preProcess lets the resource method run; any ServerResponse returned
 * replaces the call.
 */
@Provider
@ServerInterceptor
public class AutorizacaoInterceptor implements AcceptedByMethod, PreProcessInterceptor {

	@Context protected HttpServletRequest request;
	@Context protected HttpServletResponse response;

	protected UsuarioSistemaDAO usuarioSistemaDAO = new UsuarioSistemaDAO();

	@Override
	public ServerResponse preProcess(HttpRequest request, ResourceMethod resource) throws Failure, WebApplicationException {

		// Inside this method, request is the RESTEasy parameter, while this.request is the
		// injected servlet request used for session lookup. The header is only consulted when no
		// session user exists.
		List<String> headerList = request.getHttpHeaders().getRequestHeader("Authorization");

		UsuarioSistema us = usuarioSessao();

		if (us == null) {
			//Usuário não existe sessão autenticada
			if (SessionManager.getSessionKey(this.request) != null) {
				// Status 419 tells a client with a stale session key to log in again, instead of
				// sending it into the Basic challenge.
				return (ServerResponse) ServerResponse.status(419).build(); //Acessou sessão inválida, necessita de sessão novamente
			}

			if (headerList == null || headerList.size() == 0) {
				// The WWW-Authenticate header makes browsers prompt for Basic credentials.
				return (ServerResponse) ServerResponse.status(Response.Status.UNAUTHORIZED).header("WWW-Authenticate", "Basic realm=\"Protegido\"").build();
			}
			String auth = headerList.get(0);
			String userpass[] = decodeBasicAuth(auth);

			if (userpass == null || userpass.length != 2) {
				// A malformed header gets 403 rather than 401, so no new prompt is issued.
				return (ServerResponse) ServerResponse.status(Response.Status.FORBIDDEN).build();
			}

			//Tenta autenticar o usuario
			us = autenticar(userpass[0], userpass[1]);

			//Se autenticou, verifica se pode entrar (se o número máx de sessões foi atingido)
			if (us != null) {
				// The session limit applies only to Basic logins, not to existing sessions. For
				// example, with 5 operators licensed and 5 sessions open, the login gets 403. A
				// null licence imposes no limit.
				LicencaDAO licencaDAO = LicencaDAO.getInstance();
				LicencaDTO licencaDTO = licencaDAO.loadLicense();
				if (licencaDTO != null && SessionManager.countSessions() >= licencaDTO.getNumeroOperadores()) {
					//Atingiu o máximo de sessões
					return (ServerResponse) ServerResponse.status(Response.Status.FORBIDDEN).build();
				}
			}
		}

		if (us != null) { //Existe um usuário
			// The method annotation is checked first. The class annotation is used only when the
			// method has none or its permissoes is empty.
			PermissaoRequerida ba = resource.getMethod().getAnnotation(PermissaoRequerida.class);
			PermissaoRequerida baClass = resource.getResourceClass().getAnnotation(PermissaoRequerida.class);

			boolean escrita = resource.getMethod().getAnnotation(POST.class) != null || resource.getMethod().getAnnotation(DELETE.class) != null || resource.getMethod().getAnnotation(PUT.class) != null;
			boolean deleta = resource.getMethod().getAnnotation(MethodAnnotation.class) != null; //Métodos que deletam tem essa anotação alem do DELETE
			
			boolean autorizado = false;

			if (ba != null && ba.permissoes() != null && ba.permissoes().length != 0) {
				//Primeiro pega a anotação da MÉTODO
				//Verifica se está cadastrado no usuário
				autorizado = verificarPermissoes(us, ba, escrita, deleta);
			} else if (baClass != null && baClass.permissoes() != null && baClass.permissoes().length != 0) {
				//Tenta pegar a anotação da classe
				autorizado = verificarPermissoes(us, baClass, escrita, deleta);
			} else {
				// Reached when neither annotation lists permissions.
				autorizado = true; //Sem anotações de permissão
			}

			if (autorizado) {
				EntityManagerHelper.setUsuarioSistema(us); //Seta o usuário do sistema no Persistence Unit
				return null;
			}
		}

		// Reached by failed credentials and by authenticated users lacking permission alike.
		return (ServerResponse) ServerResponse.status(Response.Status.FORBIDDEN).build();
	}

	@Override
	public boolean accept(Class clazz, Method method) {
		// SemAutorizacao overrides a class-level PermissaoRequerida. preProcess is then skipped
		// entirely, so no session or login is required.
		if (method.isAnnotationPresent(SemAutorizacao.class)) {
			return false;
		}

		//Intercepta apenas se tiver o PermissaoRequerida na classe ou nos metodos
		return clazz.isAnnotationPresent(PermissaoRequerida.class) || method.isAnnotationPresent(PermissaoRequerida.class);
	}

	private String[] decodeBasicAuth(String authHeader) {
		// Expects exactly "scheme base64"; the scheme word itself is not checked.
		String data[] = authHeader.split(" ");
		if (data.length != 2) {
			return null;
		}

		String base64Auth = data[1];
		// Decoded text without ':' yields a single element, which the caller rejects with 403.
		String userpass = new String(Base64.decodeBase64(base64Auth.getBytes()));
		//A senha pode conter ':'; separa apenas no primeiro
		return userpass.split(":", 2);
	}

	private UsuarioSistema autenticar(String user, String pass) {

		LoginDTO dto = usuarioSistemaDAO.authenticate(user, pass);

		if (dto.getResultado() == LoginDTO.ResultadoLogin.SUCESSO) {
			return dto.getUsuario();
		}
		return null;
	}

	private boolean verificarPermissoes(UsuarioSistema us, PermissaoRequerida ba, boolean escrita, boolean delecao) {
		// O acesso a TODAS as permissões está contido no enum Permissao
		if (us.possuiPermissao(Permissao.TODAS) != null) {
			return true;
		}

		//Verifica se possui alguma das permissões requeridas
		for (Permissao p : ba.permissoes()) {
			OperadorGrupoPermissao usp = us.possuiPermissao(p);
			if (usp != null) {
				// Deletion requires the delete flag; the write flag alone is not enough. A
				// matching permission lacking the needed right lets the loop try the next one.
				if (delecao) {
					if (usp.getDelecao()) {
						return true; //tem permissão de deletar
					}
				} else if (!escrita) {
					return true; //Não faz escrita passou
				} else if (usp.isEscrita()) {
					return true; //tem permissão de escrita
				}
			}
		}

		// Alternative permissions never grant write or delete access.
		if (!escrita && !delecao) {
			//Método não faz escrita/delecao
			//Verifica se possui alguma das permissões alternativas
			for (Permissao p : ba.permissoesAlternativas()) {
				OperadorGrupoPermissao usp = us.possuiPermissao(p);
				if (usp != null) {
					return true;
				}
			}
		}
		return false;
	}

	private UsuarioSistema usuarioSessao() {
		SessionManager.SessionEntry sessao = SessionManager.getSession(request);
		if (sessao == null) {
			return null;
		}
		return sessao.getUsuarioSistema();

	}
}
