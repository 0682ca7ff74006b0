/*
 * Checks the drivers' ranking screen against drive records put straight into the fake server's
 * store. Each test seeds drives, signs a user in, opens the rankings from the drive room and reads
 * the text of the today, week and month tabs. Tests wait on screen text or server log lines, since
 * replies arrive asynchronously. Each test builds its own AppHost and stops it afterwards.
 */
package com.pelmetro.app.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.car.RankingTopActivity;
import com.pelmetro.app.ui.car.RankingTopMonthFragment;
import com.pelmetro.app.ui.car.RankingTopTodayFragment;
import com.pelmetro.app.ui.car.RankingTopWeekFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/** An uploaded drive of the user that started now. */
	private void drove(long userId, long metres) {
		JSONObject r = new JSONObject();
		r.put("userId", userId);
		r.put("distance", metres);
		r.put("startTime", System.currentTimeMillis());
		host.server.store.add("runRecords", r);
	}

	private RankingTopActivity rankings() {
		MainActivity main = Car.driveRoom(host);
		main.findViewById(R.id.tv_rank).performClick();
		// This waits up to 1000 ms for the click to bring the rankings screen to the top, so the
		// cast on the next line cannot fail silently.
		assertTrue(host.runUntil(() -> host.top() instanceof RankingTopActivity, 1000));
		return (RankingTopActivity) host.top();
	}

	/** The texts shown in one tab of the rankings. */
	private static String tab(RankingTopActivity top, Class<? extends Fragment> cls) {
		return Car.texts(Car.fragment(top, cls).getView()).toString();
	}

	@Test
	public void todayWeekAndMonthRankDriversWithOwnRank() {
		// User 3 drove 500000 m and user 1 drove 200000 m, so the signed-in user 1 is second: the
		// tab shows 500.0 and 200.0 km and "第2名".
		drove(3, 500000);
		drove(1, 200000);
		host.signIn(1);
		RankingTopActivity top = rankings();
		// each tab fills from its own reply, and the replies come in any order: each tab is read once its own text shows
		String expected = "TOP2, 您今天已驾驶 200.0km , 第2名！, 京城车友老张, 北京, 500.0, 老司机阿伟, 成都, 200.0";
		// The result is not asserted here. The next assertion re-reads the tab so that a failure
		// prints the whole tab text.
		host.runUntil(() -> tab(top, RankingTopTodayFragment.class).contains(expected), 10000);
		String today = tab(top, RankingTopTodayFragment.class);
		assertTrue(today, today.contains(expected));
		assertTrue(host.runUntil(() -> tab(top, RankingTopWeekFragment.class).matches(".*您本周已驾驶 \\d+\\.\\dkm , 第2名！.*"), 10000));
		assertTrue(host.runUntil(() -> tab(top, RankingTopMonthFragment.class).contains("您本月已驾驶 "), 10000));
	}

	@Test
	public void longRankingIsNotRepeatedAndDriverWithoutDriveIsNotRanked() {
		// The test adds 21 new users with distinct distances of 100000 to 100020 m. User 2, who is
		// signed in, gets no drive of their own.
		for (int i = 0; i < 21; i++) {
			JSONObject u = new JSONObject();
			u.put("nickName", "车手" + i);
			drove(host.server.store.add("users", u).getLongValue("id"), 100000 + i);
		}
		host.signIn(2);
		RankingTopActivity top = rankings();
		RankingTopMonthFragment month = Car.fragment(top, RankingTopMonthFragment.class);
		ListView list = month.getView().findViewById(android.R.id.list);
		// The wait passes only once the month list holds more than the 21 drives added here.
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() > 21, 10000));
		assertTrue(Car.texts(month.getView()).contains("您本月暂未开始驾驶"));
		int rows = list.getAdapter().getCount();
		// A very tall layout lays out every row, so the list counts as scrolled to its end when
		// the idle scroll event arrives.
		list.measure(0, 0);
		list.layout(0, 0, 480, 100000);
		month.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The assertion expects this wait to time out. Within 2000 ms no second month ranking
		// request (type 3) may appear, so reaching the end fetches no more rows and the count is
		// unchanged.
		assertFalse(host.runUntil(() -> host.server.log().stream().filter(l -> l.contains("rank {type=3}")).count() > 1, 2000));
		assertEquals(rows, list.getAdapter().getCount());
	}
}
