/*
 * Handles operator authentication and operator account management under /usuariossistema. login
 * authenticates through UsuarioSistemaDAO, optionally changing the password first. It then checks
 * the licensed operator count against SessionManager, opens a session and answers with a redirect
 * whose err query value tells the login page what went wrong. loginUser runs the same credential
 * check but returns a response object and opens no session. logout and isLogged resolve the
 * session_id cookie through SessionManager, and logins, logouts, failed logins and password
 * changes are recorded through LogEventoOperadorDAO. create and update first run
 * canGrantPermissions against the operator of the current request's session before handing off to
 * the inherited CRUD logic.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.autorizacao.SemAutorizacao;
import renvivik.controleacesso.dao.LicencaDAO;
import renvivik.controleacesso.dao.LogEventoOperadorDAO;
import renvivik.controleacesso.dao.UsuarioSistemaDAO;
import renvivik.controleacesso.dto.LicencaDTO;
import renvivik.controleacesso.dto.LoginDTO;
import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.LogEventoOperador;
import renvivik.controleacesso.model.permissoes.OperadorGrupoPermissao;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.responses.ServiceResponseList;
import renvivik.controleacesso.responses.ServiceResponseUnique;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.CookieParam;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/usuariossistema")
@ManagedBean
@PermissaoRequerida(permissoes={ Permissao.USUARIOSISTEMA })
public class UsuarioSistemaResource extends CrudService<UsuarioSistema>{

    private UsuarioSistemaDAO usuarioSistemaDAO = new UsuarioSistemaDAO();
    private LogEventoOperadorDAO logEventoDAO = new LogEventoOperadorDAO();
    
    // Injected per request: login passes the request and response to SessionManager.createSession
    // and reads the remote address, and the create and update overrides read the session key from
    // the request.
    @Context 
    protected HttpServletResponse response;
    
    @Context 
    protected HttpServletRequest request;

    @Override
    public BaseDAO<UsuarioSistema> getDao() {
        return usuarioSistemaDAO;
    }

    @Path("/login")
    @POST
    @SemAutorizacao
    public Response login(@FormParam("user") String login, @FormParam("password") String pass, @FormParam("confirmpassword") String newPass) {
        String loginOkUrl = "../../index.html";
        String loginUrl = "../../login/index.html";
                
        if(System.getProperty("renvivik.ca.www.path")!=null)
        {
            loginOkUrl = "../www/app/index.html";
            loginUrl = "../www/login/index.html";
        }
        
        // The err values sent to the login page are 1 for failed authentication or no operator, 2
        // for an expired password, 3 for a rejected password change and 4 for the operator limit
        // being reached.
        String loginProblemUrl = loginUrl + "?err=1";
        String loginSenhaExpirada = loginUrl + "?err=2";
        String loginSenhaExpiradaIncorreta = loginUrl + "?err=3";
        String loginUsuariosExcedidos = loginUrl + "?err=4";
                
        try {
            // A non-empty confirmpassword means the form is renewing the password. The change is
            // tried with pass as the current password, and on a non-null result the authentication
            // below uses the new one; an InvalidParameterException from alterarSenha ends the
            // request with err=3.
            if (newPass != null && !newPass.isEmpty()){
                UsuarioSistema us = usuarioSistemaDAO.localizarPorLogin(login);
                // When no operator has this login, the change is skipped and authentication runs
                // with the submitted password.
                if (us != null){
                    try {
                        if (usuarioSistemaDAO.alterarSenha(us.getId(), pass, newPass) != null){
                            pass = newPass;
                        }
                    } catch(InvalidParameterException ipe){
                        return Response.seeOther(new URI(loginSenhaExpiradaIncorreta)).build();
                    }
                }
            }
            
            LoginDTO dto = usuarioSistemaDAO.authenticate(login, pass);
            UsuarioSistema us = dto.getUsuario();
            
            if (dto.getResultado() == LoginDTO.ResultadoLogin.SUCESSO) {
            	
            	// A failure loading the license is logged and treated like no license, which
            	// leaves the limit at one session.
            	LicencaDTO licencaDTO = null;
                try{
                	licencaDTO = LicencaDAO.getInstance().loadLicense();
                }catch (Exception e) {
					Logger.getLogger(UsuarioSistemaResource.class.getName()).log(
							Level.SEVERE, e.getMessage(), e);
				}
                         
                int maxOperadoresSemLicenca = 1;
                
                if (licencaDTO != null){
                	maxOperadoresSemLicenca = licencaDTO.getNumeroOperadores();
                }
                
                if(us != null) {
                    // This runs before the count, so the count excludes whatever it removes for
                    // this operator and remote address.
                    SessionManager.removeSessionFor(us, request.getRemoteAddr());
                                        
                    // Rejects the login when open sessions already reach the limit. With a limit
                    // of 1 and one session open, 1 >= 1 redirects with err=4; with zero sessions
                    // open, a session is created.
                    if (SessionManager.countSessions() >= maxOperadoresSemLicenca){
                    	return Response.seeOther(new URI(loginUsuariosExcedidos)).build();
                    }
                    
                    SessionManager.createSession(request, response, us);
                    logEventoDAO.novo(new LogEventoOperador(us, LogEventoOperador.TipoEventoOperador.LOGIN));
                    return Response.seeOther(new URI(loginOkUrl)).build();
                } else {
                    return Response.seeOther(new URI(loginProblemUrl)).build();
                }
            } else if (dto.getResultado() == LoginDTO.ResultadoLogin.SENHA_EXPIRADA){
                return Response.seeOther(new URI(loginSenhaExpirada)).build();
            } else {
            	// Every result other than success or an expired password is logged as a failed
            	// attempt carrying the submitted login, then redirected with err=1.
            	logEventoDAO.novo(new LogEventoOperador(LogEventoOperador.TipoEventoOperador.FALHA_LOGIN, "Tentativa de Login: " + login));
                return Response.seeOther(new URI(loginProblemUrl)).build();
            }
        } catch (URISyntaxException e) {
            // Reached only if one of the fixed redirect strings fails to parse as a URI.
            Logger.getLogger(UsuarioSistemaResource.class.getName()).log(Level.WARNING, "URI mal formado. ", e);
            return Response.serverError().build();
        }
    }

    @Path("/loginUser")
    @POST
    @SemAutorizacao
    public ServiceResponseUnique<UsuarioSistema> loginUser(@FormParam("user") String login, @FormParam("password") String pass) {
    	ServiceResponseUnique<UsuarioSistema> resposta = new ServiceResponseUnique<UsuarioSistema>();
    	
    	// Uses the same credential check as login, but applies no password change, license limit
    	// or session; an expired password falls into the failure branch here.
    	LoginDTO dto = usuarioSistemaDAO.authenticate(login, pass);
        UsuarioSistema us = dto.getUsuario();
        
        if (dto.getResultado() == LoginDTO.ResultadoLogin.SUCESSO) {
        	logEventoDAO.novo(new LogEventoOperador(us, LogEventoOperador.TipoEventoOperador.LOGIN));
        	
        	resposta.setSuccess(true);
        	resposta.setDados(us);
        	return resposta;
        }
        else {
        	logEventoDAO.novo(new LogEventoOperador(LogEventoOperador.TipoEventoOperador.FALHA_LOGIN, "Tentativa de Login: " + login));
        	resposta.setSuccess(false);
        	return resposta;
        }
    }

    @Path("/logout")
    @GET
    @SemAutorizacao
    public boolean logout(@CookieParam("session_id") String sessionid) {
        // Returns true only when the cookie resolves to an operator, whose logout is logged and
        // whose session is removed; a missing or unknown cookie returns false.
        if (sessionid != null) {
            UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
            if (us != null){
                logEventoDAO.novo(new LogEventoOperador(us, LogEventoOperador.TipoEventoOperador.LOGOUT));
                SessionManager.remove(sessionid);
                return true;
            }
        }
        return false;
    }

    @Path("/alterarSenha")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @SemAutorizacao
    public ServiceResponseUnique<Void> changePassword(Map<String,Object> parametros) {
        // This local response shadows the injected servlet response field.
        ServiceResponseUnique<Void> response = new ServiceResponseUnique<>();
        try {
        	
        	// The id may arrive as an integral JSON number or as a digit string, since
        	// String.valueOf followed by parseLong accepts either. A non-numeric value throws
        	// NumberFormatException, which the generic catch below reports with its message.
        	Long idOperador = parametros.get("id") == null ? null : Long.parseLong(String.valueOf(parametros.get("id")));
        	
        	if (idOperador == null) {
        		response.setSuccess(false);
        		response.setMessage("Id do operador não fornecido.");
	            return response;
	        }
        	
        	UsuarioSistema u = usuarioSistemaDAO.localizarPorId(idOperador);
            
	        if (u == null) {
	        	response.setSuccess(false);
	        	response.setMessage("Operador " + idOperador + " não encontrado.");
	            return response;
	        }
            // alterarSenha signals a wrong current password with InvalidParameterException, caught
            // below, and the change event is logged only after it returns normally.
            usuarioSistemaDAO.alterarSenha(idOperador, (String) parametros.get("senhaAtual"), (String) parametros.get("novaSenha"));
            logEventoDAO.novo(new LogEventoOperador(u, LogEventoOperador.TipoEventoOperador.SENHA_ALTERADA));
            response.setSuccess(true);
            response.setMessage("A senha foi alterada com sucesso");
        } 
        catch (InvalidParameterException e){
            Logger.getLogger(UsuarioSistemaResource.class.getName()).log(Level.WARNING, "Falha ao alterar a senha. ", e);
            response.setSuccess(false);
            response.setMessage("As senha atual não confere. Verifique a senha informada e tente novamente.");
        }
        catch (Exception e){
            response.setSuccess(false);
            response.setMessage("Ocorreu uma falha ao alterar a senha: " + e.getMessage());
        }

        return response;
    }

    @Path("/islogged")
    @GET
    @SemAutorizacao
    public ServiceResponseUnique<UsuarioSistema> isLogged(@CookieParam("session_id") String sessionid) {
    
    	ServiceResponseUnique<UsuarioSistema> resposta = new ServiceResponseUnique<UsuarioSistema>();
    	
        if (sessionid != null) {
            // Success carries the operator held by the session entry; a missing cookie or unknown
            // session yields success false with no data.
            SessionManager.SessionEntry us = SessionManager.findSession(sessionid);
            if (us != null){
            	resposta.setSuccess(true);
            	resposta.setDados(us.getUsuarioSistema());
            	return resposta;
            }
        }
        
        resposta.setSuccess(false);
        return resposta;
        
    }
    
    @POST
    @Path("/create")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({ MediaType.APPLICATION_JSON + "; charset=UTF-8" })
    @Override
    public ServiceResponseList<UsuarioSistema> create(UsuarioSistema usuario) {

    	ServiceResponseList<UsuarioSistema> resposta = new ServiceResponseList<UsuarioSistema>();
    	
    	// The logged operator is resolved from the session key carried by this request, and its
    	// permissions set the ceiling for the operator being created.
    	UsuarioSistema usuarioLogado = SessionManager.getUsuarioSistema(SessionManager.getSessionKey(request));
    	
    	if (!canGrantPermissions(usuario, usuarioLogado)){
    		resposta.setSuccess(false);
    		resposta.setMessage("Um operador não pode conceder permissões superiores a outro operador.");
    		return resposta;
    	}
    	
    	return super.create(usuario);
    	
    }
    
    @POST
    @Path("/update")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({MediaType.APPLICATION_JSON + "; charset=UTF-8" })
    @Override
    public ServiceResponseUnique<UsuarioSistema> atualizar(UsuarioSistema usuario) {

    	// Applies the same ceiling as create, checked against the submitted state of the operator
    	// being updated.
    	UsuarioSistema usuarioLogado = SessionManager.getUsuarioSistema(SessionManager.getSessionKey(request));
    	
    	if (!canGrantPermissions(usuario, usuarioLogado)){
    		ServiceResponseUnique<UsuarioSistema> resposta = new ServiceResponseUnique<UsuarioSistema>();
    		resposta.setSuccess(false);
    		resposta.setMessage("Um operador não pode conceder permissões superiores às próprias a outro operador.");
    		return resposta;
        }
		
		return super.atualizar(usuario);
		
    }
    
    // An operator without TODAS may only grant permissions they hold themselves
    public boolean canGrantPermissions(UsuarioSistema usuario, UsuarioSistema usuarioLogado){
    	
    	// possuiPermissao returns null when the permission is not held, so an operator holding
    	// TODAS skips the loop. Otherwise each group permission is matched together with its write
    	// and read flags; for example, granting USUARIOS with write fails when the logged
    	// operator's lookup for USUARIOS with write returns null.
    	if (usuarioLogado.possuiPermissao(Permissao.TODAS) == null){
        	// The double cast reads the group's permissions as OperadorGrupoPermissao entries, and
        	// a group with no permissions passes with true.
        	for(OperadorGrupoPermissao p : (Set<OperadorGrupoPermissao>) (Set) usuario.getGrupo().getPermissoes()){
            	if(usuarioLogado.possuiPermissao(p.getPermissao(), p.isEscrita(), p.isLeitura()) == null){
            		return false;
            	}
            }
        }
    	
    	return true;
    }

}
