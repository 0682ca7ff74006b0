/*
 * Picks a date range on a DayPickerView and returns it as "startDate" and "endDate" strings in
 * yyyy-MM-dd form. The picker calls back into this controller. A single day tap marks a start and
 * clears any end, and a completed range stores both dates in chronological order. The confirm
 * action checks that state before returning.
 */
package com.pelmetro.app.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.DayPickerView;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectorDateActivity extends BaseActivity implements DatePickerController {

    private DayPickerView dayPickerView;
    private Date startDate;
    private Date endDate;
    private boolean startPicked = false;

    /**
     * 用于格式化时间的format
     */
    private String formatDate(Date date) {
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    @Override
    public int getMaxYear() {
        Calendar calendar = Calendar.getInstance();
        // Lets the picker run through the end of next calendar year.
        return calendar.get(Calendar.YEAR)+1;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        Log.e("Day Selected", day+" / "+month+" / "+year);
        // A day tap begins a new selection, so any earlier end date is cleared until a range
        // completes.
        startPicked = true;
        endDate = null;
    }

    @Override
	public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays)
	{
        Log.e("Date range selected", selectedDays.getFirst().toString()+" --> "+selectedDays.getLast().toString());

        long firstTime = selectedDays.getFirst().getDate().getTime();
        long lastTime = selectedDays.getLast().getDate().getTime();
        // The earlier timestamp always becomes startDate, whichever day was tapped first.
        if (firstTime-lastTime < 0)
        {
            startDate = selectedDays.getFirst().getDate();
            endDate = selectedDays.getLast().getDate();
        }
        else
        {
            startDate = selectedDays.getLast().getDate();
            endDate = selectedDays.getFirst().getDate();
        }
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_date);
        setTitleText(R.id.tv_title, "出发日期", R.color.text_header);
        setActionText(R.id.tv_tool, "确定", R.color.text_header);
        initClickView(R.id.btn_back);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_tool).setOnClickListener(this);
        dayPickerView = (DayPickerView) findViewById(R.id.pickerView);
        dayPickerView.setController(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
	protected void onDataReceived(int dataType, Bundle bundle)
	{

	}

	@Override
	protected void initView()
	{
	}

	@Override
	protected void release()
	{
	}


	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_tool:
            // Confirming needs a start tap and a completed range; otherwise a toast names the
            // missing date.
            if (!startPicked)
                ToastUtils.show(context, "请选择开始日期");
            else if (endDate == null)
            {
                ToastUtils.show(context, "请选择结束日期");
            }
            else
            {
                intent = new Intent();
                intent.putExtra("startDate", formatDate(startDate));
                intent.putExtra("endDate", formatDate(endDate));
                setResult(RESULT_OK, intent);
                finish();
            }
			break;
		}
	}
}
