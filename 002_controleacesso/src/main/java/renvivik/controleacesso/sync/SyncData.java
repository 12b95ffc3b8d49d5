/*
 * Carries the four arrays built for one device and returns them whole, by count or by index. The
 * arrays are kept by reference, so a change made through getCards or another getter is seen by
 * every later reader. The count getters need non-null arrays; buildSyncData supplies them, left
 * empty when there is nothing to send.
 */
package renvivik.controleacesso.sync;

import renvivik.controleacesso.registro.CardEntry;
import renvivik.controleacesso.registro.FingerprintRecord;
import renvivik.controleacesso.registro.HolidayRecord;
import renvivik.controleacesso.registro.Schedule;

/**
 * Dados enviados a um dispositivo numa sincronização.
 */
public class SyncData {

	private CardEntry[] cards;
	private Schedule[] timeTables;
	private HolidayRecord[] holidays;
	private FingerprintRecord[] fingerprints;

	public SyncData(CardEntry[] cards, Schedule[] timeTables, HolidayRecord[] holidays, FingerprintRecord[] fingerprints) {
		this.cards = cards;
		this.timeTables = timeTables;
		this.holidays = holidays;
		this.fingerprints = fingerprints;
	}

	public CardEntry[] getCards() {
		return cards;
	}

	public int getCardCount() {
		return cards.length;
	}

	/**
	 * An index outside 0..getCardCount()-1 throws ArrayIndexOutOfBoundsException.
	 */
	public CardEntry getCard(int i) {
		return cards[i];
	}

	public Schedule[] getTimeTables() {
		return timeTables;
	}

	public int getTimeTableCount() {
		return timeTables.length;
	}

	public Schedule getTimeTable(int i) {
		return timeTables[i];
	}

	public HolidayRecord[] getHolidays() {
		return holidays;
	}

	public int getHolidayCount() {
		return holidays.length;
	}

	public HolidayRecord getHoliday(int i) {
		return holidays[i];
	}

	public FingerprintRecord[] getFingerprints() {
		return fingerprints;
	}

	public int getFingerprintCount() {
		return fingerprints.length;
	}
}
