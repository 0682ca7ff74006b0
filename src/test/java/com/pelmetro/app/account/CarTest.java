/*
 * Exercises the car section of the profile edit screen as signed-in user 3 and checks each save
 * against the server's userCars records, not only the screen. One test adds a car through the
 * brand and model lists, meets the toasts that block saving without a model and then without a
 * size, and edits the same record twice. The other sets driving years while no car exists and
 * expects a car record to be created.
 */
package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.UserCar;
import com.pelmetro.app.ui.common.CarBrandActivity;
import com.pelmetro.app.ui.user.UserCarActivity;
import com.pelmetro.app.ui.user.UserSpaceEditActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class CarTest extends AccountRun {

	/**
	 * Reads user 3's car rows again on each call, so polling inside runUntil always sees the
	 * newest store state.
	 */
	private List<JSONObject> cars() {
		return host.server.store.find("userCars", c -> c.getLongValue("userId") == 3);
	}

	@Test
	public void aCarIsAddedThroughBrandAndModelPickersAndEditedLater() {
		UserSpaceEditActivity edit = openEdit(3, "京城车友老张");
		tap(R.id.rl_car_name);
		await(UserCarActivity.class);
		tap(R.id.tv_tool);
		assertTrue(toast("请选择车辆车型"));
		tap(R.id.rl_car_model);
		CarBrandActivity brands = await(CarBrandActivity.class);
		ListView brandList = brands.findViewById(R.id.listview);
		// Waits until the brand list has loaded from the server, because pick throws an
		// AssertionError when the name is not among the adapter's rows.
		assertTrue(host.runUntil(() -> brandList.getAdapter() != null && brandList.getAdapter().getCount() > 1, 3000));
		pick(brandList, "比亚迪");
		// The model list sits inside the brand screen's model fragment and is found as the first
		// ListView under that container.
		ListView models = find(brands.findViewById(R.id.tl_car_model_fragment));
		assertTrue(host.runUntil(() -> models.getAdapter().getCount() > 0, 3000));
		pick(models, "汉");
		UserCarActivity car = await(UserCarActivity.class);
		assertTrue(shows(car, "比亚迪-汉"));
		tap(R.id.tv_tool);
		assertTrue(toast("请选择车型大小"));
		tap(R.id.rl_car_type);
		// The size option is clicked directly on the dialog, without a clock run. The type and tap
		// calls that follow advance the clock.
		ShadowDialog.getLatestDialog().findViewById(R.id.rll_car_type_big).performClick();
		type(R.id.et_car_no, "京A88888");
		tap(R.id.tv_tool);
		await(UserSpaceEditActivity.class);
		assertTrue(host.runUntil(() -> cars().size() == 1, 3000));
		assertEquals(3, cars().get(0).getLongValue("carModelId"));
		assertTrue(shows(edit, "比亚迪"));

		// once the reply gives the screen the car's id, saving again edits it
		assertTrue(host.runUntil(() -> ReflectionHelpers.<UserCar>getField(edit, "userCar").getId() > 0, 3000));
		tap(R.id.rl_car_name);
		car = await(UserCarActivity.class);
		assertTrue(shows(car, "比亚迪-汉"));
		type(R.id.et_car_no, "京A99999");
		tap(R.id.tv_tool);
		await(UserSpaceEditActivity.class);
		// Reads the newest record; the size check on the next line then shows that the second save
		// changed the existing row instead of adding one.
		assertTrue(host.runUntil(() -> "京A99999".equals(cars().get(cars().size() - 1).getString("carNo")), 3000));
		assertEquals(1, cars().size());

		// the screen keeps the new plate, so a size-only save after it keeps it too
		tap(R.id.rl_car_name);
		car = await(UserCarActivity.class);
		assertTrue(shows(car, "京A99999"));
		tap(R.id.rl_car_type);
		ShadowDialog.getLatestDialog().findViewById(R.id.rll_car_type_small).performClick();
		tap(R.id.tv_tool);
		// Waits for the small-size save. The plate check after it shows that this save, which
		// changed only the size, still sent the plate the screen kept.
		assertTrue(host.runUntil(() -> cars().get(0).getIntValue("carType") == 1, 3000));
		assertEquals("京A99999", cars().get(0).getString("carNo"));
	}

	@Test
	public void drivingYearsCanBeSetBeforeThereIsACar() {
		openEdit(3, "京城车友老张");
		tap(R.id.rl_drive_year);
		ShadowDialog.getLatestDialog().findViewById(R.id.rll_drive_year_three).performClick();
		// Driving years are stored on the car record, so setting them with no car must create
		// exactly one row with driveYears "3".
		assertTrue(host.runUntil(() -> cars().size() == 1 && "3".equals(cars().get(0).getString("driveYears")), 3000));
	}

	/**
	 * Depth-first search that returns the first ListView at or under v, or null.
	 */
	private static ListView find(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView f = find(((ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}
}
