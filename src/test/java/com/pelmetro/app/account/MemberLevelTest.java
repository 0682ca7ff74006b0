/*
 * Signs in as user 3 and checks the personal tab's travel count against the store, the level shown
 * on the tab, and the member level screen's score texts. It also checks the rule dialog for a task
 * and the totals on the score record tab.
 */
package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.member.MemberLevelActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MemberLevelTest extends AccountRun {

	@Test
	public void personalTabCountsAndLevelScreenShowTheUsersScore() {
		host.signIn(3);
		MainActivity main = personalTab();
		String travels = String.valueOf(host.server.store.count("travels", t -> t.getLongValue("creatorId") == 3));
		assertTrue(host.runUntil(() -> travels.equals(((android.widget.TextView) main.findViewById(R.id.tv_travel_num)).getText().toString()), 3000));
		assertTrue(shows(main, "LV4"));
		tap(R.id.ll_level);
		MemberLevelActivity level = await(MemberLevelActivity.class);
		// Each text must appear for a score of 310 at LV4. The 190 still needed means LV5 starts
		// at 310 + 190 = 500.
		for (String text : new String[]{"LV4", "当前积分 310", "距LV5还需190积分", "每日登录", "+5"}) {
			assertTrue(text, shows(level, text));
		}
		// a task's rule, asked for by its type
		((android.widget.ListView) level.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.tv_taskinfo).performClick();
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
		assertEquals("每日登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap(R.id.tv_tab_record);
		// The spaces in this string must match the screen's text exactly, because shows checks for
		// a substring.
		assertTrue(shows(level, "总积分 310    财富 0    活跃 0    魅力 310"));
		assertTrue(shows(level, "完善资料"));
	}
}
