/*
 * Periodic task, run every minute, that deactivates expired visitors through VisitanteDAO. Only
 * when at least one visitor was deactivated does it remove inactive antipassback status.
 */
package renvivik.controleacesso.tasks;

import renvivik.controleacesso.dao.VisitanteDAO;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CleanupTask implements PeriodicTask {
    private VisitanteDAO dao = new VisitanteDAO();

    @Override
    public int getIntervalMinutes() {
        return 1;
    }

    @Override
    public void run() {
        try {
            int count = this.dao.deactivateExpiredVisitantes();
            if (count > 0) {
                this.dao.removeInactiveAntipassbackStatus();
            }
        } catch (RuntimeException e) {
            Logger.getLogger(CleanupTask.class.getName()).log(Level.SEVERE, "Falha na limpeza de visitantes", e);
        }
    }
}
