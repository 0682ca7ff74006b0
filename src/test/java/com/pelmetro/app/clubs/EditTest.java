/*
 * Drives the club edit screen under Robolectric, reached from the club detail screen through the
 * manage dialog, and checks the result both in the server store and on the screen. edit() returns
 * only once the name field holds the stored club name, so each test starts from loaded data. One
 * test saves a new name, logo and cover; the other shows that a short name is refused and the
 * stored name stays.
 */
package com.pelmetro.app.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.pelmetro.app.R;
import com.pelmetro.app.ui.drivingclub.DrivingClubDetailActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubEditActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EditTest extends ClubRun {

	private DrivingClubEditActivity edit() {
		detail(3, 1, "京城自驾亲子团");
		tap(R.id.tv_manage);
		Dialog manage = ShadowDialog.getLatestDialog();
		manage.findViewById(R.id.tv_edit_club).performClick();
		DrivingClubEditActivity edit = await(DrivingClubEditActivity.class);
		// Until the field shows the stored name, the screen has not applied the club record, so
		// the typing and saving that follow start from a known state.
		assertTrue(until(() -> "京城自驾亲子团".equals(((android.widget.TextView) edit.findViewById(R.id.et_club_name)).getText().toString())));
		return edit;
	}

	@Test
	public void theCreatorRenamesTheClubAndChangesLogoAndCover() {
		DrivingClubEditActivity edit = edit();
		// The old logo and cover are read before photos are picked, so the asserts below check
		// that the values changed, not that they equal a set value.
		String logo = record("clubs", 1).getString("logo"), cover = record("clubs", 1).getString("cover");
		tap(R.id.civ_logo);
		pickPhoto();
		tap(R.id.cover_img);
		pickPhoto();
		type(R.id.et_club_name, "京城亲子自驾会");
		tap(R.id.tv_tool);
		DrivingClubDetailActivity detail = await(DrivingClubDetailActivity.class);
		assertTrue(edit.isFinishing());
		assertEquals("京城亲子自驾会", record("clubs", 1).getString("clubName"));
		assertNotEquals(logo, record("clubs", 1).getString("logo"));
		assertNotEquals(cover, record("clubs", 1).getString("cover"));
		assertTrue(shows(detail, "京城亲子自驾会"));
	}

	@Test
	public void aNameShorterThanFiveIsNotSent() {
		edit();
		type(R.id.et_club_name, "亲子团");
		tap(R.id.tv_tool);
		assertTrue(toast("车友会名称不能少于5个字"));
		// The stored name is unchanged, so the three-character name never reached the server.
		assertEquals("京城自驾亲子团", record("clubs", 1).getString("clubName"));
	}
}
