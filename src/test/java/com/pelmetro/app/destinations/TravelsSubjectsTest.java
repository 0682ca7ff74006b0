/*
 * Walks destination and subject screens: from the third tab's index to a destination's detail, its
 * travels list and a travels; from an index subject to its destinations; and from the subject list
 * of one type to a subject. Each step taps a row by its text, waits for the next activity and
 * checks a text or extra it received.
 */
package com.pelmetro.app.destinations;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.destination.DestinationDetailActivity;
import com.pelmetro.app.ui.destination.DestinationTravelsListActivity;
import com.pelmetro.app.ui.destination.SubjectDetailActivity;
import com.pelmetro.app.ui.destination.SubjectRecommendActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TravelsSubjectsTest extends DestBase {

	@Test
	public void destinationTravelsFromItsDetail() {
		MainActivity m = main();
		tab(m, 3);
		item(m, "苍山下的高原明珠");
		DestinationDetailActivity d = await(DestinationDetailActivity.class);
		shows(d, "洱海");
		item(d, "自驾真实体验");
		DestinationTravelsListActivity t = await(DestinationTravelsListActivity.class);
		item(t, "洱海环湖三日");
		// The travels id must arrive as an intent extra; a missing extra reads as 0 and fails.
		assertEquals(2, await(TravelsDetailActivity.class).getIntent().getLongExtra("intent_travels_id", 0));
	}

	@Test
	public void subjectFromTheIndexListsItsDestinations() {
		MainActivity m = main();
		tab(m, 3);
		item(m, "慢下来的时光");
		SubjectDetailActivity s = await(SubjectDetailActivity.class);
		shows(s, "石板路与小桥流水。");
		item(s, "纳西族的神山");
		shows(await(DestinationDetailActivity.class), "玉龙雪山");
	}

	@Test
	public void subjectsOfATypeOpenTheirDetail() {
		// Type 1 decides which subjects the list asks for.
		SubjectRecommendActivity r = host.launch(SubjectRecommendActivity.class, new Intent().putExtra("intent_type", 1));
		item(r, "车友笔下的风景");
		shows(await(SubjectDetailActivity.class), "精选车友游记。");
	}
}
