package renvivik.controleacesso.tasks;

import renvivik.controleacesso.dao.VisitanteDAO;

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
            e.printStackTrace();
        }
    }
}
