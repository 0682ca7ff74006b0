package com.pelmetro.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates from the server are "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
 */
public class DateUtils {

	private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	private static final String[] ZODIACS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

	// 每月中后一个星座开始的日子
	private static final int[] ZODIAC_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Tries the longer patterns first. Throws when none fits.
	 */
	private static Date parse(String s) throws ParseException {
		if (s == null) {
			throw new ParseException("null date", 0);
		}
		String text = s.trim();
		for (String pattern : PATTERNS) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
			} catch (ParseException e) {
				// next pattern
			}
		}
		throw new ParseException("Unparseable date: " + s, 0);
	}

	/**
	 * Null when the text is not a date.
	 */
	public static Date parseDate(String s) {
		try {
			return parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 0 when the text is not a date.
	 */
	public static long parseToMillis(String s) {
		Date date = parseDate(s);
		return date == null ? 0 : date.getTime();
	}

	/**
	 * s1 minus s2 in milliseconds.
	 */
	public static long differenceMillis(String s1, String s2) throws ParseException {
		return parse(s1).getTime() - parse(s2).getTime();
	}

	private static long dayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Calendar days from start to end, times of day ignored: 05-01 23:00 to 05-02 01:00 gives 1.
	 */
	public static int daysBetween(Date start, Date end) {
		return (int) Math.round((dayStart(end) - dayStart(start)) / 86400000.0);
	}

	public static int daysBetween(String start, String end) throws ParseException {
		return daysBetween(parse(start), parse(end));
	}

	public static boolean isSameDay(Date d1, Date d2) {
		return d1 != null && d2 != null && dayStart(d1) == dayStart(d2);
	}

	private static int daysAgo(String s) {
		Date date = parseDate(s);
		return date == null ? Integer.MIN_VALUE : daysBetween(date, new Date());
	}

	public static boolean isToday(String s) {
		return daysAgo(s) == 0;
	}

	public static boolean isYesterday(String s) {
		return daysAgo(s) == 1;
	}

	/**
	 * True when the day is today or earlier (an event starting today has started).
	 */
	public static boolean isPast(String s) {
		return daysAgo(s) >= 0;
	}

	/**
	 * True only when the day is before today (an event ending today has not ended).
	 */
	public static boolean isStrictlyPast(String s) {
		return daysAgo(s) > 0;
	}

	/**
	 * The text up to the first blank: "2017-05-01 08:00" gives "2017-05-01".
	 */
	public static String firstWord(String s) {
		if (s == null) {
			return "";
		}
		return s.trim().split("\\s+")[0];
	}

	/**
	 * Seconds as "HH:mm:ss"; hours go past 24, e.g. 90000 gives "25:00:00".
	 */
	public static String formatHms(long seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * "HH:mm" for today, else "yyyy-MM-dd HH:mm". Text that is not a date comes back as given.
	 */
	public static String formatTimeOrDate(String s) {
		Date date = parseDate(s);
		if (date == null) {
			return s == null ? "" : s;
		}
		String pattern = isSameDay(date, new Date()) ? "HH:mm" : "yyyy-MM-dd HH:mm";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 刚刚 / x分钟前 / x小时前 within a day, then the date. Text that is not a date comes back as
	 * given.
	 */
	public static String formatRelativeTime(String s) {
		Date date = parseDate(s);
		if (date == null) {
			return s == null ? "" : s;
		}
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 86400) {
			return seconds / 3600 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * 星座 of a birthday; month 1-12. "" for a month out of range.
	 */
	public static String zodiacName(int month, int day) {
		if (month < 1 || month > 12) {
			return "";
		}
		return day < ZODIAC_START[month - 1] ? ZODIACS[month - 1] : ZODIACS[month];
	}
}
