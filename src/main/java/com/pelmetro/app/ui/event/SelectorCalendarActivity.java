/*
 * Shows a three-month date grid starting at today's month and lets the user pick a start day and
 * an end day, returning both as VDate extras. Each month has its own DayItem list, DayGridAdapter
 * and grid. Taps on any grid go through onDayItemClicked to selectDate, which keeps the shared
 * startDate and endDate and writes per-day states: 1 for start, 2 for end, 3 for days between. The
 * first valid tap sets the start, a second tap on it clears it, and a later tap sets the end,
 * after which the activity returns RESULT_OK with checkInDate and checkOutDate. onCreate runs
 * readIntentDates, which must create the lists and adapters in initViews before bindCalendar fills
 * them.
 */
package com.pelmetro.app.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.widget.Datepicker.CalendarBuilder;
import com.pelmetro.app.widget.Datepicker.CalendarToday;
import com.pelmetro.app.widget.Datepicker.CustomGridView;
import com.pelmetro.app.widget.Datepicker.DayGridAdapter;
import com.pelmetro.app.widget.Datepicker.DayItem;
import com.pelmetro.app.widget.Datepicker.VDate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectorCalendarActivity extends BaseActivity
{
	private static final String TAG = SelectorCalendarActivity.class.getSimpleName();
	
	/**
	 * Current selection. Both start null, so the first tap always begins a new range, and endDate
	 * is only set once a start exists.
	 */
	private VDate 			startDate, endDate;

	private int 			pickerMode;		// 当前哪个月日期被选中
	
	private CalendarBuilder calendarBuilder;
	
	private DayGridAdapter	adapter1, adapter2, adapter3;
	
	private CustomGridView 	gridViewMonth1, gridViewMonth2, gridViewMonth3;
	
	private TextView 		monthTitle1, monthTitle2, monthTitle3;
	
	/**
	 * Day cells for the three months in display order; selectDate walks them in this order to mark
	 * a range across month boundaries.
	 */
	private List<DayItem> 	dayItems1, dayItems2, dayItems3;
	
	/**
	 * Year and month (1 to 12) of each shown month, computed once in initViews.
	 */
	private int 			currentYear, nextYear, thirdYear, currentMonth, nextMonth, thirdMonth;
	
	/**
	 * Dates received from the caller; they are only passed to buildMonth and never become
	 * startDate or endDate.
	 */
	private VDate checkInDate, checkOutDate;
	
	/**
	 * Handles item clicks from all three grids: applies the selection, redraws every month since a
	 * range can span them, and returns the result once an end exists.
	 */
	private void onDayItemClicked(int currentDay, int dayPosition, List<DayItem> dayItems)
	{
		// -1 表示该格子没有日期
		if(currentDay == -1)
		{
			return;
		}
		
		// The position comes from the same list the tapped grid is bound to, so it indexes
		// dayItems directly.
		VDate item = dayItems.get(dayPosition).getDate();		// 日期
		
		if(item != null)
		{
			selectDate(item, dayItems, dayPosition);
		}

		// All three adapters are refreshed, not just the tapped one, because range marking and
		// resetAdapters touch every month.
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		adapter3.notifyDataSetChanged();
		
		if(endDate != null)
		{
			// Posting with zero delay runs setResult and finish() on a later turn of the main
			// message loop, after this click callback and the notify calls have returned.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent();
					intent.putExtra("checkInDate", startDate);
					intent.putExtra("checkOutDate", endDate);
					setResult(RESULT_OK, intent);
					finish();
				}
			}, 0);
		}
	}
	
	/**
	 * 点击选择日期
	 * @param date 被选中日期
	 * @param dayIndex 被选中日期在list中的位置
	 */
	private void selectDate(VDate date, List<DayItem> dayItems, int dayIndex)
	{
		if(startDate == null)	// 选择开始时间
		{
			// 不允许选择今日之前的日期
			Date todayDate = new Date(CalendarToday.getYear() - 1900, CalendarToday.getMonth() - 1, CalendarToday.getDay());
			VDate today = new VDate(todayDate);
			// today is built with java.util.Date's deprecated constructor, which takes years since
			// 1900 and a zero-based month, so a CalendarToday month of 3 becomes 2. A negative
			// compare means the tapped day is before today.
			if(date.compare(today) < 0)
			{
				// Rejecting a past day leaves startDate null, so the next tap is again treated as
				// a start.
				startDate = null;
			}
			else 	// 获取到开始星期几的日期
			{
				// reset all adapters
				resetAdapters();
				
				startDate = date;
				
				// State 1 marks the start cell; the range walk below looks for it.
				setDayState(dayItems, dayIndex, 1);		// 开始
				// 开始日期的状态
				adapter1.setStartDate(startDate);
				adapter2.setStartDate(startDate);
				adapter3.setStartDate(startDate);
			}
		}
		else if(startDate.compare(date) > 0)	// 选在开始时间之前，提示
		{
			// Returns before endDate is set, so the start stays and the user can tap a later day.
			Toast.makeText(this, "结束日期必须比开始日期大~", Toast.LENGTH_LONG).show();
			return;
		}
		else if(startDate.compare(date) == 0)	// 再次点击开始日期，取消选择
		{
			// Tapping the start again sets its cell to state 0 and tells the adapters there is no
			// start, so the next tap begins over.
			setDayState(dayItems, dayIndex, 0);
			startDate = null;
			
			adapter1.setStartDate(null);
			adapter2.setStartDate(null);
			adapter3.setStartDate(null);
		}
		else
		{
			// Any day after the start becomes the end; endDate is then non-null, so
			// onDayItemClicked returns the result.
			endDate = date;		// 获取到结束星期几的日期
			
			setDayState(dayItems, dayIndex, 2);		// 结束
			
			// 把开始和结束之间的日期标记为区间内 (3)
			boolean startMonth = false;
			boolean endMonth = false;
			
			// The three loops share startMonth and endMonth, so a range that begins in one month
			// carries into the next. A cell becomes 3 once the cell before it is 1, until a cell
			// whose next cell is 2. Example: start at index 10 of month 1 and end at index 5 of
			// month 2 marks month 1 from index 11 to its last cell and month 2 from 0 to 4,
			// leaving 10 and 5 as 1 and 2.
			for(int i = 0 ; i < dayItems1.size() ; i++)
			{
				if(i > 0 && dayItems1.get(i - 1).getState() == 1)
				{
					startMonth = true;
				}
				
				if(startMonth && !endMonth)
				{
					dayItems1.get(i).setState(3);
				}
				
				// Setting endMonth one cell early keeps the end cell at 2; with adjacent start and
				// end, nothing is marked.
				if(i < dayItems1.size() - 1 && dayItems1.get(i + 1).getState() == 2)
				{
					endMonth = true;
					startMonth = false;
				}
			}
			
			for(int i = 0 ; i < dayItems2.size() ; i++)
			{
				if(i > 0 && dayItems2.get(i - 1).getState() == 1)
				{
					startMonth = true;
				}
				
				if(startMonth && !endMonth)
				{
					dayItems2.get(i).setState(3);
				}
				
				if(i < dayItems2.size() - 1 && dayItems2.get(i + 1).getState() == 2)
				{
					endMonth = true;
					startMonth = false;
				}
			}
			
			for(int i = 0 ; i < dayItems3.size() ; i++)
			{
				if(i > 0 && dayItems3.get(i - 1).getState() == 1)
				{
					startMonth = true;
				}
				
				if(startMonth && !endMonth)
				{
					dayItems3.get(i).setState(3);
				}
				
				if(i < dayItems3.size() - 1 && dayItems3.get(i + 1).getState() == 2)
				{
					endMonth = true;
					startMonth = false;
				}
			}
		}
	}
	
	/**
	 * Only writes the DayItem; callers refresh the adapters afterwards.
	 */
	private void setDayState(List<DayItem> dayItems, int dayIndex, int type)
	{
		dayItems.get(dayIndex).setState(type);
	}

	@Override
	protected void onDataReceived(int statusCode, Bundle headers)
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
	
	/**
	 * tv_tool is also registered in onCreate but reaches the default branch.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date);
		
		setTitleText(R.id.tv_title, "开始时间", R.color.text_header);
		setActionText(R.id.tv_tool, "确定", R.color.text_header);
		
		initClickView(R.id.btn_back);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		findViewById(R.id.tv_tool).setOnClickListener(this);
		
		calendarBuilder = new CalendarBuilder();
		
		// Must come after setContentView, since the views it looks up live in activity_date.
		readIntentDates();
	}
	
	private void readIntentDates()
	{
		// VDate is read as a Serializable extra under the same keys the result is written with;
		// getSerializableExtra gives null when the caller left one out.
		checkInDate = (VDate)getIntent().getSerializableExtra("checkInDate");
		checkOutDate = (VDate)getIntent().getSerializableExtra("checkOutDate");
		// initViews creates the lists and adapters that bindCalendar then fills, so this order is
		// required.
		initViews();
		bindCalendar();
	}
	
	private void initViews()
	{
		dayItems1 = new ArrayList<DayItem>();
		dayItems2 = new ArrayList<DayItem>();
		dayItems3 = new ArrayList<DayItem>();

		currentYear =  CalendarToday.getYear();
		currentMonth = CalendarToday.getMonth();
		// Works out the next two months. November gives December and January of next year,
		// December gives January and February of next year, and October, for example, gives
		// November and December of the same year.
		if(currentMonth == 11)
		{
			nextMonth = 12;
			nextYear = currentYear;
			thirdMonth = 1;
			thirdYear = currentYear + 1;
		}
		else if(currentMonth == 12)
		{
			nextMonth = 1;
			nextYear = currentYear + 1;
			thirdMonth = 2;
			thirdYear = nextYear;
		}
		else
		{
			nextMonth = currentMonth + 1;
			nextYear = currentYear;
			thirdMonth = currentMonth + 2;
			thirdYear = currentYear;
		}
		
		// startDate is still null here, so all adapters begin with no start.
		adapter1 = new DayGridAdapter(this, startDate, dayItems1, currentYear, currentMonth);
		adapter2 = new DayGridAdapter(this, startDate, dayItems2, nextYear, nextMonth);
		adapter3 = new DayGridAdapter(this, startDate, dayItems3, thirdYear, thirdMonth);
	
		View dateView1 = findViewById(R.id.date_include1);
		View dateView2 = findViewById(R.id.date_include2);
		View dateView3 = findViewById(R.id.date_include3);
		// Each month is an included layout with the same child ids, so lookups go through its own
		// root view.
		gridViewMonth1 = (CustomGridView) dateView1.findViewById(R.id.include_date_gridview);
		gridViewMonth2 = (CustomGridView) dateView2.findViewById(R.id.include_date_gridview);
		gridViewMonth3 = (CustomGridView) dateView3.findViewById(R.id.include_date_gridview);
		
		gridViewMonth1.setAdapter(adapter1);
		gridViewMonth2.setAdapter(adapter2);
		gridViewMonth3.setAdapter(adapter3);
		
		monthTitle1 = (TextView) dateView1.findViewById(R.id.include_date_month);
		monthTitle2 = (TextView) dateView2.findViewById(R.id.include_date_month);
		monthTitle3 = (TextView) dateView3.findViewById(R.id.include_date_month);
	}
	
	private void bindCalendar()
	{
		monthTitle1.setText("" + currentMonth + "月");
		dayItems1.addAll(calendarBuilder.buildMonth(CalendarToday.getYear(), CalendarToday.getMonth(), checkInDate, checkOutDate));
		// Repeats the month arithmetic of initViews for titles and lists; both must stay in step
		// with the year and month given to each adapter.
		if(currentMonth == 11)
		{
			monthTitle2.setText("" + (currentMonth + 1) + "月");
			monthTitle3.setText("1月");
			dayItems2.addAll(calendarBuilder.buildMonth(currentYear, currentMonth + 1, checkInDate, checkOutDate));
			dayItems3.addAll(calendarBuilder.buildMonth(currentYear + 1, 1, checkInDate, checkOutDate));
		}
		else if(currentMonth == 12)
		{
			monthTitle2.setText("1月");
			monthTitle3.setText("2月");
			dayItems2.addAll(calendarBuilder.buildMonth(currentYear + 1, 1, checkInDate, checkOutDate));
			dayItems3.addAll(calendarBuilder.buildMonth(currentYear + 1, 2, checkInDate, checkOutDate));
		}
		else
		{
			monthTitle2.setText("" + (currentMonth + 1) + "月");
			monthTitle3.setText("" + (currentMonth + 2) + "月");
			dayItems2.addAll(calendarBuilder.buildMonth(currentYear, currentMonth + 1, checkInDate, checkOutDate));
			dayItems3.addAll(calendarBuilder.buildMonth(currentYear, currentMonth + 2, checkInDate, checkOutDate));
		}
		
		// The lists were filled after setAdapter, so each adapter is told the data changed.
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		adapter3.notifyDataSetChanged();
		
		// Listeners are attached after the lists are filled, so a click position indexes a built
		// list.
		gridViewMonth1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				pickerMode = 0;
				int day = dayItems1.get(position).getDay();		// 存储的日期
				onDayItemClicked(day, position, dayItems1);
			}
			
		});
		gridViewMonth2.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				pickerMode = 1;
				int day = dayItems2.get(position).getDay();		// 存储的日期
				onDayItemClicked(day, position, dayItems2);
			}
		
		});
		gridViewMonth3.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				pickerMode = 3;
				int day = dayItems3.get(position).getDay();		// 存储的日期
				onDayItemClicked(day, position, dayItems3);
			}
		
		});
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Called before a new start is marked, so the state written afterwards follows clearStates on
	 * every month.
	 */
	private void resetAdapters()
	{
		adapter1.clearStates();
		adapter2.clearStates();
		adapter3.clearStates();
	}
}
