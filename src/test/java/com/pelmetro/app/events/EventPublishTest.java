/*
 * Fills the event publish form through its chain of picker screens, then submits and checks the
 * stored trip and a friend invite. The pickers cover dates, start and end landmarks, the
 * description and cost screen, and a cover photo answered from outside the app. Other tests walk
 * the form's checks in order, each named by a toast, and confirm that no create request is sent.
 * Form is shared by the helpers and set by open or directly.
 */
package com.pelmetro.app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.common.SelectorDateActivity;
import com.pelmetro.app.ui.event.EventPublishActivity;
import com.pelmetro.app.ui.event.NewLandMarkActivity;
import com.pelmetro.app.ui.event.SearchLandmarkActivity;
import com.pelmetro.app.ui.event.SelectorLandmarkActivity;
import com.pelmetro.app.ui.event.SelectorTextareaActivity;
import com.pelmetro.app.ui.friend.FriendsInviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EventPublishTest extends EventsBase {

	EventPublishActivity form;

	EventPublishActivity open() {
		host.signIn(3);
		// The device position is set before launch, so a landmark added by name can take it.
		host.locateAt(39.9, 116.4);
		return form = host.launch(EventPublishActivity.class, new Intent());
	}

	void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	void submit(String toast) {
		click(form, R.id.tv_tool);
		// The toast is read right after the 100 ms click run, so these checks must be decided on
		// the device without a server reply.
		assertEquals(toast, toast());
	}

	/** A place added by name at the device's position, through the picker's add row. */
	void place(int field, String name) {
		click(form, field);
		Activity picker = await(SelectorLandmarkActivity.class);
		type(picker, R.id.header_ed_search, name);
		// The 200 ms pause lets the typed name reach the picker before the add row is clicked. The
		// new landmark is then confirmed with no further input.
		host.run(200);
		click(picker, R.id.add_landmark);
		click(await(NewLandMarkActivity.class), R.id.tv_tool);
		await(EventPublishActivity.class);
	}

	/** A place the landmark search finds by name, picked from its list. */
	void found(int field, String name) {
		click(form, field);
		Activity picker = await(SelectorLandmarkActivity.class);
		type(picker, R.id.header_ed_search, name);
		AbsListView list = picker.findViewById(R.id.lv_landmark);
		assertTrue(name, host.runUntil(() -> byText(list, name) != null, W));
		View row = byText(list, name);
		while (row.getParent() != list) row = (View) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		await(EventPublishActivity.class);
	}

	void texts(String des, String cost) {
		click(form, R.id.tv_btn_detail);
		SelectorTextareaActivity t = await(SelectorTextareaActivity.class);
		type(t, R.id.et_desc, des);
		type(t, R.id.et_cost, cost);
		click(t, R.id.tv_tool);
		await(EventPublishActivity.class);
	}

	void cover() throws Exception {
		click(form, R.id.fl_add_cover);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		host.run(100);
		File photo = new File(form.getCacheDir(), "cover.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(50, 28, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		host.answerOutside(new Intent().setData(Uri.fromFile(photo)));
		host.run(100);
		// The app then starts a second outside request that names an output uri. The photo is
		// copied there, and an empty result answers it.
		Files.copy(photo.toPath(), new File(((Uri) host.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		host.answerOutside(new Intent());
		host.run(100);
	}

	@Test
	public void publishWithPickersThenInviteAFriend() throws Exception {
		open();
		type(form, R.id.et_title, "海边看日出");
		type(form, R.id.et_amount, "200");
		click(form, R.id.tv_selector_date);
		Activity dates = await(SelectorDateActivity.class);
		// Days 20 and 22 become the start and end dates; the stored dates end in -20 and -22.
		click(dates.getWindow().getDecorView(), "20");
		click(dates.getWindow().getDecorView(), "22");
		click(dates, R.id.tv_tool);
		await(EventPublishActivity.class);
		found(R.id.tv_selector_start, "天安门");
		click(form, R.id.tv_selector_target);
		click(await(SelectorLandmarkActivity.class), R.id.add_landmark);
		NewLandMarkActivity mark = await(NewLandMarkActivity.class);
		click(mark, R.id.iv_map);
		SearchLandmarkActivity map = await(SearchLandmarkActivity.class);
		host.run(200);
		((MapView) map.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(40.0, 119.6)));
		click(map, R.id.tv_tool);
		await(NewLandMarkActivity.class);
		type(mark, R.id.et_name, "北戴河");
		click(mark, R.id.tv_tool);
		await(EventPublishActivity.class);
		shows(form, "北戴河");
		texts("早上五点出发，赶在日出前到海边，看完日出吃海鲜。", "自备早餐和水，油费AA");
		cover();
		click(form, R.id.tv_tool);
		assertTrue(host.runUntil(() -> "活动发布成功！".equals(toast()), W));
		JSONObject t = rec("trips", 4);
		// The new trip is read as id 4. Its start latitude, 39.9087, comes from the found 天安门
		// landmark, not the device's 39.9, and the price typed as "200" is stored as 200.0.
		assertEquals("3|海边看日出|200.0|天安门|39.9087|北戴河|40.0|119.6|自备早餐和水，油费AA", t.get("creatorId") + "|" + t.get("title") + "|" + t.get("price") + "|" + t.get("startLocation")
				+ "|" + t.get("startLat") + "|" + t.get("endLocation") + "|" + t.get("endLat") + "|" + t.get("endLng") + "|" + t.get("costEquipment"));
		assertTrue(t.getString("startDate").endsWith("-20") && t.getString("endDate").endsWith("-22") && t.getString("cover").contains("trip_4_"));
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.btn_invite_friend).performClick();
		View invite = await(FriendsInviteActivity.class).getWindow().getDecorView();
		assertTrue(host.runUntil(() -> byText(invite, "老司机阿伟") != null, W));
		View row = byText(invite, "老司机阿伟");
		while (!(row.getParent() instanceof AbsListView)) row = (View) row.getParent();
		row.findViewById(R.id.tv_btn_apply).performClick();
		// The invite must link the new trip, targetId 4, to the friend's user id 1.
		assertTrue(host.runUntil(() -> host.server.store.first("invites", x -> x.getLongValue("targetId") == 4 && x.getLongValue("fansId") == 1) != null, W));
	}

	@Test
	public void eachMissingFieldIsNamedAndNothingIsSent() throws Exception {
		open();
		submit("请填写行活动标题");
		// Thirteen characters exceed the 12-character title limit.
		type(form, R.id.et_title, "一二三四五六七八九十一二三");
		submit("标题最长为12个字");
		type(form, R.id.et_title, "海边看日出");
		submit("请选择出发日期");
		click(form, R.id.tv_selector_date);
		Activity dates = await(SelectorDateActivity.class);
		// The date picker checks that a start date is picked, then an end date.
		click(dates, R.id.tv_tool);
		assertEquals("请选择开始日期", toast());
		click(dates.getWindow().getDecorView(), "20");
		click(dates, R.id.tv_tool);
		assertEquals("请选择结束日期", toast());
		click(dates.getWindow().getDecorView(), "21");
		click(dates, R.id.tv_tool);
		await(EventPublishActivity.class);
		submit("请选择出发地");
		place(R.id.tv_selector_start, "天安门");
		submit("请选择目的地");
		place(R.id.tv_selector_target, "北戴河");
		submit("请填写活动说明");
		click(form, R.id.tv_btn_detail);
		SelectorTextareaActivity t = await(SelectorTextareaActivity.class);
		type(t, R.id.et_desc, "看日出");
		click(t, R.id.tv_tool);
		// The description needs at least 20 characters, and "看日出" has 3. The cost text needs at
		// least 10, and "AA" has 2.
		assertEquals("活动介绍最少为20个字", toast());
		type(t, R.id.et_desc, "早上五点出发，赶在日出前到海边，看完日出吃海鲜。");
		type(t, R.id.et_cost, "AA");
		click(t, R.id.tv_tool);
		assertEquals("费用装备最少为10个字", toast());
		type(t, R.id.et_cost, "自备早餐和水，油费AA");
		click(t, R.id.tv_tool);
		await(EventPublishActivity.class);
		submit("请选择活动封面");
		assertEquals("", log("/api/trip/create"));
	}

	@Test
	public void anInterruptedCameraRequestTakesNoPhoto() {
		open();
		click(form, R.id.fl_add_cover);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		assertEquals(1001, shadowOf(form).getLastRequestedPermission().requestCode);
		form.onRequestPermissionsResult(1001, new String[0], new int[0]);
		assertEquals("请在系统中开启应用的摄像头权限！", toast());
	}

	@Test
	public void aPlaceIsAddedByNameWithoutAnyPosition() {
		// No device position is set here, yet the landmark is still accepted by name alone once a
		// name is typed.
		host.signIn(3);
		form = host.launch(EventPublishActivity.class, new Intent());
		click(form, R.id.tv_selector_start);
		click(await(SelectorLandmarkActivity.class), R.id.add_landmark);
		NewLandMarkActivity mark = await(NewLandMarkActivity.class);
		click(mark, R.id.tv_tool);
		assertEquals("请输入地标名称", toast());
		type(mark, R.id.et_name, "天安门");
		click(mark, R.id.tv_tool);
		await(EventPublishActivity.class);
		shows(form, "天安门");
	}
}
