package renvivik.controleacesso.util;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

public class DataUtil {

	/**
	 * Verdadeiro quando as duas datas caem no mesmo dia do calendário.
	 */
	public static boolean isSameDay(Date data1, Date data2) {
		return DateUtils.isSameDay(data1, data2);
	}
}
