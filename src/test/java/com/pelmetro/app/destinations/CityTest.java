/*
 * Navigates from the all-cities list and from city detail screens to their linked screens, using
 * item() to tap rows by item content and shows() to wait for text. City detail takes its city as a
 * long intent_city_id. The last steps collect city 7 and expect a type-2 collection with itemId 7.
 */
package com.pelmetro.app.destinations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelmetro.app.R;
import com.pelmetro.app.ui.destination.CityDetailActivity;
import com.pelmetro.app.ui.destination.CityDrivingClubsActivity;
import com.pelmetro.app.ui.destination.CitySpecialsActivity;
import com.pelmetro.app.ui.destination.DestinationCitiesActivity;
import com.pelmetro.app.ui.destination.DestinationSpecialDetailActivity;
import com.pelmetro.app.ui.destination.DestinationTravelsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityTest extends DestBase {

	@Test
	public void allCitiesToACity() {
		DestinationCitiesActivity all = host.launch(DestinationCitiesActivity.class, new Intent());
		item(all, "杭州");
		CityDetailActivity c = await(CityDetailActivity.class);
		// shows() asserts on its own, so its calls need no wrapping assert.
		shows(c, "hangzhou");
		shows(c, "千岛湖");
	}

	@Test
	public void cityDetailNavigatesToTravelsClubsAndSales() {
		host.signIn(3);
		CityDetailActivity c = host.launch(CityDetailActivity.class, new Intent().putExtra("intent_city_id", 4L));
		shows(c, "chengdu");
		item(c, "当地自驾车友会");
		shows(await(CityDrivingClubsActivity.class), "川滇越野俱乐部");
		c = host.launch(CityDetailActivity.class, new Intent().putExtra("intent_city_id", 7L));
		shows(c, "dali");
		item(c, "自驾真实体验");
		shows(await(DestinationTravelsListActivity.class), "洱海环湖三日");
		// Finishing the top screen returns to city detail, so the next item() searches that
		// screen. The two finishes further down do the same after the specials path.
		host.top().finish();
		item(c, "自驾途中优惠信息");
		CitySpecialsActivity sales = await(CitySpecialsActivity.class);
		shows(sales, "丽江古城客栈两晚");
		item(sales, "丽江古城客栈两晚");
		await(DestinationSpecialDetailActivity.class);
		host.top().finish();
		host.top().finish();
		click(c, R.id.iv_like);
		// Repeats until the latest toast is the success text or the limit W passes.
		assertTrue(host.runUntil(() -> "收藏成功".equals(toast()), W));
		assertEquals(7, host.server.store.first("collections", x -> x.getIntValue("type") == 2).getLongValue("itemId"));
	}
}
