package renvivik.controleacesso.registro;

/**
 * Um feriado: dia, mês e ano (ano - 2000) em date; a hora não é usada.
 */
public class HolidayRecord {

	public Timestamp date = new Timestamp();
}
