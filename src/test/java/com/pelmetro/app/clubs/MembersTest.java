/*
 * Exercises club 1's member management and application audit as its creator, user 3 in detail().
 * The first test switches one member between admin and ordinary through the row's operation label,
 * removes that member through the toolbar popup, then opens the invite screen. The second test
 * accepts one applicant and refuses another. Each step is checked twice: through member(clubId,
 * userId) in the store, and through the list.
 */
package com.pelmetro.app.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.drivingclub.DrivingClubMemberAuditActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubMembersActivity;
import com.pelmetro.app.ui.friend.FriendsInviteActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class MembersTest extends ClubRun {

	private View menu(int id) {
		// Toolbar menu items live in the popup window the app showed last, not in the activity's
		// view tree.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** What the row of 小鹿在路上 offers once the app has the reply ("" while the list lacks it). */
	private static String operation(AdapterView<?> list) {
		int r = row(list, "小鹿在路上");
		// A new row view is built from the adapter (getView with a null convertView). Its text
		// therefore follows the adapter's current data, not whatever child is on screen.
		return r < 0 ? "" : ((TextView) list.getAdapter().getView(r, null, list).findViewById(R.id.tv_operation)).getText().toString();
	}

	@Test
	public void theCreatorSetsAnAdminAndBackRemovesAMemberAndInvites() {
		detail(3, 1, "京城自驾亲子团");
		tap(R.id.tv_manage);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_manage_member).performClick();
		DrivingClubMembersActivity members = await(DrivingClubMembersActivity.class);
		AdapterView<?> list = list(members);
		TextView op = rowView(list, "小鹿在路上").findViewById(R.id.tv_operation);
		assertEquals("设为管理员", op.getText().toString());
		op.performClick();
		// The stored level and the label must change together. Level 1 goes with the "取消管理员"
		// label, and level 0 with "设为管理员".
		assertTrue(until(() -> member(1, 2).getIntValue("level") == 1 && "取消管理员".equals(operation(list))));
		// The row is looked up again instead of reusing the earlier op view, because the list may
		// have rebuilt its children after the reply.
		op = rowView(list, "小鹿在路上").findViewById(R.id.tv_operation);
		assertEquals("取消管理员", op.getText().toString());
		op.performClick();
		assertTrue(until(() -> member(1, 2).getIntValue("level") == 0 && "设为管理员".equals(operation(list))));

		tap(R.id.tv_tool);
		menu(R.id.tv_member_delete).performClick();
		rowView(list, "小鹿在路上").findViewById(R.id.iv_delete).performClick();
		// confirm() answers the removal prompt. A null from member(1, 2) below shows the record
		// left the store.
		confirm();
		assertTrue(until(() -> row(list, "小鹿在路上") < 0));
		assertEquals(null, member(1, 2));

		tap(R.id.tv_tool);
		menu(R.id.tv_member_invite).performClick();
		FriendsInviteActivity invite = await(FriendsInviteActivity.class);
		assertEquals(3, invite.getIntent().getIntExtra("intent_type", 0));
		// The invite screen gets type 3 as an int extra and club id 1 as a long extra.
		assertEquals(1, invite.getIntent().getLongExtra("intent_id", 0));
	}

	@Test
	public void theCreatorAgreesToOneApplicationAndRefusesAnother() {
		// Adds a pending application (status 0) from user 1 to club 1, which the refuse step acts
		// on. Agreeing is expected to set status 1 and refusing status 2.
		host.server.store.add("clubMembers", JSONObject.parseObject("{\"clubId\":1,\"userId\":1,\"status\":0,\"level\":0}"));
		detail(3, 1, "京城自驾亲子团");
		tap(R.id.tv_apply);
		DrivingClubMemberAuditActivity audit = await(DrivingClubMemberAuditActivity.class);
		AdapterView<?> list = list(audit);
		assertTrue(shows(audit, "想带孩子一起玩"));
		rowView(list, "椰风海韵").findViewById(R.id.tv_agree).performClick();
		assertTrue(toast("操作成功"));
		assertEquals(1, member(1, 4).getIntValue("status"));
		// The accepted row is checked gone without waiting, while the refusal is awaited through
		// the adapter count.
		assertEquals(-1, row(list, "椰风海韵"));
		rowView(list, "老司机阿伟").findViewById(R.id.tv_refuse).performClick();
		assertTrue(toast("操作成功"));
		assertEquals(2, member(1, 1).getIntValue("status"));
		assertTrue(until(() -> list.getAdapter().getCount() == 1));
	}
}
