/*
 * Starts the calendar, route and traveller-option pickers directly and checks the result each
 * returns through setResult, read via Robolectric shadows. Helpers from EventsBase find views,
 * click and wait. The route picker drives the landmark picker and the new-landmark screen in turn
 * through pick.
 */
package com.pelmetro.app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.LandMarkPoi;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.ui.event.NewLandMarkActivity;
import com.pelmetro.app.ui.event.SelectorCalendarActivity;
import com.pelmetro.app.ui.event.SelectorLandmarkActivity;
import com.pelmetro.app.ui.event.SelectorTravellerOptionsActivity;
import com.pelmetro.app.ui.event.SelectorWaysActivity;
import com.pelmetro.app.widget.Datepicker.DayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The pickers an older publish form used; nothing opens them now, so they start as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest extends EventsBase {

	/**
	 * Clicks each grid position whose DayItem reports the given day number, then runs the host for
	 * 50 ms so the click is handled.
	 */
	void day(GridView month, int day) {
		for (int i = 0; i < month.getAdapter().getCount(); i++)
			if (((DayItem) month.getAdapter().getItem(i)).getDay() == day) month.performItemClick(null, i, 0);
		host.run(50);
	}

	@Test
	public void calendarRangeAcrossMonthsGoesBack() {
		SelectorCalendarActivity c = host.launch(SelectorCalendarActivity.class, new Intent());
		// Grids are in view order; the test uses the second grid as the start month and the third
		// as the month that follows.
		List<GridView> months = all(c.getWindow().getDecorView(), GridView.class);
		day(months.get(1), 20);
		// Choosing day 10 after day 20 in the same month is rejected with a toast, and day 20
		// stays as the start.
		day(months.get(1), 10);
		assertEquals("结束日期必须比开始日期大~", toast());
		// Day 5 of the next grid closes the range, and the picker finishes with RESULT_OK.
		day(months.get(2), 5);
		assertTrue(c.isFinishing());
		Intent r = shadowOf(c).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		String start = r.getSerializableExtra("checkInDate").toString(), end = r.getSerializableExtra("checkOutDate").toString();
		// Compares the dates by their string forms, which must end in a two-digit day and sort as
		// text; for example, a start ending "-20" comes before an end ending "-05" of the next
		// month.
		assertTrue(start + " " + end, start.endsWith("-20") && end.endsWith("-05") && end.compareTo(start) > 0);
		// After the range passes beyond it, the last cell of the start month reports state 3.
		assertEquals(3, ((DayItem) months.get(1).getAdapter().getItem(months.get(1).getAdapter().getCount() - 1)).getState());
	}

	/**
	 * Opens the landmark picker from the given button, types the name into its search box and adds
	 * it as a new landmark. It then confirms on the new-landmark screen and waits until the
	 * calling activity is back on top, returning the name it used.
	 */
	String pick(Activity from, int button, String name) {
		from.findViewById(button).performClick();
		Activity picker = await(SelectorLandmarkActivity.class);
		((TextView) picker.findViewById(R.id.header_ed_search)).setText(name);
		click(picker, R.id.add_landmark);
		click(await(NewLandMarkActivity.class), R.id.tv_tool);
		await(from.getClass());
		return name;
	}

	@Test
	public void routeOfStartWaypointAndEndGoesBack() {
		SelectorWaysActivity w = host.launch(SelectorWaysActivity.class, new Intent());
		// Before a start point exists, both OK and the end button answer with the same
		// missing-start toast.
		click(w, R.id.btn_ok);
		assertEquals("请添加出发地点", toast());
		click(w, R.id.iv_end);
		assertEquals("请添加出发地点", toast());
		pick(w, R.id.iv_start, "昆明");
		pick(w, R.id.iv_add, "大理");
		pick(w, R.id.iv_end, "丽江");
		click(w, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		List<String> names = new ArrayList<>();
		// The result holds the points in the order start, waypoint, end.
		for (LandMarkPoi p : shadowOf(w).getResultIntent().<LandMarkPoi>getParcelableArrayListExtra("poiInfos")) names.add(p.getTitle());
		assertEquals("[昆明, 大理, 丽江]", names.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void travellerOptionsGoBack() throws Exception {
		// Requests the global settings through the API service and waits until the trip tags
		// preference is stored, so the preference is set before the picker opens.
		App.getInstance().startApiService(new Intent(CommonLogic.ACTION_GLOBAL_SETTING));
		assertTrue(host.runUntil(() -> App.getInstance().getPref("tags_trip") != null, W));
		SelectorTravellerOptionsActivity o = host.launch(SelectorTravellerOptionsActivity.class, new Intent());
		click(o, R.id.rb_zby);
		click(o, R.id.rb_female);
		List<CheckBox> tags = all(o.findViewById(R.id.trip_hottag), CheckBox.class);
		// Ticks the third tag checkbox.
		tags.get(2).performClick();
		click(o, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
		Object map = shadowOf(o).getResultIntent().getSerializableExtra("map");
		// The returned extra keeps its values in a private field named map, which is read by
		// reflection.
		java.lang.reflect.Field f = map.getClass().getDeclaredField("map");
		f.setAccessible(true);
		Map<String, Object> m = (Map<String, Object>) f.get(map);
		// Expected output: both drive fields 0, gender 2 and the labels from the radio button and
		// the ticked tag.
		assertEquals("0|0|2|[周末游, 露营]", m.get("drive_type") + "|" + m.get("drive_want") + "|" + m.get("gender") + "|" + m.get("labels"));
	}
}
