/*
 * Mutable state for one device's synchronization; of its three fields, only finished can be read
 * back, through isFinished.
 */
package renvivik.controleacesso.sync;

/**
 * Andamento da sincronização de um dispositivo.
 */
public class SyncProgress {

	private int progress;
	private boolean finished;
	private boolean success;

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
