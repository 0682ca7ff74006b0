/*
 * Checks the club detail screen's single button through every membership state: "申请加入" to apply,
 * "待审核" while pending, and "退出" to quit. It covers a refused quit and a visitor who is signed out.
 * The button is re-read for each check, and results are confirmed in the store's clubMembers
 * records and by whether the loading popup has closed.
 */
package com.pelmetro.app.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.ui.drivingclub.DrivingClubDetailActivity;
import com.pelmetro.app.ui.user.LoginActivity;

import org.junit.Test;

public class DetailTest extends ClubRun {

	/**
	 * Looks the button up on the current top screen each time, so until sees its latest text.
	 */
	private TextView button() {
		return host.top().findViewById(R.id.tv_btn_apply);
	}

	@Test
	public void aClubFromTheDiscoverTabShowsItsPostsEventsAndMembersAndIsJoined() {
		host.signIn(2);
		android.support.v4.app.FragmentActivity main = discover();
		AdapterView<?> clubs = list(fragment(main, com.pelmetro.app.ui.discover.DiscoverClubFragment.class).getView());
		assertTrue(until(() -> row(clubs, "川滇越野俱乐部") == 1 && row(clubs, "京城自驾亲子团") == 2));
		pick(clubs, "川滇越野俱乐部");
		DrivingClubDetailActivity detail = await(DrivingClubDetailActivity.class);
		assertTrue(shows(detail, "新换的全地形胎"));
		assertTrue(shows(detail, "春节滇西大环线"));
		assertTrue(shows(detail, "椰风海韵"));
		assertTrue(until(() -> "川滇越野俱乐部".equals(((TextView) detail.findViewById(R.id.tv_name)).getText().toString())));
		assertEquals("申请加入", button().getText().toString());
		tap(R.id.tv_btn_apply);
		assertTrue(until(() -> "待审核".equals(button().getText().toString())));
		assertEquals(0, member(2, 2).getIntValue("status"));
		tap(R.id.tv_btn_apply);
		// A second tap while pending only shows a wait toast.
		assertTrue(toast("请耐心等待管理员审核！"));
	}

	@Test
	public void aMemberQuitsAfterConfirming() {
		detail(2, 1, "京城自驾亲子团");
		assertTrue(until(() -> "退出".equals(button().getText().toString())));
		tap(R.id.tv_btn_apply);
		confirm();
		assertTrue(until(() -> "申请加入".equals(button().getText().toString())));
		// Quitting keeps the member record and sets its status to 3.
		assertEquals(3, member(1, 2).getIntValue("status"));
		// The loading popup must be closed once the quit finishes.
		assertFalse(popupShowing());
	}

	@Test
	public void aRefusedQuitIsToldAndTheWaitEnds() {
		detail(2, 1, "京城自驾亲子团");
		assertTrue(until(() -> "退出".equals(button().getText().toString())));
		// Removing the member record on the server before quitting makes the request fail with an
		// error toast.
		host.server.store.remove("clubMembers", member(1, 2).getLongValue("id"));
		tap(R.id.tv_btn_apply);
		confirm();
		assertTrue(toast("无效的参数"));
		assertFalse(popupShowing());
		// The button text stays "退出" after the failed request.
		assertEquals("退出", button().getText().toString());
	}

	@Test
	public void withoutSignInJoiningLeadsToLogin() {
		detail(0, 2, "川滇越野俱乐部");
		tap(R.id.tv_btn_apply);
		await(LoginActivity.class);
		// Club 2 still has three member records, so the signed-out tap added none.
		assertEquals(3, host.server.store.all("clubMembers").stream().filter(m -> m.getLongValue("clubId") == 2).count());
	}
}
