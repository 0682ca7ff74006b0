/*
 * Produces the cells of one month for a grid whose weeks start on Sunday. It adds blank cells up
 * to the weekday of the 1st, then one cell per day, each marked start, end or in range against the
 * given dates.
 */
package com.pelmetro.app.widget.Datepicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 生成一个月的日期格（周日为每周第一天），并按已选的开始、结束日期标记状态。
 */
public class CalendarBuilder {

	public List<DayItem> buildMonth(int year, int month, VDate start, VDate end) {
		List<DayItem> items = new ArrayList<DayItem>();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// SUNDAY is 1, so a month that starts on a Wednesday (4) gets 3 blank cells.
		int blanks = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int i = 0; i < blanks; i++) {
			items.add(new DayItem(null));
		}
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			DayItem item = new DayItem(new VDate(year, month, d));
			// Start is tested first, so when start and end are the same day that cell is marked
			// start. In-range marking needs both ends set.
			if (start != null && item.getDate().compare(start) == 0) {
				item.setState(1);
			} else if (end != null && item.getDate().compare(end) == 0) {
				item.setState(2);
			} else if (start != null && end != null && item.getDate().compare(start) > 0
					&& item.getDate().compare(end) < 0) {
				item.setState(3);
			}
			items.add(item);
		}
		return items;
	}
}
