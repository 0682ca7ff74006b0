// Stand-in for CalendarListview's DatePickerController: the host's year limit and day/range callbacks.
package com.andexert.calendarlistview.library;

public interface DatePickerController {
    int getMaxYear();

    void onDayOfMonthSelected(int year, int month, int day);

    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
