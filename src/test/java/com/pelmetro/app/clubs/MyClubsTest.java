/*
 * Walks as user 3 from the main screen's fifth tab into the my-clubs screen. It checks the joined
 * page and the created page, then opens the audit screen from a created club's row. Through the
 * manage dialog it opens post management and tries the report and delete filters. Setup adds a
 * second club created by user 3, a report against post 1 and a status-0 post in club 1, so each
 * list and filter has something to show.
 */
package com.pelmetro.app.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.drivingclub.*;

import org.junit.Test;

public class MyClubsTest extends ClubRun {

	@Test
	public void joinedAndCreatedClubsAreListedAndACreatedOneIsManaged() {
		JSONObject c = new JSONObject();
		c.put("creatorId", 3);
		c.put("clubName", "京郊露营会");
		c.put("status", 0);
		host.server.store.add("clubs", c);
		host.server.store.add("reports", JSONObject.parseObject("{\"userId\":4,\"type\":0,\"objectId\":1,\"content\":\"广告\"}"));
		host.server.store.add("clubPosts", JSONObject.parseObject("{\"clubId\":1,\"creatorId\":2,\"title\":\"旧帖\",\"photos\":[],\"status\":0}"));
		host.signIn(3);
		MainActivity main = host.launch(MainActivity.class, new Intent());
		((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(4).performClick();
		// Gives the tab switch 200 ms of run time before tv_club is tapped.
		host.run(200);
		main.findViewById(R.id.tv_club).performClick();
		DrivingClubForMeActivity mine = await(DrivingClubForMeActivity.class);
		AdapterView<?> joined = list(fragment(mine, DrivingClubForMeJoinFragment.class).getView());
		assertTrue(until(() -> row(joined, "京城自驾亲子团") >= 0 && row(joined, "川滇越野俱乐部") >= 0));
		((ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
		AdapterView<?> created = list(fragment(mine, DrivingClubForMeCreateFragment.class).getView());
		assertTrue(until(() -> row(created, "京城自驾亲子团") >= 0 && row(created, "京郊露营会") >= 0));
		// A club created by another user must not appear among the created ones.
		assertEquals(-1, row(created, "川滇越野俱乐部"));
		rowView(created, "京城自驾亲子团").findViewById(R.id.rl_new_apply).performClick();
		assertTrue(shows(await(DrivingClubMemberAuditActivity.class), "椰风海韵"));
		tap(BACK);
		// BACK resumes the same my-clubs activity, so the created list reference taken earlier is
		// still valid.
		await(DrivingClubForMeActivity.class);
		rowView(created, "京城自驾亲子团").findViewById(R.id.rl_manage).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_manage_post).performClick();
		PostManageActivity manage = await(PostManageActivity.class);
		assertTrue(shows(manage, "本月活动通知"));
		AdapterView<?> posts = list(manage);
		tap(R.id.rb_report);
		// The report filter must put the reported post in row 0 and hold 2 entries.
		assertTrue(until(() -> row(posts, "密云水库一日游") == 0 && posts.getAdapter().getCount() == 2));
		tap(R.id.rb_delete);
		// The delete filter must put the status-0 post added in setup in row 0.
		assertTrue(until(() -> row(posts, "旧帖") == 0 && posts.getAdapter().getCount() == 2));
	}
}
