/*
 * Robolectric tests that drive the travels editing screens against the host's in-process server
 * store, then read the stored records back to check each save. Most tests enter through
 * openPreface, which goes from the detail screen to the preface screen. They then act on views and
 * poll the store until the change lands. Several also check that fields written by another screen
 * survive a later save: the preface text, the tags and the member rows.
 */
package com.pelmetro.app.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.travels.EditPrefaceActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.travels.TravelsEditActivity;
import com.pelmetro.app.ui.travels.TravelsPrefaceActivity;
import com.pelmetro.app.ui.travels.TravelsSetting;
import com.pelmetro.app.ui.travels.TravelsTipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TravelsEditTest extends TravelsBase {

	/**
	 * Waits for the ll_btn container to be shown before clicking edit, so that edit is clicked
	 * only once the container is visible. Returns the preface screen once it holds the
	 * TravelsContent text.
	 */
	TravelsPrefaceActivity openPreface(long user, long travels) {
		host.signIn(user);
		TravelsDetailActivity d = host.launch(TravelsDetailActivity.class, new Intent().putExtra("intent_travels_id", travels));
		assertTrue(host.runUntil(() -> d.findViewById(R.id.ll_btn).isShown(), W));
		click(d, R.id.btn_edit);
		TravelsPrefaceActivity p = await(TravelsPrefaceActivity.class);
		holds(p, "TravelsContent");
		return p;
	}

	/**
	 * Content item i is read at adapter position i + 1, so row(p, 1, ...) looks at position 2.
	 * getView gets no convertView, so it builds a fresh row, and the returned child is not the
	 * view on screen.
	 */
	android.view.View row(Activity a, int i, int id) {
		ListView lv = a.findViewById(R.id.lv_travels_content);
		return lv.getAdapter().getView(i + 1, null, lv).findViewById(id);
	}

	@Test
	public void editPrefaceAndSettingsKeepEachOthersFields() {
		TravelsPrefaceActivity p = openPreface(1, 2);
		click(p, R.id.tv_add_preface);
		EditPrefaceActivity e = await(EditPrefaceActivity.class);
		type(e, R.id.et_content, "环湖一圈，风很大。");
		click(e, R.id.tv_tool);
		// Saving goes through the server, so the test polls the stored travels 2 record instead of
		// reading it once right after the click.
		assertTrue(host.runUntil(() -> "环湖一圈，风很大。".equals(rec("travels", 2).getString("content")), W));
		shows(p, "环湖一圈，风很大。");
		click(p, R.id.btn_travels_setting);
		TravelsSetting s = await(TravelsSetting.class);
		shows(s, "小鹿在路上");
		shows(s, "洱海环湖三日");
		type(s, R.id.travels_name, "洱海环湖四日");
		click(s, R.id.tv_tool);
		assertTrue(host.runUntil(() -> "洱海环湖四日".equals(rec("travels", 2).getString("title")), W));
		JSONObject t = rec("travels", 2);
		// Joining content, tags and onTheWay into one string checks all three at once. The
		// settings save must not clear the preface written before it.
		assertEquals("环湖一圈，风很大。|自驾,摄影|0", t.get("content") + "|" + t.get("tags") + "|" + t.get("onTheWay"));
		// The single member row of travels 2 must also survive the settings save.
		assertEquals(1, host.server.store.count("travelsMembers", m -> m.getLongValue("travelsId") == 2));
	}

	@Test
	public void savingSettingsKeepsTheTripDates() {
		host.signIn(2);
		// Opens settings straight from stored record 3, converted to the Travels entity with
		// fastjson, so nothing is edited before the save.
		TravelsSetting s = host.launch(TravelsSetting.class, new Intent().putExtra("TravelsLogic.KEY_TRAVELS",
				com.alibaba.fastjson.JSON.toJavaObject(rec("travels", 3), com.pelmetro.app.entity.Travels.class)));
		shows(s, "2026-12-05 一 2026-12-11");
		click(s, R.id.tv_tool);
		// Polls the logged update call for its '-> 0' outcome, so the dates are read only after
		// the server has answered.
		assertTrue(host.runUntil(() -> log("/api/travels/update").contains("-> 0"), W));
		assertEquals("2026-12-05|2026-12-11", rec("travels", 3).get("startDate") + "|" + rec("travels", 3).get("endDate"));
	}

	@Test
	public void editAContentItemThenDeleteAnother() {
		TravelsPrefaceActivity p = openPreface(1, 2);
		// Item 0 is stored as travelsContents record 2, as the checks below show.
		row(p, 0, R.id.iv_edit).performClick();
		TravelsEditActivity e = await(TravelsEditActivity.class);
		shows(e, "喜洲的麦田。");
		type(e, R.id.et_detail, "喜洲的稻田。");
		click(e, R.id.tv_tool);
		assertTrue(host.runUntil(() -> "喜洲的稻田。".equals(rec("travelsContents", 2).getString("content")), W));
		holds(p, "喜洲的稻田。");
		row(p, 1, R.id.iv_delete).performClick();
		// The list is polled apart from the store, because the record's removal alone does not
		// show that the list was refreshed.
		assertTrue(host.runUntil(() -> rec("travelsContents", 3) == null, W));
		assertTrue(host.runUntil(() -> ((ListView) p.findViewById(R.id.lv_travels_content)).getAdapter().getCount() == 3, W));
	}

	@Test
	public void changingTheCoverKeepsPrefaceTagsAndMembers() throws Exception {
		TravelsPrefaceActivity p = openPreface(1, 2);
		click(p, R.id.tv_add_preface);
		EditPrefaceActivity e = await(EditPrefaceActivity.class);
		type(e, R.id.et_content, "环湖一圈，风很大。");
		click(e, R.id.tv_tool);
		shows(p, "环湖一圈，风很大。");
		click(p, R.id.tv_change_cover);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		host.run(100);
		File photo = new File(p.getCacheDir(), "cover.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(50, 28, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		host.answerOutside(new Intent().setData(Uri.fromFile(photo)));
		host.run(100);
		// The second outside request names its output file in MediaStore.EXTRA_OUTPUT. Copying the
		// photo there does the cropper's part before the empty answer lets the app read it.
		Uri crop = host.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(photo.toPath(), new File(crop.getPath()).toPath());
		host.answerOutside(new Intent());
		// Only the travels_2_ part of the cover name is checked, which ties the uploaded cover to
		// travels 2.
		assertTrue(host.runUntil(() -> rec("travels", 2).getString("cover").contains("travels_2_"), W));
		JSONObject t = rec("travels", 2);
		assertEquals("环湖一圈，风很大。|自驾,摄影", t.get("content") + "|" + t.get("tags"));
		assertEquals(1, host.server.store.count("travelsMembers", m -> m.getLongValue("travelsId") == 2));
	}

	@Test
	public void tipsComeBackAsTyped() {
		TravelsTipsActivity t = host.launch(TravelsTipsActivity.class, new Intent().putExtra("tips", "带好防晒"));
		shows(t, "带好防晒");
		// 1496 plus the 4 characters of the passed tip makes 1500.
		shows(t, "还剩1496字");
		type(t, R.id.et_content, "带好防晒和雨衣");
		click(t, R.id.tv_tool);
		assertTrue(t.isFinishing());
		// The edited text comes back as the tips extra of the result intent, read through
		// Robolectric's shadow.
		assertEquals("带好防晒和雨衣", org.robolectric.Shadows.shadowOf(t).getResultIntent().getStringExtra("tips"));
	}
}
