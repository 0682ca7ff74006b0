/*
 * Reads the current date from a fresh Calendar on each call and converts the zero-based month to
 * 1–12.
 */
package com.pelmetro.app.widget.Datepicker;

import java.util.Calendar;

/**
 * 今天的年、月（从1开始）、日。
 */
public class CalendarToday {

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
}
