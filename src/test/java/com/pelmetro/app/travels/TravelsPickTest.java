/*
 * Robolectric tests of two flows. One picks a trip of the signed-in user from SelectorTravels and
 * hands it back as the result. The other opens a trip's photos full screen from the detail list,
 * where paging updates both the counter and the text.
 */
package com.pelmetro.app.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.ui.common.TravelsPhotoDetailActivity;
import com.pelmetro.app.ui.travels.SelectorTravels;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TravelsPickTest extends TravelsBase {

	@Test
	public void pickOneOfMyTravels() {
		host.signIn(2);
		SelectorTravels s = host.launch(SelectorTravels.class, new Intent());
		assertTrue(host.runUntil(() -> titles(s).equals("[西湖边的慢时光, 洱海环湖三日]"), W));
		ListView lv = s.findViewById(R.id.lv_travels);
		// Position 2 picks the second title, 洱海环湖三日. As in the publish test, the title at index i
		// sits at position i + 1.
		lv.performItemClick(null, 2, 0);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(s).getResultCode());
		assertEquals("洱海环湖三日", ((Travels) Shadows.shadowOf(s).getResultIntent().getParcelableExtra("TravelsLogic.KEY_TRAVELS")).getTitle());
	}

	@Test
	public void travelsPhotosFullScreenWithTheirText() {
		TravelsDetailActivity d = host.launch(TravelsDetailActivity.class, new Intent().putExtra("intent_travels_id", 2L));
		shows(d, "喜洲的麦田。");
		ListView lv = d.findViewById(R.id.lv_travels);
		// Position 1 is the first content item, so the viewer starts at 1/2 with its text. Paging
		// to item 1 shows the second.
		lv.performItemClick(null, 1, 0);
		TravelsPhotoDetailActivity p = await(TravelsPhotoDetailActivity.class);
		shows(p, "1/2");
		shows(p, "喜洲的麦田。");
		((ViewPager) p.findViewById(R.id.viewpager)).setCurrentItem(1);
		shows(p, "2/2");
		shows(p, "双廊看日出。");
	}
}
