/*
 * Tests the event detail screen as different users against the seeded events. It covers collecting
 * and uncollecting, applying through the apply screen, and cancelling behind a confirm dialog. It
 * also checks that applying is refused for the organiser, for started or ended events and for
 * signed-out users. The results are checked on screen, in toasts, and in the server store and log.
 */
package com.pelmetro.app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.event.EventApplyActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest extends EventsBase {

	EventDetailActivity open(long user, long id) {
		host.signIn(user);
		EventDetailActivity d = host.launch(EventDetailActivity.class, new Intent().putExtra("intent_event_id", id));
		// The title filling in is the sign that the event's details have loaded.
		assertTrue(host.runUntil(() -> ((TextView) d.findViewById(R.id.tv_tirp_title)).getText().length() > 0, W));
		return d;
	}

	String text(EventDetailActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void collectApplyAndCancel() {
		EventDetailActivity d = open(2, 3);
		// User 2 sees event 3 with no applicants and an open apply button.
		assertEquals("三亚海边露营|2天|150.0元/人|0人|报名", text(d, R.id.tv_tirp_title) + "|" + text(d, R.id.tv_lastday) + "|"
				+ text(d, R.id.tv_cost) + "|" + text(d, R.id.tv_apply_nums) + "|" + text(d, R.id.tv_btn_apply));
		click(d, R.id.iv_like);
		assertTrue(host.runUntil(() -> "收藏成功".equals(toast()), W));
		// A collection record has type 0 and itemId 3. The second click removes it, leaving no
		// collections at all.
		assertEquals(1, host.server.store.count("collections", c -> c.getIntValue("type") == 0 && c.getLongValue("itemId") == 3));
		click(d, R.id.iv_like);
		assertTrue(host.runUntil(() -> "取消收藏成功".equals(toast()), W));
		assertEquals(0, host.server.store.all("collections").size());
		click(d, R.id.tv_btn_apply);
		EventApplyActivity apply = await(EventApplyActivity.class);
		((TextView) apply.findViewById(R.id.et_message)).setText(" 两个人 ");
		click(apply, R.id.tv_btn_confirm);
		shows(apply, "恭喜，您已成功报名！");
		await(EventDetailActivity.class);
		assertEquals("1人|已报名", text(d, R.id.tv_apply_nums) + "|" + text(d, R.id.tv_btn_apply));
		JSONObject a = host.server.store.first("tripApplies", x -> x.getLongValue("tripId") == 3);
		// Status 0 follows applying. The same object a is read again after cancelling, where its
		// status is 3.
		assertEquals("2|两个人|0", a.get("userId") + "|" + a.get("content") + "|" + a.get("status"));
		click(d, R.id.tv_btn_apply);
		// Cancelling asks for confirmation, and "确定" in the latest dialog confirms it.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(host.runUntil(() -> "取消报名成功".equals(toast()), W));
		assertEquals("0人|报名|3", text(d, R.id.tv_apply_nums) + "|" + text(d, R.id.tv_btn_apply) + "|" + a.get("status"));
	}

	@Test
	public void appliedEventIsCancelledWithItsApplicationAndItsTravelsOpen() {
		EventDetailActivity d = open(3, 2);
		// User 3 has already applied to event 2, so the button reads "已报名" and the count is 1.
		assertEquals("1人|已报名|8天", text(d, R.id.tv_apply_nums) + "|" + text(d, R.id.tv_btn_apply) + "|" + text(d, R.id.tv_lastday));
		click(d, R.id.tv_btn_apply);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// Cancelling sets status 3 on user 3's application record, id 2.
		assertTrue(host.runUntil(() -> rec("tripApplies", 2).getIntValue("status") == 3, W));
		shows(d, "洱海环湖三日");
		click(d, R.id.rl_travel);
		assertEquals(2, await(TravelsDetailActivity.class).getIntent().getLongExtra("intent_travels_id", 0));
	}

	@Test
	public void theOrganiserCannotApplyToHisOwnEvent() {
		// When user 4 applies to event 3, confirming fails with a toast. The button stays
		// clickable for a retry, and the store still holds its 2 applications.
		EventDetailActivity d = open(4, 3);
		click(d, R.id.tv_btn_apply);
		EventApplyActivity apply = await(EventApplyActivity.class);
		click(apply, R.id.tv_btn_confirm);
		assertTrue(host.runUntil(() -> "报名失败，请重试！".equals(toast()), W));
		assertTrue(apply.findViewById(R.id.tv_btn_confirm).isClickable());
		assertEquals(2, host.server.store.all("tripApplies").size());
	}

	@Test
	public void startedOrEndedEventsTakeNoApplications() {
		// Trip 8 starts today and ends far ahead, while trip 9 ended three days ago. The first
		// refuses with a toast; the second labels its button "已结束" and clicking it leaves the
		// screen on top.
		String today = java.time.LocalDate.now().toString(), past = java.time.LocalDate.now().minusDays(3).toString();
		host.server.store.add("trips", JSONObject.parseObject("{id:8,creatorId:1,title:'进行中',startDate:'" + today + "',endDate:'2099-01-01'}"));
		host.server.store.add("trips", JSONObject.parseObject("{id:9,creatorId:1,title:'已结束',startDate:'" + past + "',endDate:'" + past + "'}"));
		EventDetailActivity on = open(2, 8);
		click(on, R.id.tv_btn_apply);
		assertEquals("活动已开始，不能报名喽！", toast());
		EventDetailActivity ended = open(2, 9);
		assertEquals("已结束", text(ended, R.id.tv_btn_apply));
		click(ended, R.id.tv_btn_apply);
		host.run(200);
		assertEquals(ended, host.top());
		assertEquals("", log("/api/trip/apply"));
	}

	@Test
	public void signedOutUsersAreAskedToLogIn() {
		// No signIn call comes first, so the apply click leads to the login screen and sends no
		// request.
		EventDetailActivity d = host.launch(EventDetailActivity.class, new Intent().putExtra("intent_event_id", 3L));
		assertTrue(host.runUntil(() -> text(d, R.id.tv_tirp_title).length() > 0, W));
		click(d, R.id.tv_btn_apply);
		await(com.pelmetro.app.ui.user.LoginActivity.class);
		assertEquals("", log("/api/trip/apply"));
	}

	@Test
	public void theApplyScreenWithoutAnEventCloses() {
		// Without an event id, the apply screen finishes as soon as it is created and toasts
		// "无效的活动".
		EventApplyActivity none = host.launch(EventApplyActivity.class, new Intent());
		assertTrue(none.isFinishing());
		assertEquals("无效的活动", toast());
	}
}
