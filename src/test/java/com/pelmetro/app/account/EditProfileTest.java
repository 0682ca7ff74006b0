/*
 * Edits user 1's profile from the space edit screen and checks each change in the server's user
 * record, and at the end in the user space screen. Text fields go through the shared input screen.
 * The city goes through the province and city lists or through search, tags through the tag picker
 * or the inline tag input, the birthday through a date dialog, and pictures through the album and
 * crop intents. One test ends the server session mid-edit and expects the save to lead to login.
 */
package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.ui.common.CitySearchActivity;
import com.pelmetro.app.ui.common.CitySelectActivity;
import com.pelmetro.app.ui.common.ProvinceSelectActivity;
import com.pelmetro.app.ui.common.SelectorTagsActivity;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.ui.user.UserEditActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.ui.user.UserSpaceEditActivity;

import com.pelmetro.app.utils.DesUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class EditProfileTest extends AccountRun {

	/**
	 * Opens the row's input screen, types, saves, and waits to get back to the edit screen. The
	 * stored value is checked separately with stored.
	 */
	private void editText(int row, String text) {
		tap(row);
		await(UserEditActivity.class);
		type(R.id.et_input, text);
		tap(R.id.tv_tool);
		await(UserSpaceEditActivity.class);
	}

	/**
	 * Polls user 1's record for an exact string match, so numeric fields such as userCity are
	 * compared in their string form.
	 */
	private boolean stored(String field, String value) {
		return host.runUntil(() -> value.equals(user(1).getString(field)), 3000);
	}

	@Test
	public void nicknameSignatureCityTagsAndBirthdayAreSavedAndShownInTheSpace() {
		// The location is set before openEdit, so it is already in place when the edit and city
		// screens ask for it.
		host.locateAt(30.66, 104.06);
		UserSpaceEditActivity edit = openEdit(1, "老司机阿伟");
		// The edit screen shows the province and the city joined by a hyphen.
		assertTrue(shows(edit, "四川省-成都"));
		editText(R.id.rl_nickname, "阿伟在路上");
		assertTrue(stored("nickName", "阿伟在路上"));
		editText(R.id.rl_personal_sign, "向西再向西");
		assertTrue(stored("personalSign", "向西再向西"));

		tap(R.id.rl_city_name);
		ProvinceSelectActivity provinces = await(ProvinceSelectActivity.class);
		AdapterView<?> list = provinces.findViewById(R.id.ll_province);
		assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 3000));
		pick(list, "云南省");
		CitySelectActivity cities = await(CitySelectActivity.class);
		// the fix's city code gives the located city, then the province's list loads
		assertTrue(host.runUntil(() -> "成都".equals(((TextView) cities.findViewById(R.id.tv_location)).getText().toString()), 3000));
		AdapterView<?> cityList = cities.findViewById(R.id.ll_city);
		assertTrue(host.runUntil(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() > 2, 3000));
		pick(cityList, "大理");
		await(UserSpaceEditActivity.class);
		// userCity holds an id, not the city's name, so the check uses the id of the picked row.
		assertTrue(stored("userCity", "7"));

		tap(R.id.rl_interest);
		SelectorTagsActivity tags = await(SelectorTagsActivity.class);
		ViewGroup hot = tags.findViewById(R.id.tag_group_hot);
		assertTrue(host.runUntil(() -> hot.getChildCount() > 0, 3000));
		// Clicks each hot tag with this text. The tag joins the user's existing tags, which gives
		// the underscore-joined value checked next.
		for (int i = 0; i < hot.getChildCount(); i++) {
			if ("风景".equals(((TextView) hot.getChildAt(i)).getText().toString())) hot.getChildAt(i).performClick();
		}
		tap(R.id.tv_tool);
		await(UserSpaceEditActivity.class);
		assertTrue(stored("interest", "越野_摄影_风景"));

		tap(R.id.rl_age);
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) find(date.getWindow().getDecorView(), DatePicker.class)).updateDate(1990, 2, 10);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(stored("birthday", "1990-03-10"));

		tap(R.id.iv_left_back);
		UserSpaceActivity space = await(UserSpaceActivity.class);
		// The space must show each edited value, including the star sign for the new birthday of
		// March 10.
		for (String text : new String[]{"阿伟在路上", "向西再向西", "云南省-大理", "双鱼座"}) {
			assertTrue(text, shows(space, text));
		}
	}

	@Test
	public void aTagTypedAfterThePickerIsSavedAndNoGenderShowsNone() {
		// With gender removed from the stored record, the gender row must show an empty string.
		user(1).remove("gender");
		UserSpaceEditActivity edit = openEdit(1, "老司机阿伟");
		assertEquals("", ((TextView) edit.findViewById(R.id.tv_gender)).getText().toString());
		tap(R.id.rl_interest);
		await(SelectorTagsActivity.class);
		// Saving the picker with no change just returns to the edit screen. The test then uses the
		// tag group's inline input instead.
		tap(R.id.tv_tool);
		await(UserSpaceEditActivity.class);
		EditText input = (EditText) find(edit.findViewById(R.id.tag_group_interest), EditText.class);
		input.setText("徒步");
		// The Done action on the inline input saves the typed tag after the existing ones, joined
		// with underscores.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(stored("interest", "越野_摄影_徒步"));
	}

	@Test
	public void aSaveAfterTheSessionEndedLeadsToLogin() {
		openEdit(1, "老司机阿伟");
		// Ends the server session for the token the app keeps in its preferences, decrypted as the
		// app stores it, so the next save is refused.
		host.server.logout(DesUtil.decrypt("YOUR_DES_KEY", App.getInstance().getPref("private_token")));
		tap(R.id.rl_personal_sign);
		await(UserEditActivity.class);
		type(R.id.et_input, "向西再向西");
		tap(R.id.tv_tool);
		await(LoginActivity.class);
	}

	@Test
	public void aCityFoundBySearchIsSaved() {
		host.locateAt(30.66, 104.06);
		openEdit(1, "老司机阿伟");
		tap(R.id.rl_city_name);
		AdapterView<?> list = await(ProvinceSelectActivity.class).findViewById(R.id.ll_province);
		assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 3000));
		pick(list, "云南省");
		await(CitySelectActivity.class);
		tap(R.id.header_ed_search);
		CitySearchActivity search = await(CitySearchActivity.class);
		AdapterView<?> found = search.findViewById(R.id.listview);
		for (String name : new String[]{"大理", "丽江"}) {
			EditText input = search.findViewById(R.id.header_ed_search);
			input.setText(name);
			shadowOf(search).setCurrentFocus(input);
			input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			// Each search must put the searched city first before the next search runs, so stale
			// results from the previous search cannot pass the check.
			assertTrue(name, host.runUntil(() -> found.getAdapter() != null && name.equals(((City) found.getAdapter().getItem(0)).getName()), 3000));
		}
		pick(found, "丽江");
		await(UserSpaceEditActivity.class);
		assertTrue(stored("userCity", "6"));
	}

	@Test
	public void avatarAndBackgroundAreUploadedFromTheAlbum() {
		UserSpaceEditActivity edit = openEdit(1, "老司机阿伟");
		String avatar = user(1).getString("avatarImg"), background = user(1).getString("backgroundImg");
		// The same flow runs for the avatar and the background. The album file name includes the
		// row id, so the two runs write separate files.
		for (int row : new int[]{R.id.rl_user_avatar, R.id.tv_change_bg}) {
			tap(row);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			host.run(100);
			File picture = Pictures.write(Uri.fromFile(new File(edit.getCacheDir(), "album" + row + ".png")));
			// Answers the newest outgoing intent with the written file as the picked picture.
			shadowOf(edit).receiveResult(last(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			host.run(100);
			Intent crop = last();
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			Pictures.write(crop.getParcelableExtra("output"));
			shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
			assertTrue(toast("上传成功"));
		}
		JSONObject u = user(1);
		assertNotEquals(avatar, u.getString("avatarImg"));
		// Both picture fields must differ from the values read before the edits.
		assertNotEquals(background, u.getString("backgroundImg"));
	}

	/**
	 * The newest intent the app sent outside itself, as recorded by the host.
	 */
	private Intent last() {
		return host.outside.get(host.outside.size() - 1);
	}

	/**
	 * Depth-first search that counts the root itself. It returns the first view of the type it
	 * finds, or null.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		}
		return null;
	}
}
