/*
 * One month-grid cell: a date, or null for a blank cell. The day is cached as -1 for blanks. The
 * state from 0 to 3 is set by CalendarBuilder and reset by DayGridAdapter.
 */
package com.pelmetro.app.widget.Datepicker;

/**
 * 月历中的一格。day为-1表示月初前的空白格；state：0未选，1开始，2结束，3区间内。
 */
public class DayItem {
	private final VDate date;
	private final int day;
	private int state;

	public DayItem(VDate date) {
		this.date = date;
		this.day = date == null ? -1 : date.getDay();
	}

	public VDate getDate() {
		return date;
	}

	public int getDay() {
		return day;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
