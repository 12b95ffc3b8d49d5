/*
 * Manages visitors through the inherited CRUD operations on VisitanteDAO and prints a visitor
 * ticket on request. printTicket checks the loaded license for the ticket-printer module and loads
 * the visitor. It then walks the visitor's access profiles to the first access point flagged with
 * a printer, finds that point's device through DispositivoDAO, and asks the AccessControlServer
 * instance to print the visitor's data and card code there. Results come back as a 200 response
 * carrying a map with success and, on failure, a message, while a missing license or module gives
 * a bare server error.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.DispositivoDAO;
import renvivik.controleacesso.dao.LicencaDAO;
import renvivik.controleacesso.dao.VisitanteDAO;
import renvivik.controleacesso.dto.LicencaDTO;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Dispositivo;
import renvivik.controleacesso.model.ItemPerfilAcesso;
import renvivik.controleacesso.model.PerfilAcesso;
import renvivik.controleacesso.model.Visitante;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.server.AccessControlServer;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.ManagedBean;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/visitantes")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.VISITANTES, permissoesAlternativas = Permissao.VISITAS)
public class VisitanteService extends CrudService<Visitante> {

    /**
     * Used by printTicket to send the ticket text to a device; the boolean returned by showMessage
     * decides the response.
     */
    private AccessControlServer ticketPrinter = AccessControlServer.getInstance();

    private VisitanteDAO visitanteDAO = new VisitanteDAO();
    private DispositivoDAO dispositivoDAO = new DispositivoDAO();

    @Override
    public BaseDAO<Visitante> getDao() {
        return (BaseDAO<Visitante>) visitanteDAO;
    }

    @POST
    @Path("/print")
    @PermissaoRequerida(permissoes={Permissao.VISITANTES,Permissao.VISITAS})
    public Response printTicket(@FormParam("id") Long id) {

        // With no license, or with the ticket-printer module off, the request ends in a 500 with
        // no body before the visitor is looked up.
        LicencaDTO licenca = LicencaDAO.getInstance().loadLicense();

        if(licenca != null && licenca.getModulos().isImpressoraTicket()) {
            Visitante visitante = visitanteDAO.localizarPorId(id);

            Map<String, Object> resposta = new HashMap<String, Object>();
            // The id and the visitor's identifying fields are put in the map first, so the client
            // receives them even when printing fails.
            if (visitante != null) {
                resposta.put("id", id);
                resposta.put("nome", visitante.getNome());
                resposta.put("cpf", visitante.getCpf());
                resposta.put("rg", visitante.getRg());
                resposta.put("codigo", visitante.getCodigocartao());

                if (visitante.getPerfis().size() > 0) {
                    for (PerfilAcesso pa : visitante.getPerfis()) {
                        for (ItemPerfilAcesso ipa : pa.getItensPerfilAcesso()) {
                            // getImpressora returns a Boolean, so null counts as no printer, and
                            // only the first item that has one is used.
                            if (ipa.getPontoacesso().getImpressora() != null && ipa.getPontoacesso().getImpressora()) {
                                Dispositivo dispositivo = dispositivoDAO.localizarPorPontoAcesso(ipa.getPontoacesso());
                                // The device is found by its access point. An inactive device ends
                                // the request with an error instead of moving on to the next
                                // printer point.
                                if (dispositivo.isAtivo()) {
                                    // The ticket body is the name, CPF, RG and car plate, each
                                    // followed by CRLF; the card code is passed to showMessage
                                    // separately.
                                    String texto = visitante.getNome() + "\r\n"
                                            + visitante.getCpf() + "\r\n"
                                            + visitante.getRg() + "\r\n"
                                            + visitante.getPlacacarro() + "\r\n";
                                    if (ticketPrinter.showMessage(dispositivo, texto, visitante.getCodigocartao())) {
                                        resposta.put("success", true);
                                    } else {
                                        resposta.put("success", false);
                                        resposta.put("message", "Erro, verifique a rede e a impressora.");
                                    }
                                } else {
                                    resposta.put("success", false);
                                    resposta.put("message", "Dispositivo de impressão inativo.");
                                }
                                // Returns as soon as a printer point is handled, whatever the
                                // outcome of the print.
                                return Response.ok(resposta).build();
                            }
                        }
                    }

                    // Reached only when no item of any profile has its printer flag set.
                    resposta.put("success", false);
                    resposta.put("message", "Não foi possível encontrar uma controladora com suporte a impressão entre os pontos permitidos pelo perfil.");
                } else {
                    resposta.put("success", false);
                    resposta.put("message", "Nenhum perfil de acesso cadastrado.");
                }
            } else {
                resposta.put("success", false);
                resposta.put("message", "Erro ao buscar dados no servidor.");
            }

            return Response.ok(resposta).build();
        } else {
            return Response.serverError().build();
        }
    }
}
