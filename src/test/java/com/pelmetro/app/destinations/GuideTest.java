/*
 * Follows guide screens from their entry points to a guide's detail and its map: the "more guides"
 * link on the main screen's index and third tabs, the hot-guides list, and
 * DestinationGuideFragment hosted in DiscoverTest.Host. Each test taps a row or link, waits for
 * the next activity, and checks texts the server returns. The first test also inspects the fake
 * map's first marker to prove the guide's coordinates reach the map unchanged.
 */
package com.pelmetro.app.destinations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.destination.CityGuideDetailActivity;
import com.pelmetro.app.ui.destination.DestinationGuideFragment;
import com.pelmetro.app.ui.destination.DestinationGuideListActivity;
import com.pelmetro.app.ui.destination.DestinationGuideMapActivity;
import com.pelmetro.app.ui.destination.StrategyHotActivity;
import com.pelmetro.app.ui.search.SearchGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends DestBase {

	@Test
	public void allGuidesToAGuideAndItsMap() {
		MainActivity m = main();
		index(m);
		// The same link is reached from the third tab in the keyword search test.
		click(m, R.id.more_strate_list);
		DestinationGuideListActivity list = await(DestinationGuideListActivity.class);
		item(list, "人间天堂");
		// The main screen gets the list's replies too; its destination tab has no guide page to hand them to.
		assertTrue(ShadowLog.getLogsForTag("mUIHandler").stream().noneMatch(l -> l.throwable.getStackTrace()[0].getClassName().endsWith("TabDestinationFragment")));
		// The check above runs before this wait, so any handler error from the list's replies has
		// already been logged by then.
		CityGuideDetailActivity g = await(CityGuideDetailActivity.class);
		shows(g, "节假日早出发。");
		shows(g, "西湖边的慢时光");
		click(g, R.id.rl_address);
		DestinationGuideMapActivity map = await(DestinationGuideMapActivity.class);
		// Reads the position of the first marker added to the map's fake, not what is drawn on
		// screen.
		LatLng at = ((MapView) map.findViewById(R.id.map)).getMap().markers.get(0).options.position;
		// A 1e-9 tolerance means the latitude and longitude must arrive without rounding.
		assertEquals(30.243, at.latitude, 1e-9);
		assertEquals(120.15, at.longitude, 1e-9);
	}

	@Test
	public void hotGuidesAndTheGuidesPageOpenAGuide() {
		item(host.launch(StrategyHotActivity.class, new Intent()), "天下第一湾");
		shows(await(CityGuideDetailActivity.class), "注意防晒。");
		// Reuses the test host from DiscoverTest, registering events 64 and 65 for this page.
		DiscoverTest.Host h = host.launch(DiscoverTest.Host.class, new Intent().putExtra("page", DestinationGuideFragment.class.getName()).putExtra("events", new int[]{64, 65}));
		item(h, "人间天堂");
		shows(await(CityGuideDetailActivity.class), "节假日早出发。");
	}

	@Test
	public void searchGuidesByKeyword() {
		MainActivity m = main();
		tab(m, 3);
		click(m, R.id.more_strate_list);
		DestinationGuideListActivity list = await(DestinationGuideListActivity.class);
		click(list, "搜攻略");
		SearchGuideActivity s = await(SearchGuideActivity.class);
		EditText e = s.findViewById(R.id.header_ed_search);
		e.setText("大理");
		// Sending IME_ACTION_SEND fires the same search path as the keyboard's send key.
		e.onEditorAction(EditorInfo.IME_ACTION_SEND);
		shows(s, "洱海");
		click(s, "攻略");
		shows(await(CityGuideDetailActivity.class), "高原紫外线强。");
	}
}
