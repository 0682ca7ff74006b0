// Stand-in for CalendarListview's SimpleMonthAdapter: one code-built month grid per row; first tap picks a day, second closes the range.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Builds each month as nested LinearLayouts of TextViews with fixed colours, Chinese month and
 * weekday labels and weeks starting on Sunday, whereas CalendarListview draws each month in its
 * own custom view, styled from XML attributes, with names formatted for the device locale.
 */
public class SimpleMonthAdapter extends BaseAdapter {
    private static final String WEEK = "日一二三四五六";
    private final Context context;
    private final DatePickerController controller;
    private final int firstYear, firstMonth;
    private final SelectedDays<CalendarDay> selectedDays = new SelectedDays<>();

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        Calendar now = Calendar.getInstance();
        firstYear = now.get(Calendar.YEAR);
        firstMonth = now.get(Calendar.MONTH);
    }

    @Override
    public int getCount() {
        return Math.max(0, (controller.getMaxYear() - firstYear) * 12 + 12 - firstMonth);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int year = firstYear + (firstMonth + position) / 12, month = (firstMonth + position) % 12;
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        int lead = cal.get(Calendar.DAY_OF_WEEK) - 1, days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        TextView title = cell(year + "年" + (month + 1) + "月");
        title.setTextSize(16);
        grid.addView(title);
        LinearLayout row = row(grid);
        for (int i = 0; i < 7; i++) row.addView(cell(String.valueOf(WEEK.charAt(i))), weight());
        long first = key(selectedDays.getFirst()), last = key(selectedDays.getLast());
        for (int i = 0; i < lead + days; i++) {
            if (i % 7 == 0) row = row(grid);
            if (i < lead) {
                row.addView(cell(""), weight());
                continue;
            }
            final CalendarDay day = new CalendarDay(year, month, i - lead + 1);
            TextView tv = cell(String.valueOf(day.day));
            long k = key(day);
            if (k == first || k == last) {
                tv.setBackgroundColor(0xFF2BA8E0);
                tv.setTextColor(Color.WHITE);
            } else if (first > 0 && last > 0 && k > Math.min(first, last) && k < Math.max(first, last)) {
                tv.setBackgroundColor(0xFFBEE4F5);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayTapped(day);
                }
            });
            row.addView(tv, weight());
        }
        for (int i = (lead + days) % 7; i > 0 && i < 7; i++) row.addView(cell(""), weight());
        return grid;
    }

    private void onDayTapped(CalendarDay day) {
        controller.onDayOfMonthSelected(day.year, day.month, day.day);
        if (selectedDays.getFirst() != null && selectedDays.getLast() == null) {
            selectedDays.setLast(day);
            controller.onDateRangeSelected(selectedDays);
        } else {
            selectedDays.setFirst(day);
            selectedDays.setLast(null);
        }
        notifyDataSetChanged();
    }

    private LinearLayout row(LinearLayout grid) {
        LinearLayout row = new LinearLayout(context);
        grid.addView(row);
        return row;
    }

    private TextView cell(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.DKGRAY);
        tv.setMinHeight((int) (40 * context.getResources().getDisplayMetrics().density));
        return tv;
    }

    private static LinearLayout.LayoutParams weight() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    private static long key(CalendarDay d) {
        return d == null ? 0 : d.year * 10000L + d.month * 100 + d.day;
    }

    public static class CalendarDay {
        public final int year, month, day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public java.util.Date getDate() {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(year, month, day);
            return cal.getTime();
        }

        @Override
        public String toString() {
            return year + "-" + (month + 1) + "-" + day;
        }
    }

    public static class SelectedDays<K> {
        private K first, last;

        public K getFirst() {
            return first;
        }

        public void setFirst(K first) {
            this.first = first;
        }

        public K getLast() {
            return last;
        }

        public void setLast(K last) {
            this.last = last;
        }
    }
}
