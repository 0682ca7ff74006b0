/*
 * Checks the drive path screen opened from the history list: an uploaded drive's path fetched from
 * the server and shared, and a drive kept on the phone drawn from the local database without a
 * server request. history() signs in user 1, opens the history screen and waits for the server
 * totals. map() reads the fake map whose polylines and markers record what the screen drew.
 */
package com.pelmetro.app.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.car.DriveHistoryActivity;
import com.pelmetro.app.ui.car.DriveHistoryLocalFragment;
import com.pelmetro.app.ui.car.DriveHistoryNetFragment;
import com.pelmetro.app.ui.car.DrivePathActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DrivePathTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	private DriveHistoryActivity history() {
		host.signIn(1);
		MainActivity main = Car.driveRoom(host);
		main.findViewById(R.id.fl_history).performClick();
		// Waiting for the totals text ensures the uploaded list has loaded before a row is tapped.
		assertTrue(host.runUntil(() -> host.top() instanceof DriveHistoryActivity && AppHost.texts(host.top()).contains("85.3km"), 10000));
		return (DriveHistoryActivity) host.top();
	}

	private AMap map(DrivePathActivity path) {
		return ((MapView) path.findViewById(R.id.map)).getMap();
	}

	@Test
	public void uploadedDrivePathIsDrawnAndShared() {
		DriveHistoryActivity h = history();
		// Row 1 of the uploaded drives list.
		Car.tapRow(Car.fragment(h, DriveHistoryNetFragment.class), 1);
		assertTrue(host.runUntil(() -> host.top() instanceof DrivePathActivity, 1000));
		DrivePathActivity path = (DrivePathActivity) host.top();
		assertTrue(host.runUntil(() -> AppHost.texts(path).containsAll(Arrays.asList("85.3", "56.0", "98.0", "01:30:00")), 10000));
		AMap map = map(path);
		// The server returns three fixes for this drive; the third's latitude is checked next.
		assertEquals(3, map.polylines.get(0).options.points.size());
		assertEquals(40.3596, map.polylines.get(0).options.points.get(2).latitude, 1e-6);
		// Two markers are drawn along with the line.
		assertEquals(2, map.markers.size());

		path.findViewById(R.id.iv_screen_shoot).performClick();
		// The screenshot button opens the share popup; its WeChat channel is tapped.
		Car.shareTo(host, R.id.wechat);
		assertTrue(host.runUntil(() -> host.server.store.count("runShares", x -> true) == 1, 10000));
		JSONObject shared = host.server.store.get("runShares", 1);
		assertEquals(1, shared.getLongValue("userId"));
		// Shown as 85.3 km but stored in metres: 85.3 × 1000 = 85300.
		assertEquals(85300, shared.getDoubleValue("distance"), 0.1);
		assertEquals("screen_shoot.png", shared.getString("img"));
		assertTrue(host.runUntil(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void keptDrivePathIsReadFromThePhone() throws Exception {
		// Seeded before history() so the local page lists it.
		Car.kept(1, 2500, true, 0);
		DriveHistoryActivity h = history();
		((ViewPager) h.findViewById(R.id.viewpager)).setCurrentItem(1);
		Car.tapRow(Car.fragment(h, DriveHistoryLocalFragment.class), 0);
		assertTrue(host.runUntil(() -> host.top() instanceof DrivePathActivity, 1000));
		DrivePathActivity path = (DrivePathActivity) host.top();
		assertTrue(host.runUntil(() -> AppHost.texts(path).containsAll(Arrays.asList("2.5", "01:00:00")), 10000));
		assertEquals(3, map(path).polylines.get(0).options.points.size());
		// 30.02 is Car.kept's third fix, 30 + 2 × 0.01.
		assertEquals(30.02, map(path).polylines.get(0).options.points.get(2).latitude, 1e-6);
		// No GPS list request proves the points came from the phone.
		assertTrue(!host.server.log().toString().contains("gpsRecord/list"));
	}
}
