/*
 * Exercises the screens for trip applications and a user's events. Each test signs in as a fixture
 * user, launches an activity, waits for rows to render and clicks through them. The host, wait
 * limit W and the finder, await, record, log, list and toast helpers come from EventsBase.
 * Assertions read records back through rec, so the screens and the host's server store must work
 * on the same data.
 */
package com.pelmetro.app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.event.UserEventActivity;
import com.pelmetro.app.ui.user.MyEventActivity;
import com.pelmetro.app.ui.user.PrivateMessageActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyEventTest extends EventsBase {

	/**
	 * Waits up to W for a view showing the text, then climbs parent links until it reaches the
	 * view whose parent is an AbsListView, which is the list row itself. The text must lie inside
	 * a list row for the climb to stop.
	 */
	View row(View root, String text) {
		assertTrue(text, host.runUntil(() -> byText(root, text) != null, W));
		View v = byText(root, text);
		while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
		return v;
	}

	@Test
	public void myApplicationsShowTheAnswerAndTheOrganiser() {
		host.signIn(2);
		MyEventActivity my = host.launch(MyEventActivity.class, new Intent());
		// Signed in as user 2, the row is found by its agreed label, so it is that user's own
		// application.
		View r = row(my.getWindow().getDecorView(), "已同意");
		// The organiser's name must be on screen, while the row itself must offer no plain agree
		// label.
		assertTrue(AppHost.texts(my).contains("京城车友老张") && byText(r, "同意") == null);
		r.findViewById(R.id.tv_contact).performClick();
		// The contact link opens a private chat aimed at user 3.
		assertEquals(3, await(PrivateMessageActivity.class).getIntent().getLongExtra("intent_target_user_id", 0));
		// Finishing the chat brings the list back so the same row can be clicked.
		host.top().finish();
		ListView lv = (ListView) r.getParent();
		// performItemClick needs the row's adapter position, which is taken from the row itself.
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		assertEquals(1, await(EventDetailActivity.class).getIntent().getLongExtra("intent_event_id", 0));
	}

	@Test
	public void anApplicationCancelledMeanwhileIsNotAgreedTo() {
		host.signIn(1);
		MyEventActivity my = host.launch(MyEventActivity.class, new Intent());
		View r = row(my.getWindow().getDecorView(), "京城车友老张");
		// Changing the record to status 3 after the row has rendered leaves the screen showing the
		// older state when agree is pressed.
		rec("tripApplies", 2).put("status", 3);
		r.findViewById(R.id.tv_agree).performClick();
		// Waits until the request log shows the agreed endpoint answering 2000; the extra 200 ms
		// lets that reply be handled.
		assertTrue(host.runUntil(() -> log("/api/trip/agreed").contains("-> 2000"), W));
		host.run(200);
		assertEquals(3, rec("tripApplies", 2).getIntValue("status"));
		// The stored status stays 3, and the agree control is still visible.
		assertTrue(r.findViewById(R.id.tv_agree).isShown());
	}

	@Test
	public void organiserAgreesToAnApplicationAndRefusesAnother() {
		// Adds a pending application (status 0) from user 4 to trip 2; the test reads it back
		// later as record 3.
		host.server.store.add("tripApplies", com.alibaba.fastjson.JSONObject.parseObject("{tripId:2,userId:4,status:0}"));
		host.signIn(1);
		MyEventActivity my = host.launch(MyEventActivity.class, new Intent());
		((android.support.v4.view.ViewPager) my.findViewById(R.id.pager)).setCurrentItem(1);
		View root = my.getWindow().getDecorView();
		row(root, "京城车友老张").findViewById(R.id.tv_agree).performClick();
		// Agreeing turns record 2 to status 1; refusing later turns record 3 to status 2.
		assertTrue(host.runUntil(() -> rec("tripApplies", 2).getIntValue("status") == 1, W));
		row(root, "已同意");
		row(root, "拒绝").findViewById(R.id.tv_refuse).performClick();
		assertTrue(host.runUntil(() -> rec("tripApplies", 3).getIntValue("status") == 2, W));
		row(root, "已拒绝");
	}

	@Test
	public void anotherUsersEventsAreTheOnesHeCreatedOrJoined() {
		host.signIn(2);
		// User 2 views user 3's space.
		UserSpaceActivity space = host.launch(UserSpaceActivity.class, new Intent().putExtra("intent_target_user_id", 3L));
		assertTrue(host.runUntil(() -> AppHost.texts(space).contains("京城车友老张"), W));
		space.findViewById(R.id.rl_trip).performClick();
		UserEventActivity u = await(UserEventActivity.class);
		// lists checks the texts of the list rows in their order.
		lists(u.getWindow().getDecorView(), "[春节滇西大环线, 新年长城自驾]");
		((ListView) u.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		assertEquals(2, await(EventDetailActivity.class).getIntent().getLongExtra("intent_event_id", 0));
	}

	@Test
	public void onesOwnEventsOpenMyEventsAndNoUserCloses() {
		// When the target id equals the signed-in user, the screen hands over to MyEventActivity;
		// with no target id, it finishes at once and shows a toast.
		host.signIn(3);
		host.launch(UserEventActivity.class, new Intent().putExtra("intent_target_user_id", 3L));
		await(MyEventActivity.class);
		UserEventActivity none = host.launch(UserEventActivity.class, new Intent());
		assertTrue(none.isFinishing());
		assertEquals("无效的用户ID!", toast());
	}
}
