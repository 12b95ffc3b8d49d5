/*
 * Runnable that also states how many minutes apart it should run.
 */
package renvivik.controleacesso.tasks;

public interface PeriodicTask extends Runnable {
    int getIntervalMinutes();
}
