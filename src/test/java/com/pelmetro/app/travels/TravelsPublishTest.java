/*
 * Robolectric tests of posting content to a trip from the publish form, reached through the detail
 * screen. openFromDetail signs in user 1, sets the device location and opens the form. pickPhotos
 * answers the image selector with two freshly written JPEG paths. The tests check the full-screen
 * viewer and the stored records and request log after a post. They also cover posting into a trip
 * chosen through the title picker, and the refusal to post without photos.
 */
package com.pelmetro.app.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.travels.SelectorTravels;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.travels.TravelsPrefaceActivity;
import com.pelmetro.app.ui.travels.TravelsPublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class TravelsPublishTest extends TravelsBase {

	TravelsPublishActivity openFromDetail() {
		host.signIn(1);
		host.locateAt(25.85, 100.13);
		TravelsDetailActivity detail = host.launch(TravelsDetailActivity.class, new Intent().putExtra("intent_travels_id", 2L));
		assertTrue(host.runUntil(() -> detail.findViewById(R.id.ll_btn).isShown(), W));
		click(detail, R.id.btn_add_content);
		return await(TravelsPublishActivity.class);
	}

	/**
	 * Position 0 of the empty grid opens the image selector. The test sets the selector's result
	 * itself, finishes it, then runs the host so the form takes in the two paths.
	 */
	void pickPhotos(TravelsPublishActivity form) throws Exception {
		GridView pics = form.findViewById(R.id.sv_add_travel_pic);
		pics.performItemClick(null, 0, 0);
		Activity selector = await(MultiImageSelectorActivity.class);
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			paths.add(f.getPath());
		}
		// select_result is the extra the form reads the picked paths from.
		selector.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
		selector.finish();
		host.run(200);
	}

	@Test
	public void aChosenPhotoOpensFullScreen() throws Exception {
		TravelsPublishActivity form = openFromDetail();
		pickPhotos(form);
		((GridView) form.findViewById(R.id.sv_add_travel_pic)).performItemClick(null, 1, 0);
		shows(await(PhotoDetailActivity.class), "2/2");
	}

	@Test
	public void postTwoPhotosWithTextTagAndPlace() throws Exception {
		TravelsPublishActivity form = openFromDetail();
		shows(form, "洱海环湖三日");
		pickPhotos(form);
		type(form, R.id.et_detail, "古城的早餐");
		click(form, R.id.tv_add_tags);
		pickTag("美食");
		click(form, R.id.tv_add_location);
		pickNearby("喜洲古镇");
		shows(form, "喜洲古镇");
		click(form, R.id.tv_tool);
		TravelsPrefaceActivity preface = await(TravelsPrefaceActivity.class);
		holds(preface, "古城的早餐");
		List<JSONObject> c = host.server.store.find("travelsContents", x -> "古城的早餐".equals(x.getString("content")));
		// There is one record per photo, so two photos with the same text give two travelsContents
		// records.
		assertEquals(2, c.size());
		JSONObject one = c.get(0);
		// Travels 2 and creator 1 follow from openFromDetail. The tags are the trip's 自驾,摄影 plus
		// the picked 美食. lat 25.8497 is not the 25.85 passed to locateAt.
		assertEquals("2|1|喜洲古镇|自驾,摄影,美食|25.8497", one.get("travelsId") + "|" + one.get("creatorId") + "|" + one.get("location") + "|"
				+ one.get("tags") + "|" + one.get("lat"));
		assertTrue(log("/api/travels/content/create").contains("files=[filesUpload"));
	}

	@Test
	public void theTitleOpensThePickerAndThePickedTravelsIsPublishedInto() throws Exception {
		// the author of 洱海环湖三日 also travels with 带娃冬游八达岭
		JSONObject member = new JSONObject();
		member.put("travelsId", 1);
		member.put("userId", 1);
		host.server.store.add("travelsMembers", member);
		TravelsPublishActivity form = openFromDetail();
		click(form, R.id.tv_travel_title);
		ListView travels = await(SelectorTravels.class).findViewById(R.id.lv_travels);
		assertTrue(host.runUntil(() -> titles(travels).contains("带娃冬游八达岭"), W));
		// The list position is the title's index plus one.
		travels.performItemClick(null, titles(travels).indexOf("带娃冬游八达岭") + 1, 0);
		shows(await(TravelsPublishActivity.class), "带娃冬游八达岭");
		pickPhotos(form);
		type(form, R.id.et_detail, "长城脚下");
		click(form, R.id.tv_tool);
		await(TravelsPrefaceActivity.class);
		List<JSONObject> contents = host.server.store.find("travelsContents", x -> "长城脚下".equals(x.getString("content")));
		assertEquals(2, contents.size());
		// The content lands in travels 1, the picked trip, not in travels 2, where the form was
		// opened.
		assertEquals(1, contents.get(0).getIntValue("travelsId"));
	}

	@Test
	public void noPhotoNoPost() {
		TravelsPublishActivity form = openFromDetail();
		type(form, R.id.et_detail, "古城的早餐");
		click(form, R.id.tv_tool);
		assertEquals("请添加图片", toast());
		// No create request reaches the server log when the photo check fails.
		assertEquals("", log("/api/travels/content/create"));
	}
}
