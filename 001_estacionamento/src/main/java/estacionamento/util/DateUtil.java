/*
 * Converts a date to and from a count of days since 1 January 2016 in the system time zone, so
 * dates round-trip at day precision.
 */
package estacionamento.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class DateUtil {
	// Dias contados desde 01/01/2016: 14 bits alcancam ate 2060 (o dia 0 significa "sem vencimento")
	private static final LocalDate EPOCA = LocalDate.of(2016, 1, 1);

	public static int fromDate(Date data) {
		LocalDate dia = data.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		// A date before 2016 yields a negative count.
		return (int) ChronoUnit.DAYS.between(EPOCA, dia);
	}

	public static Date toData(int dias) {
		return Date.from(EPOCA.plusDays(dias).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
}
