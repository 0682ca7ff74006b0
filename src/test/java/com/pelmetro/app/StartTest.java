/*
 * Drives a cold start under Robolectric. The splash screen hands off to the first-boot guide, and
 * the test pages through the guide until its start button appears. It then checks that the main
 * screen loads server data and that each tab button swaps in its own fragment. Each wait goes
 * through the host's runUntil, so a failing step fails only after its time limit passes.
 */
package com.pelmetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.pelmetro.app.ui.FirstBootActivity;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.WelcomeActivity;
import com.pelmetro.app.ui.tab.TabDestinationFragment;
import com.pelmetro.app.ui.tab.TabDiscoverFragment;
import com.pelmetro.app.ui.tab.TabDriveRoomFragment;
import com.pelmetro.app.ui.tab.TabPersonalFragment;
import com.pelmetro.app.ui.tab.TabSelectionFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own host and no
	 * state carries between tests.
	 */
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void splashLeadsThroughGuideToMainScreenWhoseFiveTabsOpen() {
		host.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(host.runUntil(() -> host.top() instanceof FirstBootActivity, 3000));

		// the user leafs through the guide; the start button shows on the last page
		Activity guide = host.top();
		View start = guide.findViewById(R.id.bt_start);
		ViewPager pages = find(guide.getWindow().getDecorView(), ViewPager.class);
		// Each of the four turns first checks that the button is still hidden, so the button must
		// appear only after the fourth turn, on the fifth page.
		for (int i = 0; i < 4; i++) {
			assertEquals(View.GONE, start.getVisibility());
			pages.setCurrentItem(pages.getCurrentItem() + 1);
			// Advances the host's clock so the pager's page change takes effect before the
			// visibility is read again.
			host.run(100);
		}
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 1000));

		// the selection tab shows the home data the server holds
		MainActivity main = (MainActivity) host.top();
		// The longest wait in the test, because the first screen's content has to arrive from the
		// server before the text can be found.
		assertTrue(host.runUntil(() -> AppHost.texts(main).contains("春节滇西大环线"), 8000));

		// each tab opens its page: a label of its own, or what the server holds for it
		Class<?>[] tabClasses = {TabSelectionFragment.class, TabDiscoverFragment.class, TabDriveRoomFragment.class,
				TabDestinationFragment.class, TabPersonalFragment.class};
		// These entries line up with tabClasses and with the radio buttons' order. The group must
		// have at most five children, or the loop runs past both arrays.
		String[] tabTexts = {"春节滇西大环线", "车友会", "驾驶记录", "八达岭长城", "登录/注册"};
		RadioGroup tabs = main.findViewById(R.id.tabs_rg);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).performClick();
			String text = tabTexts[i];
			// The expected text doubles as the failure message, so a failing tab names what it
			// waited for.
			assertTrue(text, host.runUntil(() -> AppHost.texts(main).contains(text), 3000));
			assertTrue(tabClasses[i].isInstance(shownTab(main)));
		}
	}

	/**
	 * Returns the first visible fragment in tab_content, or null if there is none. A null makes
	 * the isInstance check in the test fail.
	 */
	private static Fragment shownTab(FragmentActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isVisible() && fragment.getId() == R.id.tab_content) {
				return fragment;
			}
		}
		return null;
	}

	/**
	 * Depth-first search that counts the root itself. It returns the first view of the type it
	 * finds, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
