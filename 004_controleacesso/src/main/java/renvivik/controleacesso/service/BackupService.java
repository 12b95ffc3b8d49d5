/*
 * Exports and restores the whole backup through BackupDAO under the BACKUP permission. GET
 * /backup.json returns the Backup object produced by gerarBackup as UTF-8 JSON. POST /restore
 * accepts the same JSON shape and passes it to restaurar, turning any exception into a
 * ServiceResponseList with success false and a message taken from Messages.
 */
package renvivik.controleacesso.service;

import renvivik.controleacesso.dao.BackupDAO;
import renvivik.controleacesso.autorizacao.PermissaoRequerida;
import renvivik.controleacesso.message.Messages;
import renvivik.controleacesso.model.Backup;
import renvivik.controleacesso.model.permissoes.Permissao;
import renvivik.controleacesso.responses.ServiceResponseList;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.ManagedBean;
import javax.persistence.OptimisticLockException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/backup")
@ManagedBean
@PermissaoRequerida(permissoes = {Permissao.BACKUP})
public class BackupService {

    private BackupDAO backupDAO = new BackupDAO();

    public BackupDAO getBackupDAO() {
        return backupDAO;
    }

    @GET
    @Path("/backup.json")
    @Produces("application/json; charset=UTF-8")
    public Backup getBackup() {
        Backup resultado = getBackupDAO().gerarBackup();
        return resultado;
    }

    @POST
    @Path("/restore")
    @Consumes("application/json")
    @Produces("application/json; charset=UTF-8")
    public ServiceResponseList<Backup> restoreBackup(Backup backup) {
        ServiceResponseList<Backup> sr = new ServiceResponseList<Backup>();
        try {
            getBackupDAO().restaurar(backup);
            sr.setSuccess(true);
        }catch (OptimisticLockException concurrentEx) {
            Logger.getLogger(BackupService.class.getName()).log(Level.WARNING, "Falha ao realizar modificação concorrente.", concurrentEx);
            sr.setSuccess(false);
            sr.setMessage(Messages.CONCURRENT_MODIFICATION.getMessage());
        } catch (Exception ex) {
            // Other failures log their own message but return the generic persist-failure text to
            // the caller.
            Logger.getLogger(BackupService.class.getName()).log(Level.WARNING, ex.getMessage(), ex);
            sr.setMessage(Messages.PERSIST_FAIL.getMessage());
            sr.setSuccess(false);
        }
        return sr;
    }

}
