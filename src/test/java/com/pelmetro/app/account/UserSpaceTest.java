/*
 * Opens a user's space by clicking that user's entry in the home screen's talent grid. It then
 * checks the texts the space shows, a report sent from it, and the way to a user's travels while
 * signed out. Stored records are read back through host.server.store, and one test edits a user's
 * record before the space is opened.
 */
package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.Talent;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.travels.UserTravelsActivity;
import com.pelmetro.app.ui.user.UserReportActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;

import org.junit.Test;

public class UserSpaceTest extends AccountRun {

	/** The home page's talents lead to a user's space. */
	private UserSpaceActivity openSpaceOf(long userId) {
		MainActivity main = host.launch(MainActivity.class, new Intent());
		GridView talents = main.findViewById(R.id.lv_talent);
		// The grid fills only after launch, so this waits up to 5000 for a non-empty adapter.
		assertTrue(host.runUntil(() -> talents.getAdapter() != null && talents.getAdapter().getCount() > 0, 5000));
		for (int i = 0; i < talents.getAdapter().getCount(); i++) {
			// Talents are matched by id, and every matching position is clicked; when none
			// matches, the await below fails the test.
			if (((Talent) talents.getAdapter().getItem(i)).getId() == userId) {
				talents.performItemClick(null, i, i);
			}
		}
		return await(UserSpaceActivity.class);
	}

	@Test
	public void anotherUsersSpaceShowsHisProfileAndHeCanBeReported() {
		host.signIn(2);
		UserSpaceActivity space = openSpaceOf(1);
		for (String text : new String[]{"老司机阿伟", "一路向西", "四川省-成都", "奥迪", "稻城亚丁", "洱海", "举报"}) {
			// Passing each text as the assertion message names the missing one on failure.
			assertTrue(text, shows(space, text));
		}
		tap(R.id.tv_report);
		await(UserReportActivity.class);
		tap(R.id.rb_report_fraud);
		tap(R.id.btn_report);
		assertTrue(toast("您举报的内容已转交相关部门处理 感谢您的参与！"));
		JSONObject report = host.server.store.all("reports").get(0);
		assertEquals(2, report.getIntValue("userId"));
		assertEquals(1, report.getIntValue("objectId"));
		// The stored report content must equal the label of the chosen radio button, read from the
		// screen on top.
		assertEquals(((android.widget.TextView) host.top().findViewById(R.id.rb_report_fraud)).getText().toString(), report.getString("content"));
	}

	@Test
	public void aUserWithoutCarOrSignatureStillShowsHisPlaces() {
		// Drops personalSign from the record user(3) returns before the space is opened, so the
		// space is loaded without a signature.
		user(3).remove("personalSign");
		UserSpaceActivity space = openSpaceOf(3);
		assertTrue(shows(space, "玉龙雪山"));
		assertTrue(shows(space, "古北水镇"));
	}

	@Test
	public void aSignedOutVisitorReachesAUsersTravels() {
		// There is no signIn here, so the space and the travels are reached signed out.
		assertTrue(shows(openSpaceOf(3), "京城车友老张"));
		tap(R.id.rl_travel);
		assertTrue(shows(await(UserTravelsActivity.class), "带娃冬游八达岭"));
	}
}
