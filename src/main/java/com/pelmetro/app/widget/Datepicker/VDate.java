/*
 * An immutable date made of year, month 1–12 and day. It is compared by packing the three fields
 * into one number and printed as yyyy-MM-dd.
 */
package com.pelmetro.app.widget.Datepicker;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 只含年月日的日期，月份从1开始。
 */
public class VDate implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int year;
	private final int month;
	private final int day;

	public VDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public VDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/**
	 * 早于other返回负数，同一天返回0，晚于other返回正数
	 */
	public int compare(VDate other) {
		// Packing as year*10000 + month*100 + day keeps the order because month and day stay below
		// 100. Example: day 31 of month 12 against day 1 of month 1 in the next year gives 10000 +
		// 101 - 1231 = 8870, which is positive. A null other throws.
		return (year * 10000 + month * 100 + day) - (other.year * 10000 + other.month * 100 + other.day);
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.US, "%04d-%02d-%02d", year, month, day);
	}
}
