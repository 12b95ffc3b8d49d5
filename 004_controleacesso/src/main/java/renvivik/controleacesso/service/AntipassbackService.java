/*
 * Exposes antipassback rules over REST. The inherited CrudService operations run against the
 * AntipassbackDAO returned by getDao, and two POST endpoints reset state. /reset hands a whole
 * rule to the AntipassbackController instance, while /resetuser deletes the stored status for one
 * user and one rule directly through AntipassbackStatusDAO. Both return 500 with a text body when
 * a parameter is missing or an exception is caught, and an empty 200 otherwise.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.AntipassbackDAO;
import renvivik.controleacesso.dao.AntipassbackStatusDAO;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.jpa.BaseDAO;
import renvivik.controleacesso.model.Antipassback;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.server.AntipassbackController;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/antipassback")
@ManagedBean
@PermissaoRequerida(permissoes = Permissao.ANTIPASSBACK)
public class AntipassbackService extends CrudService<Antipassback>{

    private AntipassbackDAO antipassbackDAO = new AntipassbackDAO();
    private AntipassbackStatusDAO antipassbackUsuarioDAO = new AntipassbackStatusDAO();

    /**
     * Taken from AntipassbackController.getInstance when the service is built; resetRule delegates
     * to it instead of working on the DAOs itself.
     */
    private AntipassbackController antipassbackController = AntipassbackController.getInstance();

    private static Logger logger = Logger.getLogger(AntipassbackService.class.getName());

    @Override
    public BaseDAO<Antipassback> getDao() {
        return (BaseDAO<Antipassback>) antipassbackDAO;
    }

    @POST
    @Path("/reset")
    @Produces("application/json")
    public Response resetRule(@FormParam("id") Long id) {

        // A missing form field arrives as null because the parameter is a boxed Long; it is
        // answered with status 500 before the controller is called.
        if(id == null) {
            return Response.status(500).entity("Parâmetros inválidos.").build();
        }

        try {
            antipassbackController.resetarRegra(id);
        } catch(Exception e) {
            // The full exception is logged, and its message is also appended to the response body,
            // e.g. the fixed prefix followed by whatever resetarRegra threw.
            logger.log(Level.SEVERE, "Falha ao reiniciar regra", e);
            return Response.status(500).entity("Erro ao resetar a regra: " + e.getMessage()).build();
        }

        return Response.status(200).build();
    }

    @POST
    @Path("/resetuser")
    @Produces("application/json")
    public Response resetUserRule(@FormParam("idUsuario") Long idUsuario, @FormParam("idRegra") Long idRegra) {

        // Both identifiers are required, because the status to delete is selected by the user and
        // rule pair.
        if(idUsuario == null || idRegra == null) {
            return Response.status(500).entity("Parâmetros inválidos.").build();
        }

        try {
            antipassbackUsuarioDAO.deleteByUsuarioAndRegra(idUsuario, idRegra);
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Falha ao reiniciar regra de usuario", e);
            return Response.status(500).entity("Erro ao resetar a regra: " + e.getMessage()).build();
        }

        return Response.status(200).build();
    }



}
