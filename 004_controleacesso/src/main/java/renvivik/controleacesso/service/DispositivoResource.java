/*
 * Serves a JAX-RS resource under /dispositivos for access controllers. It registers and updates a
 * controller with up to four access points, reports which controllers are connected, starts a
 * synchronization, reads or resets a card counter, and checks whether an access point is used by
 * any access profile. Stored records come through DispositivoDAO and PerfilAcessoDAO. Live state
 * comes from the instance returned by AccessControlServer.getInstance, whose connected-device map
 * is keyed by the stored Dispositivo. Operations on a live device first load the record, then look
 * it up in that map and check isConnected before acting.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.api.AccessDevice;
import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.dao.PerfilAcessoDAO;
import renvivik.controleacesso.annotation.MethodAnnotation;
import renvivik.controleacesso.dto.DispositivoDTO;
import renvivik.controleacesso.dto.NovoDispositivoDTO;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.helpers.JsonHelper;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.ItemPerfilAcesso;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.PontoAcesso;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.responses.ServiceResponse;
import renvivik.controleacesso.responses.ServiceResponseList;
import renvivik.controleacesso.responses.ServiceResponseUnique;
import renvivik.controleacesso.server.AccessControlServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import javax.annotation.ManagedBean;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * The class-level PermissaoRequerida asks for DISPOSITIVOS and lists SINCRONIZAR or USUARIOS as
 * alternatives; several methods below carry their own PermissaoRequerida with a different set of
 * permissions.
 */
@Path("/dispositivos")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.DISPOSITIVOS, permissoesAlternativas = {Permissao.SINCRONIZAR, Permissao.USUARIOS})
public class DispositivoResource extends CrudService<Dispositivo> {

    // DAO for stored controllers; getDao also returns it, so the inherited CrudService operations
    // work through this same instance.
    private DispositivoDAO dispositivoDAO = new DispositivoDAO();

    // Source of live state: the map of connected devices, sync progress and connection checks. It
    // is fetched once, when the resource object is built.
    private AccessControlServer deviceServer = AccessControlServer.getInstance();

    // Used only by pontoEmUso, to scan every access profile.
    private PerfilAcessoDAO perfilAcessoDAO = new PerfilAcessoDAO();

    // Starts a synchronization for the controller with the given id. It does so only if the record
    // exists, is present in the connected map, reports isConnected, and has no unfinished sync
    // progress. Success means the run was started, not finished; the message tells which check
    // failed otherwise.
    @POST
    @Path("/sincronizar")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissaoRequerida(permissoes = Permissao.SINCRONIZAR)
    public ServiceResponseList<Dispositivo> sincronizar(@FormParam("id") int id) {
        ServiceResponseList<Dispositivo> resp = new ServiceResponseList<>();
        // Defaults to failure, and only the branch that calls synchronize sets it to true. No
        // device list is returned on any path, so totalCount stays 0.
        resp.setSuccess(false);
        resp.setTotalCount(0L);
        Dispositivo d = dispositivoDAO.localizarPorId(id);
        // The map is keyed by Dispositivo, so hd.get(d) finds the live device only when the
        // freshly loaded record matches the stored key under Dispositivo's equals and hashCode.
        ConcurrentHashMap<Dispositivo, AccessDevice> hd = deviceServer.getConnectedDevices();
        if (d != null) {
            AccessDevice device = hd.get(d);
            if (device != null && device.isConnected()) {
                // A null progress means no run has been recorded for this controller; a finished
                // one means the last run ended. Either case lets a new run start, while an
                // unfinished one yields the already-in-progress message.
                if (deviceServer.getSyncProgress(d) == null || deviceServer.getSyncProgress(d).isFinished()) {
                    deviceServer.synchronize(d);
                    String message = "A sincronização da controladora " + d.getIdestacao() + " foi iniciada. "
                            + "Verifique a conclusão no registro de logs.";
                    resp.setMessage(message);
                    resp.setSuccess(true);
                } else {
                    resp.setMessage("A sincronização para o dispositivo " + d.getIdestacao() + " já está em progresso.");
                }
            } else {
                resp.setMessage("Não foi possível iniciar a sincronização. Verifique se a controladora está conectada.");
            }
        } else {
            resp.setMessage("Controladora não cadastrada.");
        }
        return resp;
    }

    // Looks up a single controller by station id and wraps it in a one-element list. A hit gives
    // totalCount 1 and success true; a miss gives success false, totalCount 0 and no data.
    @GET
    @Path("/localizarPorIdEstacao")
    @Produces(MediaType.APPLICATION_JSON)
    public ServiceResponseList<Dispositivo> localizarPorIdEstacao(@QueryParam("idEstacao") String stationId) {
        ServiceResponseList<Dispositivo> resp = new ServiceResponseList<>();
        Dispositivo d = dispositivoDAO.localizarPorIdEstacao(stationId);
        ArrayList<Dispositivo> list = new ArrayList<>();
        if (d != null) {
            list.add(d);
            resp.setMessage("Sucesso!");
            resp.setSuccess(true);
            resp.setTotalCount((long) list.size());
            resp.setDados(list);
        } else {
            resp.setMessage("Nenhum registro.");
            resp.setSuccess(false);
            resp.setTotalCount(0L);
        }
        return resp;
    }
    
    // Builds a new active controller from the DTO and passes it, with its access points attached,
    // to a single novo call. The response is serialized with JsonHelper, so the method returns a
    // JSON string rather than a response object.
    @POST
    @Path("/adicionar")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public String adicionar(NovoDispositivoDTO dto) {
        Set<PontoAcesso> spa = new HashSet<>();
        Dispositivo d = new Dispositivo();
        d.setAtivo(true);
        d.setEndereco(dto.getAddress());
        d.setIdestacao(dto.getStationId());
        d.setModelo(dto.getDeviceModel());
        // A device mode of -1 in the DTO means no mode and is stored as null; any other value is
        // stored as given.
        d.setModo(dto.getDeviceMode() == -1 ? null : dto.getDeviceMode());
        d.setSenha(dto.getSenha());        
        // Biometric support is computed from the partly built controller, so this call comes after
        // the fields above are filled.
        d.setBiometria(Dispositivo.suportaFingerprint(d));

        // Four point objects are created, but only those allowed by doorCount are filled and added
        // to the set.
        PontoAcesso p1 = new PontoAcesso();
        PontoAcesso p2 = new PontoAcesso();
        PontoAcesso p3 = new PontoAcesso();
        PontoAcesso p4 = new PontoAcesso();

        p1.setAtivo(dto.getPontoAtivo1());
        p1.setPorta(dto.getPorta1());
        p1.setNome(dto.getNomePonto1());
        p1.setTipo(dto.getTipoPonto1());
        p1.setAlteraPresenca(dto.isAlteraPresenca1());
        p1.setAlteraVagas(dto.isAlteraVagas1());
        // Direction support is asked per point index, 0 for the first point up to 3 for the
        // fourth, together with the controller.
        p1.setSuportaSentido(Dispositivo.suportaSentido(0, d));

        // The first point is always added. A doorCount below 2, including 0 or a negative value,
        // still yields one point. For example, doorCount 3 adds p1, p2 and p3, and p4 is left out
        // of the set.
        spa.add(p1);

        if (dto.getDoorCount() >= 2) {
            p2.setNome(dto.getNomePonto2());
            p2.setPorta(dto.getPorta2());
            p2.setAtivo(dto.getPontoAtivo2());
            p2.setTipo(dto.getTipoPonto2());
            p2.setAlteraPresenca(dto.isAlteraPresenca2());
            p2.setAlteraVagas(dto.isAlteraVagas2());
            p2.setSuportaSentido(Dispositivo.suportaSentido(1, d));
            spa.add(p2);
        }
        if (dto.getDoorCount() >= 3) {
            p3.setNome(dto.getNomePonto3());
            p3.setPorta(dto.getPorta3());
            p3.setAtivo(dto.getPontoAtivo3());
            p3.setTipo(dto.getTipoPonto3());
            p3.setAlteraPresenca(dto.isAlteraPresenca3());
            p3.setAlteraVagas(dto.isAlteraVagas3());
            p3.setSuportaSentido(Dispositivo.suportaSentido(2, d));
            spa.add(p3);
        }
        if (dto.getDoorCount() >= 4) {
            p4.setNome(dto.getNomePonto4());
            p4.setPorta(dto.getPorta4());
            p4.setAtivo(dto.getPontoAtivo4());
            p4.setTipo(dto.getTipoPonto4());
            p4.setAlteraPresenca(dto.isAlteraPresenca4());
            p4.setAlteraVagas(dto.isAlteraVagas4());
            p4.setSuportaSentido(Dispositivo.suportaSentido(3, d));
            spa.add(p4);
        }
        d.setPontos(spa);
        dispositivoDAO.novo(d);

        ServiceResponse resp = new ServiceResponse();
        resp.setMessage("Nova controladora cadastrada com sucesso.");
        resp.setSuccess(true);

        // Success is reported once novo returns. An exception thrown by novo propagates out of the
        // method instead of producing a failure response.
        return JsonHelper.toJson(resp);
    }
    
    // Refuses to delete a controller that the server reports as connected; otherwise it hands the
    // model to the generic CrudService delete. A null model skips the connection check and goes
    // straight to super.delete.
    public ServiceResponseUnique<Dispositivo> deletar(Dispositivo d) {
        if (d != null && deviceServer.isDeviceConnected(d)) {
            ServiceResponseUnique<Dispositivo> response = new ServiceResponseUnique<>();
            response.setMessage("Não é possível deletar um dispositivo conectado.");
            response.setSuccess(false);
            return response;
        }
        return super.delete(d);
    }

    // Resets the card counter on a live controller. An unknown id and a disconnected device both
    // produce the same generic error message.
    @POST
    @Path("/contador/reiniciar")
    @Produces(MediaType.APPLICATION_JSON)
    public ServiceResponseList<Dispositivo> reiniciarContador(@FormParam("id") int id) {
        ServiceResponseList<Dispositivo> resp = new ServiceResponseList<>();
        resp.setTotalCount(0L);
        Dispositivo d = dispositivoDAO.localizarPorId(id);
        // The null check on d avoids calling get with a null key, which ConcurrentHashMap rejects
        // with a NullPointerException.
        AccessDevice device = d == null ? null : deviceServer.getConnectedDevices().get(d);
        if (device != null && device.isConnected()) {
            device.resetCardCount();
            resp.setMessage("Contagem de cartões reiniciada.");
            resp.setSuccess(true);
        } else {
            resp.setMessage("Erro ao reiniciar contador");
            resp.setSuccess(false);
        }
        return resp;
    }

    // Reports whether any connected controller has the given station id. success is always true,
    // and the answer is carried in dados, which starts false and becomes true on a match.
    @GET
    @Path("/online/{stationId}")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissaoRequerida(permissoes = {Permissao.SINCRONIZAR, Permissao.DISPOSITIVOS})
    public ServiceResponseUnique<Boolean> verificarOnline(@PathParam("stationId") String stationId) {
        ConcurrentHashMap<Dispositivo, AccessDevice> hd = deviceServer.getConnectedDevices();
        // Collections.list copies the map's keys into a new list, so the loop runs over that list
        // rather than over the live map.
        List<Dispositivo> dispositivosOnline = Collections.list(hd.keys());
        ServiceResponseUnique<Boolean> resp = new ServiceResponseUnique<>();
        resp.setSuccess(true);
        resp.setDados(false);
        if (dispositivosOnline != null) {
            for (Dispositivo d : dispositivosOnline) {
                if (d.getIdestacao().equals(stationId)) {
                    resp.setDados(true);
                }
            }
        }
        return resp;
    }
    
    // Lists the active stored controllers as DTOs carrying id, station id, model and a live
    // connected flag from the server. Inactive controllers are left out, so totalCount counts
    // active ones only. Any exception from the DAO or the server turns into success false,
    // carrying the exception message and no data.
    @GET
    @Path("/estado")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissaoRequerida(permissoes = {Permissao.DISPOSITIVOS, Permissao.VISUALIZAREVENTOS})
    public ServiceResponseList<DispositivoDTO> listarEstado() {
        ServiceResponseList<DispositivoDTO> resposta = new ServiceResponseList<>();
        try {
            List<Dispositivo> dispositivos = dispositivoDAO.listarDispositivos();
            List<DispositivoDTO> retorno = new ArrayList<>();
            for (Dispositivo d : dispositivos) {
                if (d.isAtivo()) {
                    boolean conectado = deviceServer.isDeviceConnected(d);
                    retorno.add(new DispositivoDTO(d.getId(), d.getIdestacao(), d.getModelo(), conectado));
                }
            }
            resposta.setDados(retorno);
            resposta.setTotalCount((long) retorno.size());
            resposta.setSuccess(true);
        } catch (Exception e) {
            resposta.setMessage(e.getMessage());
            resposta.setSuccess(false);
        }
        return resposta;
    }
    
    

    // Reads the card count from a live controller. The count arrives as a Future, and count.get()
    // blocks this request until the device answers. dados starts at 0, so every failure path still
    // returns 0.
    @GET
    @Path("/contador/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public ServiceResponseUnique<Long> contadorCartoes(@PathParam("id") long id) {
        ServiceResponseUnique<Long> resp = new ServiceResponseUnique<>();
        resp.setDados(0L);
        Dispositivo d = dispositivoDAO.localizarPorId(id);
        if (d != null && deviceServer.isDeviceConnected(d)) {
            // A null Future means the server gave no count task, or the device left the map after
            // the check. This is reported separately from the device being offline.
            AccessDevice device = deviceServer.getConnectedDevices().get(d);
            Future<Long> count = device != null ? device.fetchCardCount() : null;
            if (count != null) {
                try {
                    // success is set before get(); if get throws, including on interruption, the
                    // catch sets it back to false.
                    resp.setSuccess(true);
                    resp.setDados(count.get());
                } catch (Exception e) {
                    resp.setMessage("Não foi possível verificar a contagem de cartões.");
                    resp.setSuccess(false);
                }
            } else {
                resp.setMessage("Contagem não disponível.");
                resp.setSuccess(false);
            }
        } else {
            resp.setMessage("O dispositivo não está conectado");
            resp.setSuccess(false);
        }
        return resp;
    }

    // Updates an existing controller found by station id. Only its password and the fields of its
    // already stored points change; address, model, mode and the set of points stay as they were.
    // An unknown station id returns a failure JSON without touching storage.
    @POST
    @Path("/atualizar")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public String atualizar(NovoDispositivoDTO dto) {
        // Ports are matched by number: port 0 takes the first-point fields, port 2 the third-point
        // fields, port 3 the fourth-point fields, and any other port the second-point fields.
        // suportaSentido comes from a single DTO value, so every point gets the same value.
        Dispositivo d = dispositivoDAO.localizarPorIdEstacao(dto.getStationId());
        if (d == null) {
            ServiceResponse erro = new ServiceResponse();
            erro.setMessage("Controladora não cadastrada.");
            erro.setSuccess(false);
            return JsonHelper.toJson(erro);
        }
        d.setSenha(dto.getSenha());
        // Points are changed in place on the loaded controller and saved by the single update call
        // after the loop.
        for (PontoAcesso pa : d.getPontos()) {
            if (pa.getPorta().equals(0)) {
                pa.setNome(dto.getNomePonto1());
                pa.setTipo(dto.getTipoPonto1());
                pa.setAtivo(dto.getPontoAtivo1());
                pa.setAlteraPresenca(dto.isAlteraPresenca1());
                pa.setAlteraVagas(dto.isAlteraVagas1());
                pa.setSuportaSentido(dto.getSuportaSentido());
            } else if (pa.getPorta().equals(2)) {
                pa.setNome(dto.getNomePonto3());
                pa.setTipo(dto.getTipoPonto3());
                pa.setAtivo(dto.getPontoAtivo3());
                pa.setAlteraPresenca(dto.isAlteraPresenca3());
                pa.setAlteraVagas(dto.isAlteraVagas3());
                pa.setSuportaSentido(dto.getSuportaSentido());
            } else if (pa.getPorta().equals(3)) {
                pa.setNome(dto.getNomePonto4());
                pa.setTipo(dto.getTipoPonto4());
                pa.setAtivo(dto.getPontoAtivo4());
                pa.setAlteraPresenca(dto.isAlteraPresenca4());
                pa.setAlteraVagas(dto.isAlteraVagas4());
                pa.setSuportaSentido(dto.getSuportaSentido());
            } else {
                pa.setNome(dto.getNomePonto2());
                pa.setTipo(dto.getTipoPonto2());
                pa.setAtivo(dto.getPontoAtivo2());
                pa.setAlteraPresenca(dto.isAlteraPresenca2());
                pa.setAlteraVagas(dto.isAlteraVagas2());
                pa.setSuportaSentido(dto.getSuportaSentido());
            }
        }
        dispositivoDAO.update(d);
        ServiceResponse resp = new ServiceResponse();
        resp.setMessage("Controladora atualizada com sucesso.");
        resp.setSuccess(true);
        return JsonHelper.toJson(resp);
    }
    
    // Returns all connected controllers in one list, with totalCount equal to their number.
    @GET
    @Path("/listOnline")
    @Produces(MediaType.APPLICATION_JSON)
    @PermissaoRequerida(permissoes = {Permissao.SINCRONIZAR, Permissao.DISPOSITIVOS, Permissao.USUARIOS, Permissao.VISITANTES, Permissao.VISITAS})
    public ServiceResponseList<Dispositivo> listarOnline(@QueryParam("start") int start, @QueryParam("limit") int limit) {
        ConcurrentHashMap<Dispositivo, AccessDevice> hd = deviceServer.getConnectedDevices();
        List<Dispositivo> dispositivosOnline = Collections.list(hd.keys());
        ServiceResponseList<Dispositivo> resp = new ServiceResponseList<>();
        if (dispositivosOnline == null) {
            resp.setSuccess(false);
        } else {
            resp.setSuccess(true);
        }
        resp.setDados(dispositivosOnline);
        // The list size is converted to a long through its string form; for example, a size of 3
        // becomes 3L.
        resp.setTotalCount(Long.parseLong(String.valueOf(dispositivosOnline.size())));
        return resp;
    }
    
    // Gives CrudService the same DispositivoDAO this class uses directly, so inherited operations
    // such as super.delete go through the same DAO.
    @Override
    public BaseDAO<Dispositivo> getDao() {
        return dispositivoDAO;
    }
    
    // Loads every access profile and scans all their items. It returns true as soon as an item
    // points at the given access point id, and false otherwise. The ids are boxed Long values
    // compared with equals, so they match by value and not by reference.
    @GET
    @Path("/pontoEmUso/{idPontoAcesso}")
    @Produces(MediaType.APPLICATION_JSON)
    public boolean pontoEmUso(@PathParam("idPontoAcesso") Long idPontoAcesso){
        // listar returns a wrapper whose dados field holds the profile list.
        List<PerfilAcesso> lp = perfilAcessoDAO.listar().dados;
        for(PerfilAcesso pa: lp){
            Set<ItemPerfilAcesso> sip = pa.getItensPerfilAcesso();
            for(ItemPerfilAcesso ip: sip){
                if(ip.getPontoacesso().getId().equals(idPontoAcesso)){
                    return true;
                }
            }
        }
        return false;
    }

    // This override is the one /delete route, so the connected-device check in deletar applies to
    // every delete. deletar calls super.delete, not this one, so the two never recurse.
    @POST
    @Path("/delete")
    @Consumes(MediaType.APPLICATION_JSON)
    @MethodAnnotation
    @Override
    public ServiceResponseUnique<Dispositivo> delete(Dispositivo model) {
        return this.deletar(model);
    }

}
