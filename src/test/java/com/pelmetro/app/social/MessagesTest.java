/*
 * Robolectric tests that drive the app for signed-in user 1 through its message features. They
 * cover the new-message notification built from polled notices or from a push, and the message
 * centre's pager and badges. They also cover a notice category's detail list with its popup
 * actions, letter contacts and chats that page and send, and the guards against empty or
 * self-addressed letters. started() signs in, launches MainActivity into the main field and waits
 * for the notification. openMessages() then uses main, so it needs started() to have run first.
 */
package com.pelmetro.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PrivateMessageAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.NotifyContent;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.user.MyMessagesActivity;
import com.pelmetro.app.ui.user.MyNoticeDetailActivity;
import com.pelmetro.app.ui.user.PrivateMessageActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends SocialTest {
	/**
	 * The application context and its notification manager; tests read posted notifications
	 * through Robolectric's shadow of this manager, looked up by the id R.string.have_new_message.
	 */
	final Context app = RuntimeEnvironment.getApplication();
	final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Set by started() and read by openMessages(), which fails on null if started() did not run
	 * first.
	 */
	MainActivity main;

	/** The app running for user 1 after its notices were polled once. */
	Notification started() {
		host.signIn(1);
		main = host.launch(MainActivity.class, new Intent());
		// The test fails here if polling posts no notification within WAIT of app time.
		assertTrue(host.runUntil(() -> shadowOf(notifications).getNotification(R.string.have_new_message) != null, WAIT));
		return shadowOf(notifications).getNotification(R.string.have_new_message);
	}

	/** The message centre as the personal tab's message button opens it. */
	Activity openMessages() {
		((ViewGroup) main.findViewById(R.id.tabs_rg)).getChildAt(4).performClick();
		// The fifth child of tabs_rg is clicked first; iv_msg is then polled for in main until it
		// exists, and clicking it must put MyMessagesActivity on top.
		assertTrue(host.runUntil(() -> main.findViewById(R.id.iv_msg) != null, WAIT));
		main.findViewById(R.id.iv_msg).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof MyMessagesActivity, WAIT));
		return host.top();
	}

	/**
	 * Depth-first: returns v itself when it is of type, else the first match among its descendants
	 * in child order, or null when none matches; unlike find it ignores visibility.
	 */
	static <T> T first(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = first(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		return null;
	}

	@Test
	public void polledNoticesEndInANotificationThatOpensTheNoticesTabWithItsBadges() throws Exception {
		Notification n = started();
		// The title counts four notices, one for each of the four kinds the text lists.
		assertEquals("你有4条新消息", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("1条@我 1条私信 1个新粉丝1个赞", n.extras.getString(Notification.EXTRA_TEXT));
		n.contentIntent.send();
		assertTrue(host.runUntil(() -> host.top() instanceof MyMessagesActivity, WAIT));
		Activity a = host.top();
		// Sending the notification's intent opens the message centre on pager page 1, with the
		// like, comment and apply badges shown and the system and post badges gone.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		int[] shown = {R.id.iv_like, R.id.iv_comment, R.id.iv_apply}, hidden = {R.id.iv_system, R.id.iv_post};
		for (int id : shown) assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		for (int id : hidden) assertEquals(View.GONE, a.findViewById(id).getVisibility());
	}

	@Test
	public void noNotificationWithTheSwitchOffAndAnEndedSessionSignsOut() {
		host.signIn(1);
		// With cache.is_notice set to "0" before launch, polling still runs; MaxNotifyId_1
		// reaching "4" shows it did, after which no notification may exist.
		App.getInstance().setPref("cache.is_notice", "0");
		host.launch(MainActivity.class, new Intent());
		assertTrue(host.runUntil(() -> "4".equals(App.getInstance().getPref("MaxNotifyId_1")), WAIT));
		assertNull(shadowOf(notifications).getNotification(R.string.have_new_message));
		// The server ends the session whose token the app stores, decrypted with DesUtil; the app
		// must notice and sign itself out within four times the usual wait.
		host.server.logout(DesUtil.decrypt("YOUR_DES_KEY", App.getInstance().getPref("private_token")));
		assertTrue(host.runUntil(() -> !App.getInstance().isLoggedIn(), 4 * WAIT));
		host.run(1000); // replies still under way land in this test
	}

	@Test
	public void noticesOfACategoryAreListedOpenedAndDeleted() throws Exception {
		started();
		Activity messages = openMessages();
		messages.findViewById(R.id.ll_comment).performClick();
		// Opening the comment category hides its badge at once, before the detail screen is even
		// on top.
		assertEquals(View.GONE, messages.findViewById(R.id.iv_comment).getVisibility());
		assertTrue(host.runUntil(() -> host.top() instanceof MyNoticeDetailActivity, WAIT));
		Activity a = host.top();
		String reply = "老司机阿伟：春节滇西大环线";
		assertTrue(shows(reply));
		// The detail lists one reply text and must not list the other.
		assertNull(find(root(a), "老司机阿伟：川西的第一场雪"));
		View row = row(root(a), reply);
		ListView list = (ListView) row.getParent();
		// A tap on the row opens a popup whose detail action opens event 2; after that screen is
		// finished the same row is tapped again to reach the delete action.
		list.performItemClick(row, list.getPositionForView(row), 0);
		popup().findViewById(R.id.tv_notice_detail).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof EventDetailActivity, WAIT));
		assertEquals(2, host.top().getIntent().getLongExtra("intent_event_id", 0));
		host.top().finish();
		list.performItemClick(row, list.getPositionForView(row), 0);
		popup().findViewById(R.id.tv_btn_delete).performClick();
		// Deleting removes the row, shows a toast and drops NotifyContent 4 from the local
		// database.
		assertTrue(host.runUntil(() -> find(root(a), reply) == null, WAIT));
		assertTrue(ShadowToast.showedToast("删除成功"));
		assertNull(App.getInstance().getDbUtils().findById(NotifyContent.class, 4L));
	}

	@Test
	public void lettersArriveAsContactsWhoseChatShowsHistoryAndSends() {
		started();
		Activity messages = openMessages();
		// The contact row shows the last letter and an unread badge of 1, and tapping it opens the
		// chat with user 2.
		assertTrue(host.runUntil(() -> row(root(messages), "小鹿在路上") != null, WAIT));
		View contact = row(root(messages), "小鹿在路上");
		assertEquals("周末一起去坝上吗？", ((TextView) contact.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("1", ((TextView) contact.findViewById(R.id.tv_badge)).getText().toString());
		ListView contacts = (ListView) contact.getParent();
		contacts.performItemClick(contact, contacts.getPositionForView(contact), 0);
		assertTrue(host.runUntil(() -> host.top() instanceof PrivateMessageActivity, WAIT));
		Activity chat = host.top();
		assertEquals(2, chat.getIntent().getLongExtra("intent_target_user_id", 0));
		assertTrue(shows("周末一起去坝上吗？"));
		// The chat input is the first EditText under chat_box_container; a send must show the text
		// in the chat list, store a letter from user 1 on the server and empty the input.
		first(chat.findViewById(R.id.chat_box_container), EditText.class).setText("好啊，几点出发？");
		find(root(chat), "发送").performClick();
		View list = chat.findViewById(R.id.chat_listview);
		assertTrue(host.runUntil(() -> find(list, "好啊，几点出发？") != null, WAIT));
		assertNotNull(record("letters", "fromUserId", 1, "content", "好啊，几点出发？"));
		assertEquals("", first(chat.findViewById(R.id.chat_box_container), EditText.class).getText().toString());
		// back in the list the contact is read; deleting it drops it
		chat.finish();
		// Once the chat is finished the contact's badge is no longer visible, and a long press
		// opens the popup whose delete removes the contact.
		assertTrue(host.runUntil(() -> row(root(messages), "小鹿在路上").findViewById(R.id.tv_badge).getVisibility() != View.VISIBLE, WAIT));
		row(root(messages), "小鹿在路上").performLongClick();
		popup().findViewById(R.id.tv_btn_delete).performClick();
		assertTrue(host.runUntil(() -> row(root(messages), "小鹿在路上") == null, WAIT));
	}

	@Test
	public void aChatPagesBackToOlderLetters() {
		host.signIn(1);
		// Twenty-five letters in order of i: even i are sent by user 1 to user 3, odd i by user 3
		// to user 1.
		for (int i = 1; i <= 25; i++) {
			JSONObject l = new JSONObject();
			l.put("fromUserId", i % 2 == 0 ? 1 : 3);
			l.put("toUserId", i % 2 == 0 ? 3 : 1);
			l.put("content", "第" + i + "条");
			host.server.store.add("letters", l);
		}
		PrivateMessageActivity chat = host.launch(PrivateMessageActivity.class, new Intent().putExtra("intent_target_user_id", 3L));
		PrivateMessageAdapter letters = (PrivateMessageAdapter) ((ListView) chat.findViewById(R.id.chat_listview)).getAdapter();
		// The first page holds the newest 20 letters in ascending order, 6 to 25. Index 0 is 第6条
		// and index 18 is letter 24, an even one sent by user 1, hence isSend 1.
		assertTrue(host.runUntil(() -> letters.getItems().size() == 20, WAIT));
		assertEquals("第6条", letters.getItems().get(0).getContent());
		assertEquals(1, letters.getItems().get(18).getIsSend());
		// A refresh prepends the remaining five, 25 in all with 第1条 first; a refresh after that
		// finds nothing older and says so in a toast.
		chat.onRefresh();
		assertTrue(host.runUntil(() -> letters.getItems().size() == 25, WAIT));
		assertEquals("第1条", letters.getItems().get(0).getContent());
		chat.onRefresh();
		assertTrue(host.runUntil(() -> ShadowToast.showedToast("没有更早的消息了"), WAIT));
	}

	@Test
	public void noLetterGoesEmptyOrToOneself() {
		host.signIn(1);
		// A chat with the signed-in user's own id finishes at once with a toast.
		Activity self = host.launch(PrivateMessageActivity.class, new Intent().putExtra("intent_target_user_id", 1L));
		assertTrue(self.isFinishing());
		assertEquals("不能给自己发私信！", toast());
		Activity chat = host.launch(PrivateMessageActivity.class, new Intent().putExtra("intent_target_user_id", 2L));
		// Text of only spaces is refused with a toast; after 200 ms of app time the server holds
		// no letter from 1 to 2.
		first(chat.findViewById(R.id.chat_box_container), EditText.class).setText("  ");
		find(root(chat), "发送").performClick();
		assertEquals("请输入内容", toast());
		host.run(200);
		assertNull(record("letters", "fromUserId", 1, "toUserId", 2));
	}

	@Test
	public void aPushMessageBecomesANotificationThatOpensTheMessages() throws Exception {
		host.signIn(1);
		// The pushed JSON carries msgCount 2 and newFansCount 1, so the title counts 3 and the
		// text names only those two kinds; the notification again opens the message centre.
		JPushInterface.deliverMessage(app, "新消息", "{\"NOTICE_TYPE\":1,\"msgCount\":2,\"newFansCount\":1}");
		assertTrue(host.runUntil(() -> shadowOf(notifications).getNotification(R.string.have_new_message) != null, WAIT));
		Notification n = shadowOf(notifications).getNotification(R.string.have_new_message);
		assertEquals("你有3条新消息", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("2条私信 1个新粉丝", n.extras.getString(Notification.EXTRA_TEXT));
		n.contentIntent.send();
		assertTrue(host.runUntil(() -> host.top() instanceof MyMessagesActivity, WAIT));
	}
}
