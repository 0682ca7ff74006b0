/*
 * Renders DayItem cells as TextViews. Blank cells stay empty. Day cells show their number, or the
 * word for today, colored by the item's state. Unselected days before today, or before startDate
 * when one is set, are grey. The start and end get a second line naming them and a green fill, and
 * days in range get a light green fill.
 */
package com.pelmetro.app.widget.Datepicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 一个月的日期格。今天之前、以及已选开始日期之前的日子显示为灰色；开始、结束日期绿底白字，区间内浅绿底。
 */
public class DayGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<DayItem> items;
	/**
	 * Can be replaced after construction. The next getView uses the new value, but this setter
	 * does not refresh the grid.
	 */
	private VDate startDate;

	public DayGridAdapter(Context context, VDate startDate, List<DayItem> items, int year, int month) {
		this.context = context;
		this.startDate = startDate;
		this.items = items;
	}

	public void setStartDate(VDate startDate) {
		this.startDate = startDate;
	}

	/**
	 * 清除本月所有格子的选中状态
	 */
	public void clearStates() {
		// Resets to 0 only the items in this adapter's list, then redraws.
		for (DayItem item : items) {
			item.setState(0);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DayItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only blank padding cells are disabled; grey past days still report as enabled.
		return items.get(position).getDay() != -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (48 * context.getResources().getDisplayMetrics().density)));
		}
		DayItem item = items.get(position);
		if (item.getDay() == -1) {
			cell.setText("");
			cell.setBackgroundColor(Color.TRANSPARENT);
			return cell;
		}
		// Today is rebuilt on every call rather than stored.
		VDate today = new VDate(CalendarToday.getYear(), CalendarToday.getMonth(), CalendarToday.getDay());
		boolean disabled = item.getDate().compare(today) < 0
				|| (startDate != null && item.getDate().compare(startDate) < 0);
		String text = String.valueOf(item.getDay());
		if (item.getDate().compare(today) == 0) {
			text = "今天";
		}
		// The selection state takes priority over the grey rule: a start, end or in-range cell
		// keeps its colors even when it falls before today.
		switch (item.getState()) {
			case 1:
				cell.setText(text + "\n开始");
				cell.setTextColor(Color.WHITE);
				cell.setBackgroundColor(Color.parseColor("#2BB673"));
				break;
			case 2:
				cell.setText(text + "\n结束");
				cell.setTextColor(Color.WHITE);
				cell.setBackgroundColor(Color.parseColor("#2BB673"));
				break;
			case 3:
				cell.setText(text);
				cell.setTextColor(Color.parseColor("#333333"));
				cell.setBackgroundColor(Color.parseColor("#D5F0E3"));
				break;
			default:
				cell.setText(text);
				cell.setTextColor(disabled ? Color.parseColor("#BBBBBB") : Color.parseColor("#333333"));
				cell.setBackgroundColor(Color.TRANSPARENT);
				break;
		}
		return cell;
	}
}
