/*
 * Hosts each event-detail fragment alone inside Holder, a minimal activity, and checks what it
 * shows and where its clicks lead. Holder builds the fragment named in its intent and passes it
 * the intent extras, including the event id. Holder registers for four data types and hands every
 * result it receives to the fragment through IFragmentArguments.
 */
package com.pelmetro.app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.ui.event.EventDetailCommentsFragment;
import com.pelmetro.app.ui.event.EventDetailDescFragment;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event's description and comment pages, in a screen that holds one of them and hands it the event's results. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailFragmentsTest extends EventsBase {

	public static class Holder extends BaseActivity {
		Fragment page;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			// Id 1 is the container the fragment goes into. commitNow adds the fragment
			// synchronously, so page is attached before onCreate returns.
			FrameLayout box = new FrameLayout(this);
			box.setId(1);
			setContentView(box);
			// The whole extras bundle becomes the fragment's arguments, which is how it gets
			// intent_event_id.
			page = Fragment.instantiate(this, getIntent().getStringExtra("page"), getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(1, page).commitNow();
		}

		@Override
		protected void initView() {
			// Types 152 to 155 are registered here, and onDataReceived casts page to
			// IFragmentArguments, so only fragments implementing that interface can be hosted.
			App.getInstance().registerActivityEvents(this, 152, 153, 154, 155);
		}

		@Override
		protected void release() {
			App.getInstance().unregisterActivity(this);
		}

		@Override
		protected void onDataReceived(int type, Bundle args) {
			((IFragmentArguments) page).setIArguments(type, args);
		}

		@Override
		public void onClick(View v) {
		}
	}

	Holder open(Class<?> page, long id) {
		return host.launch(Holder.class, new Intent().putExtra("page", page.getName()).putExtra("intent_event_id", id));
	}

	@Test
	public void descriptionShowsTheEventAndItsTravels() {
		Holder h = open(EventDetailDescFragment.class, 2);
		shows(h, "出发地: 昆明");
		// The dates use YEAR from EventsBase, because the seeded dates are moved into the coming
		// year before each test.
		assertTrue(AppHost.texts(h).toString(), AppHost.texts(h).containsAll(java.util.Arrays.asList(YEAR + "-02-06", "7天", "1人", "目的地: 香格里拉", "八天七晚，越野车优先。")));
		GridView travels = all(h.getWindow().getDecorView(), GridView.class).get(0);
		// Clicking the first travels item must open travels 2.
		travels.performItemClick(null, 0, 0);
		assertEquals(2, await(TravelsDetailActivity.class).getIntent().getLongExtra("intent_travels_id", 0));
	}

	@Test
	public void commentsListAndTheirAuthorsOpen() {
		Holder h = open(EventDetailCommentsFragment.class, 1);
		shows(h, "带孩子可以吗？");
		// The comment author's avatar opens that user's space, here for user 2.
		h.findViewById(com.pelmetro.app.R.id.avatar_iv_avatar).performClick();
		assertEquals(2, await(UserSpaceActivity.class).getIntent().getLongExtra("intent_target_user_id", 0));
	}
}
