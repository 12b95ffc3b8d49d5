/*
 * REST endpoints for an operator to close or open an access point's door remotely. Both endpoints
 * look up the PontoAcesso by id and then its Dispositivo. They also load the optional
 * MotivoAbertura and the logged-in UsuarioSistema from the session cookie, and build an
 * observation text from these. The command then goes through the shared AccessControlServer
 * singleton. Each response starts as a failure with a generic message and becomes a success only
 * when the server command returns true. Opening first asks LogAcessoController.decidirAcesso for a
 * decision and only sends the command when access is allowed. Closing posts an alert event to the
 * event bus and makes no access decision.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.api.AcaoAcesso;
import renvivik.controleacesso.api.AccessDevice;
import renvivik.controleacesso.api.AuthOptions;
import renvivik.controleacesso.api.Direction;
import renvivik.controleacesso.api.EventNotifier;
import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.dao.MotivoAberturaDAO;
import renvivik.controleacesso.dao.PontoAcessoDAO;
import renvivik.controleacesso.dao.UsuarioDAO;
import renvivik.controleacesso.enums.TipoEventoDispositivo;
import renvivik.controleacesso.eventos.EventBusFactory;
import renvivik.controleacesso.helpers.SessionManager;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.LogEventoDispositivo;
import renvivik.controleacesso.model.MotivoAbertura;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.Usuario;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.model.permissoes.UsuarioSistema;
import renvivik.controleacesso.responses.ServiceResponseList;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.server.AccessControlServer;
import renvivik.controleacesso.server.LogAcessoController;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ws.rs.CookieParam;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/ponto")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.ABRIRPORTA)
public class PontoAcessoService  {

    /**
     * Singleton shared with the rest of the server; its connected-devices map and door commands
     * are the same for every request.
     */
    private AccessControlServer servidor = AccessControlServer.getInstance();
    private LogAcessoController logAcessoController = LogAcessoController.getInstance();

    private PontoAcessoDAO pontoAcessoDAO = new PontoAcessoDAO();
    private UsuarioDAO<Usuario> usuarioDAO = new UsuarioDAO<>();
    private DispositivoDAO dispositivoDAO = new DispositivoDAO();
    private MotivoAberturaDAO motivoAberturaDAO = new MotivoAberturaDAO();
    private EventNotifier eventNotifier = EventBusFactory.getEventBus();

    private Logger logger = Logger.getLogger(PontoAcessoService.class.getName());


    /**
     * Closing is offered only for controller models 6, 11 and 12; any other model, or a missing
     * device, gets the "not supported" message.
     */
    @POST
    @Path("/fechar")
    @Produces(MediaType.APPLICATION_JSON)
    public ServiceResponseList<Dispositivo> fecharPorta( @CookieParam("session_id") String sessionid, @FormParam("ponto") int ponto, @FormParam("placa")String placa, @FormParam("justificativa")String justificativa,@FormParam("motivo") Integer motivo){
        ServiceResponseList<Dispositivo> resp  = new ServiceResponseList<>();

        // Start from a failure response so that every path that does not reach a successful
        // command returns success=false.
        resp.setMessage("Erro ao tentar fechar porta.");
        resp.setSuccess(false);
        resp.setTotalCount(0L);

        PontoAcesso p = pontoAcessoDAO.localizarPorId(ponto);
        Dispositivo disp = dispositivoDAO.localizarPorPontoAcesso(p);
        MotivoAbertura motivoAbertura = null;

        if ( motivo != null ) {
            motivoAbertura = motivoAberturaDAO.localizarPorId(motivo);
        }

        ConcurrentHashMap<Dispositivo,AccessDevice> hd = servidor.getConnectedDevices();
        // ConcurrentHashMap.get rejects a null key, so a missing device must be checked before the
        // lookup.
        AccessDevice device  = disp == null ? null : hd.get( disp);
        UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
        String obs = "";

        // Observation order for closing is motivo name, then justification, then plate: with
        // motivo M, justification J and plate X the text becomes "M. J. X.".
        if (motivoAbertura != null ) {
            obs = motivoAbertura.getNome()+". ";
        }

        if ( justificativa != null && justificativa.length() > 0){
            obs+= justificativa+".";
        }

        // modelos de controladora com suporte ao comando remoto
        if (disp != null &&
                (disp.getModelo() == 6 || disp.getModelo() == 11 || disp.getModelo() == 12)){
            if (placa!= null && placa.length() > 0){
                obs += " "+placa+".";
            }
            // The operator name and access point name go in front, giving "<operator>: Fechamento
            // forçado (<point>). M. J. X.".
            obs = us.getNome()+ ": Fechamento forçado ("+p.getNome()+"). " +obs;

            // The alert event is posted before the command is sent, so it is recorded even when
            // the command later fails.
            eventNotifier.post(new LogEventoDispositivo(disp, TipoEventoDispositivo.ALERTA, obs));

            // The command is sent through servidor.openDoor with the access point's door number;
            // only a true return marks the response as successful.
            if ( servidor.openDoor(disp,p.getPorta())){
                logger.info("A porta remota do ponto "+ponto+" foi fechada.");
                resp.setMessage("A porta foi fechada.");
                resp.setSuccess(true);
            } else {
                // On failure the response keeps the generic error message set at the start.
                logger.info("Erro ao tentar fechar a porta remota do ponto" + ponto);
            }

        } else {
            resp.setMessage("Controladora não tem suporte à esta função.");

        }

        return resp;
    }

    /**
     * Opening has two routes. Models 6, 11 and 12 go through the first branch whether or not the
     * device is in the connected map. Any other model must be connected, and then the decision's
     * action and direction choose how authorize is called.
     */
    @POST
    @Path("/abrir")
    @Produces(MediaType.APPLICATION_JSON)
    public ServiceResponseList<Dispositivo> abrirPorta(@CookieParam("session_id") String sessionid, @FormParam("usuario") Integer usuario,@FormParam("ponto") int ponto,@FormParam("placa") String placa,@FormParam("justificativa") String justificativa, @FormParam("motivo") Integer motivo){

        ServiceResponseList<Dispositivo> resp  = new ServiceResponseList<>();

        resp.setMessage("Erro ao tentar abrir porta.");
        resp.setSuccess(false);
        resp.setTotalCount(0L);

        // Card code used when no usuario is sent or the id is not found; otherwise it is replaced
        // by that user's card code.
        String codigoCartao = "2";
        PontoAcesso p = pontoAcessoDAO.localizarPorId(ponto);
        Dispositivo disp = dispositivoDAO.localizarPorPontoAcesso(p);
        MotivoAbertura motivoAbertura = null;

        if ( motivo != null ) {
            motivoAbertura = motivoAberturaDAO.localizarPorId(motivo);
        }

        Usuario u = null;
        if ( usuario != null ) {
            u = usuarioDAO.localizarPorId(usuario);
            if ( u != null ) {
                codigoCartao = u.getCodigocartao();
            }
        }

        ConcurrentHashMap<Dispositivo,AccessDevice> hd = servidor.getConnectedDevices();
        AccessDevice device  = disp == null ? null : hd.get( disp);
        UsuarioSistema us = SessionManager.getUsuarioSistema(sessionid);
        String obs = "";

        // Observation text for opening is the motivo name followed by " : " and the justification:
        // M and J give "M : J", J alone gives " : J". The plate is passed to decidirAcesso on its
        // own, not inside this text.
        if (motivoAbertura != null ) {
            obs = motivoAbertura.getNome();
        }

        if ( justificativa != null && justificativa.length() > 0){
            obs+= " : "+justificativa;
        }

        // modelos de controladora com suporte ao comando remoto
        if (disp != null && ( disp.getModelo() == 6
                || disp.getModelo() == 11 ||
                disp.getModelo() == 12 ) ) {
            // The access decision is taken with the chosen card code and observation, the current
            // time, the device, the door and the session user before anything is sent to the
            // controller.
            AcaoAcesso aa1 = logAcessoController.decidirAcesso(codigoCartao, obs, new Date(), disp, p.getPorta(), 0, 0, 255, us, placa, true);
            AuthOptions ao = new AuthOptions();
            ao.setCard(codigoCartao);
            ao.setDoor(p.getPorta());
            // For these models both NEGADO and IGNORAR are answered with the permission-denied
            // message; the message names the user, or "Aberto Via Software" when no user was
            // found.
            if ( aa1.getAcao() == AcaoAcesso.Acao.NEGADO || aa1.getAcao() == AcaoAcesso.Acao.IGNORAR ){
                String nomeUsuario = "Aberto Via Software";

                if ( u != null ){
                    nomeUsuario = u.getNome();
                }
                resp.setMessage("Permissão negada para abrir o ponto "+p.getNome()+". Verifique se o usuário "+   nomeUsuario+ " possui permissão.");
                resp.setSuccess(false);
            } else {
                // A false result from authorize is only logged, so the response keeps the generic
                // error message.
                if (servidor.authorize(disp, ao)) {
                    logger.info("A porta remota do ponto " + ponto + " foi aberta.");
                    resp.setMessage("A porta foi aberta.");
                    resp.setSuccess(true);
                } else {
                    logger.info("Erro ao tentar abrir a porta remota do ponto" + ponto);
                }
            }
        } else if (device != null && device.isConnected()){
            AcaoAcesso aa1 = logAcessoController.decidirAcesso(codigoCartao,obs,new Date(),disp,p.getPorta(),0, 0, 255,us,placa, true);
            AuthOptions ao = new AuthOptions();
            ao.setCard(codigoCartao);
            // The decision's direction is used as an index into Direction.values(), so it must be
            // a valid ordinal of that enum or an ArrayIndexOutOfBoundsException is thrown.
            ao.setDirection(Direction.values()[aa1.getDirecao()]);
            ao.setDoor(p.getPorta());

            switch (aa1.getAcao()){
                case NEGADO:
                    String nomeUsuario = "Aberto Via Software";

                    if ( u != null ){
                        nomeUsuario = u.getNome();
                    }
                    resp.setMessage("Permissão negada para abrir o ponto "+p.getNome()+". Verifique se o usuário "+   nomeUsuario+ " possui permissão.");
                    resp.setSuccess(false);
                    break;
                case PERMITIDO:
                    ao.setDirect(true); //reset no alarme
                    if ( servidor.authorize(disp,ao)){
                        logger.info("A porta remota do ponto "+ponto+" foi aberta, Reset Alarme.");
                        resp.setMessage("A porta foi aberta.");
                        resp.setSuccess(true);
                    } else {
                        // Unlike the alarm case below, a failed command here replaces the message
                        // with one naming the access point.
                        resp.setMessage("Não foi possível enviar o comando para abertura remota do ponto "+p.getNome()+"");
                        resp.setSuccess(false);
                    }
                    break;
                case PERMITIDO_ALARME:
                    ao.setDirect(false);//sem reset no alarme
                    if ( servidor.authorize(disp,ao)){
                        logger.info("A porta remota do ponto "+ponto+" foi aberta");
                        resp.setMessage("A porta foi aberta.");
                        resp.setSuccess(true);
                    } else{
                        // On failure only a warning is logged and the generic error message stays.
                        logger.warning("Erro ao tentar abrir porta remota do ponto " + ponto);
                    }
                    break;
                // Any other action, including IGNORAR on this route, sends no command and returns
                // the initial failure response.
                default:
                    break;
            }
        } else {
            // Reached when the device is missing, not in the connected map, or not connected.
            resp.setMessage("Controladora não conectada.");

        }

        return resp;
    }
}
