/*
 * Date helpers that step a date back by one day, read its year, month and day, and format it as
 * text. Each helper goes through toCalendar, which builds a Calendar in the default time zone from
 * the given Date. The date is never changed in place, because every call works on a fresh
 * Calendar.
 */
package cn.fennevel.bosike.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeProcess {

	public static Date getBeforOneDay(Date date) {
		Calendar calendar = toCalendar(date);
		// Calendar.add carries across month and year ends: 1 March gives the last day of February,
		// and 1 January gives 31 December of the year before.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return calendar.getTime();
	}

	public static int dateGetYear(Date date) {
		return toCalendar(date).get(Calendar.YEAR);
	}

	/**
	 * 月份从 1 开始
	 */
	public static int dateGetMonth(Date date) {
		// Calendar.MONTH counts from 0, so January reads 0 here and is returned as 1.
		return toCalendar(date).get(Calendar.MONTH) + 1;
	}

	public static int dateGetDay(Date date) {
		return toCalendar(date).get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * yyyy-MM-dd
	 */
	public static String dateToString(Date date) {
		// A new formatter is built on every call, because SimpleDateFormat keeps mutable state and
		// is not thread-safe when shared.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
