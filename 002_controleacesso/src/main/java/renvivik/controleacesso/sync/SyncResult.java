package renvivik.controleacesso.sync;

import renvivik.controleacesso.registro.AccessRecord;
import renvivik.controleacesso.registro.CardEvent;

/**
 * Registros trazidos de um dispositivo: a tabela de antipassback e os acessos offline.
 */
public class SyncResult {

	private CardEvent[] cardEvents;
	private AccessRecord[] accessRecords;

	public void setCardEvents(CardEvent[] cardEvents) {
		this.cardEvents = cardEvents;
	}

	public AccessRecord[] getAccessRecords() {
		return accessRecords;
	}

	public void setAccessRecords(AccessRecord[] accessRecords) {
		this.accessRecords = accessRecords;
	}
}
