// Stand-in for CalendarListview's DayPickerView: a ListView of months from this month to the controller's max year.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DayPickerView extends ListView {
    public DayPickerView(Context context) {
        super(context);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(DatePickerController controller) {
        setAdapter(new SimpleMonthAdapter(getContext(), controller));
    }
}
