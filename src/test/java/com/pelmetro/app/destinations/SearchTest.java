/*
 * Covers keyword search: from the discover tab through results to collecting a travels, refusal of
 * a blank keyword and the no-match text, history keywords that search again and can be cleared,
 * results surviving recreation, and event search. search() fills the header field, fires the send
 * action and runs the host briefly so the request and reply are handled. Checks read the server's
 * store and request log and the app's local database.
 */
package com.pelmetro.app.destinations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lidroid.xutils.exception.DbException;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.HistoryKeyWords;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.search.SearchActivity;
import com.pelmetro.app.ui.search.SearchEventActivity;
import com.pelmetro.app.ui.search.SearchResultActivity;
import com.pelmetro.app.ui.search.SearchTravelsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends DestBase {

	void search(Activity a, String keyword) {
		EditText e = a.findViewById(R.id.header_ed_search);
		e.setText(keyword);
		e.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Without this run, assertions made right after a search would see the screen before the
		// reply arrives.
		host.run(100);
	}

	@Test
	public void searchFromTheDiscoverTabCollectsATravelsAndKeepsTheKeyword() {
		// User 3 is the one whose collection is looked up after the tap.
		host.signIn(3);
		MainActivity m = main();
		tab(m, 1);
		click(m, R.id.iv_top_search);
		SearchActivity s = await(SearchActivity.class);
		shows(s, "亚龙湾");
		search(s, "西湖");
		SearchResultActivity r = await(SearchResultActivity.class);
		shows(r, "西湖边的慢时光");
		click(r, R.id.tv_likes);
		assertTrue(host.runUntil(() -> "收藏成功".equals(toast()), W));
		// Finds the first collection by user 3 with type 1 and expects it to point at item 3, the
		// travels shown in the results.
		assertEquals(3, host.server.store.first("collections", c -> c.getLongValue("userId") == 3 && c.getIntValue("type") == 1).getLongValue("itemId"));
		click(r, R.id.tv_travels_more);
		shows(await(SearchTravelsActivity.class), "西湖边的慢时光");
	}

	@Test
	public void anEmptyKeywordIsRefusedAndNoMatchSaysSo() {
		SearchActivity s = host.launch(SearchActivity.class, new Intent());
		// A single space counts as empty: a toast appears and the search screen stays on top.
		search(s, " ");
		assertEquals("搜索关键词不能为空", toast());
		assertTrue(host.top() == s);
		search(s, "火星");
		shows(await(SearchResultActivity.class), "没有搜到内容！");
	}

	@Test
	public void historyKeywordsSearchAgainAndCanBeCleared() {
		search(host.launch(SearchActivity.class, new Intent()), "洱海");
		shows(await(SearchResultActivity.class), "洱海环湖三日");
		host.top().finish();
		SearchActivity s = host.launch(SearchActivity.class, new Intent());
		item(s, "洱海");
		// Splitting the request log on the keyword gives three pieces only when it appears twice:
		// the first search plus the rerun from history.
		assertTrue(host.runUntil(() -> log("/api/search").split("keyword=洱海").length == 3, W));
		s = host.launch(SearchActivity.class, new Intent());
		shows(s, "洱海");
		click(s, R.id.tv_btn_clear);
		answer("确定");
		// Polled because the clear finishes only after the confirm button is pressed.
		assertTrue(host.runUntil(this::noHistory, W));
	}

	boolean noHistory() {
		try {
			// The checked DbException is rethrown unchecked so the method can serve as the
			// runUntil condition.
			return App.getInstance().getDbUtils().findAll(HistoryKeyWords.class).isEmpty();
		} catch (DbException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void resultsComeBackOnRotation() {
		// Built directly so recreate() can destroy and rebuild the screen as a configuration
		// change does; the second check must pass on the new instance.
		org.robolectric.android.controller.ActivityController<SearchResultActivity> c = org.robolectric.Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("intent_keyword", "西湖")).setup();
		shows(c.get(), "西湖边的慢时光");
		c.recreate();
		shows(c.get(), "西湖边的慢时光");
	}

	@Test
	public void searchEvents() {
		SearchEventActivity s = host.launch(SearchEventActivity.class, new Intent());
		search(s, "露营");
		shows(s, "三亚海边露营");
	}
}
