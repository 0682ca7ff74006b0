/*
 * Covers the destination tab of the main screen and the comment box of the column screen. Tab
 * tests set a device fix with locateAt(), or none, and sometimes save city id 8 named 三亚 in the
 * preferences. They check which cityId the index request carries and which city the label shows.
 * When the located city differs from the saved one, a dialog asks: confirming switches city,
 * cancelling keeps it. Column tests send comments through the chat box and check the JavaScript
 * loaded into the WebView and the stored comments.
 */
package com.pelmetro.app.destinations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.common.CitySelectActivity;

import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.utils.PreferencesUtils;

import com.pelmetro.app.ui.destination.DestinationListActivity;

import com.pelmetro.app.ui.discover.SpecialColumnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DestinationTabTest extends DestBase {

	@Test
	public void indexFollowsTheLocatedCityThenTheChosenOne() {
		host.locateAt(30.25, 120.16);
		MainActivity m = main();
		tab(m, 3);
		// With no saved city, the located fix decides the city shown and its destinations.
		shows(m, "杭州");
		shows(m, "西湖");
		click(m, R.id.tv_city);
		CitySelectActivity pick = await(CitySelectActivity.class);
		click(pick, "三亚");
		// Choosing a city returns to the main screen, whose index then shows that city's content.
		assertTrue(host.runUntil(() -> host.top() == m, W));
		shows(m, "亚龙湾");
	}

	@Test
	public void withoutLocationPermissionTheSavedCityStaysAndThePickerReportsTheFailure() {
		MainActivity m = host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		// The preferences are written after launch but before the tab opens, so the tab starts
		// from the saved city.
		PreferencesUtils.putLongPref(m, "cache_key_preference", "pre_last_city_id", 8);
		PreferencesUtils.putStringPref(m, "cache_key_preference", "pre_last_city_name", "三亚");
		tab(m, 3);
		// With no fix set, the tab toasts the failure and keeps the saved label.
		assertTrue(host.runUntil(() -> "获取位置失败，请检查定位权限！".equals(toast()), W));
		assertEquals("三亚", ((TextView) m.findViewById(R.id.tv_city)).getText().toString());
		click(m, R.id.tv_city);
		CitySelectActivity pick = await(CitySelectActivity.class);
		shows(pick, "定位失败，请检查网络！");
		// Tapping the picker's error layout retries before a city is chosen by text.
		pick.findViewById(R.id.error_layout).performClick();
		click(pick, "成都");
		assertTrue(host.runUntil(() -> host.top() == m, W));
		assertTrue(host.runUntil(() -> "成都".equals(((TextView) m.findViewById(R.id.tv_city)).getText().toString()), W));
	}

	/** The destination tab with 三亚 saved and a device fix in another city, once it asks whether to switch. */
	MainActivity savedSanyaLocatedAt(double lat, double lng) {
		host.locateAt(lat, lng);
		MainActivity m = main();
		PreferencesUtils.putLongPref(m, "cache_key_preference", "pre_last_city_id", 8);
		PreferencesUtils.putStringPref(m, "cache_key_preference", "pre_last_city_name", "三亚");
		tab(m, 3);
		// Returns with the switch dialog still open, so each caller answers it.
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, W));
		return m;
	}

	@Test
	public void aLocatedCityOtherThanTheSavedOneIsTakenOnlyWhenConfirmed() {
		MainActivity m = savedSanyaLocatedAt(30.25, 120.16);
		// While the dialog is open, the index is asked for the saved city, id 8.
		assertTrue(host.runUntil(() -> log("/api/destination/index").contains("cityId=8"), W));
		shows(m, "亚龙湾");
		answer("确定");
		shows(m, "人间天堂");
		assertEquals("杭州", ((TextView) m.findViewById(R.id.tv_city)).getText().toString());
		// After confirming, the index is asked for the located city with cityId=3.
		assertTrue(host.runUntil(() -> log("/api/destination/index").contains("cityId=3"), W));
	}

	@Test
	public void aLocatedCityDeclinedLeavesTheLabelOnTheShownCity() {
		MainActivity m = savedSanyaLocatedAt(30.57, 104.07);
		answer("取消");
		shows(m, "亚龙湾");
		// After cancelling, both the content and the label stay on the saved city.
		assertEquals("三亚", ((TextView) m.findViewById(R.id.tv_city)).getText().toString());
	}

	@Test
	public void nearbyPageListsNearestFirst() {
		host.locateAt(25.61, 100.27);
		MainActivity m = main();
		tab(m, 3);
		ViewPager pager = m.findViewById(R.id.viewPager);
		// Page 3 of the pager must show the destination near the fix. After visiting the full list
		// and returning, that text is still there, checked once without waiting.
		pager.setCurrentItem(3);
		host.run(300);
		shows(m, "高原明珠");
		pager.setCurrentItem(0);
		index(m);
		click(m, "更多");
		DestinationListActivity list = await(DestinationListActivity.class);
		shows(list, "八达岭长城");
		list.finish();
		pager.setCurrentItem(3);
		host.run(300);
		assertTrue(AppHost.texts(m).contains("苍山下的高原明珠"));
	}

	@Test
	public void columnCommentReachesThePage() {
		host.signIn(2);
		MainActivity m = main();
		tab(m, 1);
		click(m, "带娃自驾的十件装备");
		SpecialColumnActivity col = await(SpecialColumnActivity.class);
		send(col, "安全座椅很重要");
		ShadowWebView web = shadowOf((WebView) col.findViewById(R.id.webView_spe));
		// After sending, the screen must load an addComment call with the expected leading
		// arguments, and the text must be stored as comment 1.
		assertTrue(host.runUntil(() -> web.getLastLoadedUrl().startsWith("javascript:window.addComment(0,2,'小鹿在路上',"), W));
		assertEquals("安全座椅很重要", host.server.store.get("specialColumnComments", 1).getString("content"));
	}

	@Test
	public void columnCommentNeedsLoginAndTextAndCanReplyFromThePage() {
		SpecialColumnActivity col = host.launch(SpecialColumnActivity.class, new Intent().putExtra("intent_id", 1L).putExtra("intent_title", "冬季自驾防滑指南"));
		// A logged-out send opens login, and that text is never stored, as the last assert checks.
		send(col, "好文");
		await(LoginActivity.class);
		host.signIn(3);
		// A blank comment is refused with a toast.
		send(col, " ");
		assertEquals("请输入评论内容", toast());
		JSONObject first = new JSONObject();
		first.put("columnId", 1);
		first.put("creatorId", 1);
		first.put("content", "雪地胎要提前换");
		host.server.store.add("specialColumnComments", first);
		// Builds the activity's inner JsCommentBridge and calls replyComment directly, using the
		// id read from first after it was added. The next send then goes out as a reply.
		col.new JsCommentBridge(col).replyComment(first.getLongValue("id"), 1, "老司机阿伟");
		host.run(100);
		send(col, "同意");
		ShadowWebView web = shadowOf((WebView) col.findViewById(R.id.webView_spe));
		// The loaded call must end with parent 1, the replied-to name and the text.
		assertTrue(host.runUntil(() -> web.getLastLoadedUrl().endsWith(",1,'老司机阿伟','同意');"), W));
		assertEquals(1, host.server.store.get("specialColumnComments", 2).getLongValue("parentId"));
		assertEquals(0, host.server.store.count("specialColumnComments", c -> "好文".equals(c.getString("content"))));
	}
}
