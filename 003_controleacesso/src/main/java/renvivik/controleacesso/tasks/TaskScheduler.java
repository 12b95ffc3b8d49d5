/*
 * Schedules each task in the tasks list on a two-thread pool at a fixed rate: once immediately,
 * then every getIntervalMinutes minutes. stop shuts the pool down.
 */
package renvivik.controleacesso.tasks;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
    private final ScheduledExecutorService executor;
    public List<PeriodicTask> tasks;

    public TaskScheduler() {
        this.executor = Executors.newScheduledThreadPool(2);
        // Arrays.asList gives a fixed-size list, so tasks can be replaced but not added or
        // removed.
        this.tasks = Arrays.asList(new PeriodicTask[]{new CleanupTask()});
    }

    public void start() {
        for (PeriodicTask task : this.tasks) {
            this.executor.scheduleAtFixedRate(task, 0, (long) task.getIntervalMinutes(), TimeUnit.MINUTES);
        }
    }

    public void stop() {
        // Pending periodic runs are cancelled under the default pool policy, and calling start
        // afterwards is rejected.
        this.executor.shutdown();
    }
}
