/*
 * Exercises the video detail screen for feed 5 against the host's server. It checks playback with
 * a loaded cover, then liking, commenting and reporting the feed, and the author deleting it. It
 * also checks that the screen wake lock is released once the screen ends, and covers the preview
 * player on its own. open builds the activity through a controller kept in page, so end can drive
 * the rest of the lifecycle after the screen finishes itself.
 */
package com.pelmetro.app.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.FeedComment;
import com.pelmetro.app.ui.feed.FeedCommunityActivity;
import com.pelmetro.app.ui.video.PreviewPlayerActivity;
import com.pelmetro.app.ui.video.VideoDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * JUnit makes a new test instance per test method, so each test gets its own host and server
	 * data.
	 */
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed.
		host.stop();
	}

	/**
	 * Only open assigns this, so end may be called only after open.
	 */
	private ActivityController<VideoDetailActivity> page;

	/**
	 * Signs the user in, then builds the screen for feed id 5 through setup (create, start,
	 * resume). The feed's text must appear within 3000 ms, so the returned screen has its data.
	 * The delete test signs in user 1 as the author; the other tests use user 2.
	 */
	private VideoDetailActivity open(long user) {
		host.signIn(user);
		page = Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtra("intent_id", 5L)).setup();
		VideoDetailActivity video = page.get();
		assertTrue(host.runUntil(() -> AppHost.texts(video).contains("折多山垭口，风很大。"), 3000));
		return video;
	}

	/** Android ends a finished screen. */
	private void end() {
		// The screen must already be finishing by itself. Only then does the controller take it
		// through pause, stop and destroy, so the wake lock checks that follow see the ended
		// screen.
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();
	}

	@Test
	public void videoPlaysWithItsCoverAndIsLikedCommentedAndReported() {
		VideoDetailActivity video = open(2);
		// The first VideoView in the window; its shadow records the path it was given and its
		// playback state.
		VideoView view = Ui.all(video.getWindow().getDecorView(), VideoView.class).get(0);
		assertEquals(host.server.baseUrl() + "/img/feed_5.mp4", shadowOf(view).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		// The cover is taken as the second child of the video's parent, so this depends on the
		// layout's child order.
		ImageView cover = (ImageView) ((ViewGroup) view.getParent()).getChildAt(1);
		// Passes once the cover's drawable is no longer the no-picture resource, meaning a loaded
		// image replaced the default.
		assertTrue(host.runUntil(() -> {
			Drawable d = cover.getDrawable();
			return d != null && shadowOf(d).getCreatedFromResId() != R.mipmap.bg_no_pic;
		}, 3000));

		// The shown count must reach 1, and the server must hold exactly one like for feed 5.
		video.findViewById(R.id.rl_like_count).performClick();
		TextView likes = video.findViewById(R.id.tv_like_count);
		assertTrue(host.runUntil(() -> "1".equals(likes.getText().toString()), 3000));
		assertEquals(1, host.server.store.count("feedLikes", l -> l.getLongValue("feedId") == 5));

		Ui.send(video, "好大的风");
		ListView list = video.findViewById(R.id.listview);
		// The new comment is expected at position 1, not 0, once more than two items are listed.
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() > 2, 3000));
		assertEquals("好大的风", ((FeedComment) list.getItemAtPosition(1)).getContent());
		assertEquals(1, host.server.store.count("feedComments", c -> c.getLongValue("feedId") == 5 && c.getLongValue("creatorId") == 2));

		// The tool button opens a popup menu, its report item shows a dialog, and the first reason
		// is picked. A toast and exactly one stored report confirm the request.
		video.findViewById(R.id.tv_tool).performClick();
		Ui.menu(R.id.tv_operation_report).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(host.runUntil(() -> "您举报的内容已转交相关部门处理 感谢您的参与！".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals(1, host.server.store.all("reports").size());
	}

	@Test
	public void theAuthorDeletesTheVideo() {
		VideoDetailActivity video = open(1);
		video.findViewById(R.id.tv_tool).performClick();
		Ui.menu(R.id.tv_operation_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the positive button confirms, the community screen must come to the top and feed 5
		// must be gone from the store.
		assertTrue(host.runUntil(() -> host.top() instanceof FeedCommunityActivity, 3000));
		assertNull(host.server.store.get("feeds", 5));
		end();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void leavingByTheBackButtonLetsTheScreenSleep() {
		VideoDetailActivity video = open(2);
		// The lock is held while the video plays; the back button finishes the screen, and only
		// after destroy must it be released.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		video.findViewById(R.id.btn_back).performClick();
		end();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void thePreviewPlaysItsPathAndLetsTheScreenSleepOnBack() {
		ActivityController<PreviewPlayerActivity> c = Robolectric.buildActivity(PreviewPlayerActivity.class, new Intent().putExtra("VideoPath", "/sdcard/v.mp4")).setup();
		VideoView view = Ui.all(c.get().getWindow().getDecorView(), VideoView.class).get(0);
		assertEquals("/sdcard/v.mp4", shadowOf(view).getVideoPath());
		// The pause and resume cycle runs before the back press, and the lock must be released at
		// once, with no destroy step.
		c.pause().resume();
		c.get().onBackPressed();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
