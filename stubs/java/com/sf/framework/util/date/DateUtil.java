/*
 * Host stand-in for the client shell's date helpers (com.sf.framework.util.date.DateUtil).
 */
package com.sf.framework.util.date;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic in the default time zone.
 */
public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * The start (00:00:00.000) or, with endOfDay, the end (23:59:59.999) of the date's day. A null
	 * date stands for today when nullAsToday is set, and gives null otherwise.
	 */
	public static Date getDateByYMD(Date date, boolean endOfDay, boolean nullAsToday) {
		if (date == null) {
			if (!nullAsToday) {
				return null;
			}
			date = new Date();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, endOfDay ? 23 : 0);
		c.set(Calendar.MINUTE, endOfDay ? 59 : 0);
		c.set(Calendar.SECOND, endOfDay ? 59 : 0);
		c.set(Calendar.MILLISECOND, endOfDay ? 999 : 0);
		return c.getTime();
	}

	/** The date moved by that many days (back when negative); null for null. */
	public static Date getDateByDay(Date date, int days) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** The date in the SimpleDateFormat pattern; "" for null. */
	public static String getDateStr(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** Calendar days from one date to the other, whatever the times of day (negative when to is earlier). */
	public static int getDiffDays(Date from, Date to) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate a = from.toInstant().atZone(zone).toLocalDate();
		LocalDate b = to.toInstant().atZone(zone).toLocalDate();
		return (int) ChronoUnit.DAYS.between(a, b);
	}

	/** -1, 0 or 1 as a is before, equal to or after b; null counts as earliest. */
	public static int compareDate(Date a, Date b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		return Integer.signum(a.compareTo(b));
	}
}
