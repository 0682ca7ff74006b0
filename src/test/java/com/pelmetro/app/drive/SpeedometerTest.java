/*
 * Drives the speed screen with a shadowed GPS device. The drive starts from the publish screen,
 * and the test feeds satellites and fixes through Car helpers. It checks the text readings and the
 * gauge, visits the satellite view and returns, then stops the drive and checks the record kept
 * locally.
 */
package com.pelmetro.app.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.component.gps.DashboardView;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.ui.car.GpsViewActivity;
import com.pelmetro.app.ui.car.SpeedActivity;
import com.pelmetro.app.ui.user.PublishActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.GpsDevice.class)
public class SpeedometerTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void gaugeFollowsTheDriveWhichIsKeptWhenStopped() throws Exception {
		host.signIn(1);
		AppHost.GpsDevice gps = Car.gps();
		host.launch(PublishActivity.class, new Intent()).findViewById(R.id.tv_publish_travels).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof SpeedActivity, 1000));
		Activity speed = host.top();
		speed.findViewById(R.id.start_btn).performClick();
		gps.see(Car.satellites(5));
		// Car.drive's last argument, 20, matches the asserted 72.00, since 20 × 3.6 = 72 km/h.
		Car.drive(host, gps, 30, 12, 20f);
		assertEquals("卫星数：5", text(speed, R.id.tv_stars));
		assertEquals("72.00", text(speed, R.id.tv_speed));
		// The distance of 1.22 here matches the 1220 m, within 2 m, asserted on the kept record at
		// the end.
		assertEquals("行驶里程\n1.22", text(speed, R.id.tv_distance));
		assertEquals("最高速度\n72.00", text(speed, R.id.tv_speedHigher));
		assertTrue(text(speed, R.id.tv_speedAvg).startsWith("平均速度\n"));
		assertEquals(72f, ((DashboardView) speed.findViewById(R.id.dashboard_view)).getRealTimeValue(), 0.01f);

		speed.findViewById(R.id.tv_stars).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof GpsViewActivity, 1000));
		Activity sky = host.top();
		// While the satellite screen is on top, the new count of 7 must show there at once, with
		// no run step in between.
		gps.see(Car.satellites(7));
		assertEquals("卫星数：7", text(sky, R.id.tv_stars));
		sky.findViewById(R.id.btn_back).performClick();
		// Running for 100 ms after the back button lets the satellite screen close, so the speed
		// screen is in front again.
		host.run(100);

		// A second press on the start button stops the drive, and the button returns to its start
		// label.
		speed.findViewById(R.id.start_btn).performClick();
		assertEquals("开始", text(speed, R.id.start_btn));
		// One more fix arrives after the stop. The kept record still reads 1220 m within 2 m, is
		// marked ended and has upload status 1.
		gps.fix(30.02, 116.4, 20f);
		host.run(1000);
		RunRecord kept = Car.keptDrives().get(0);
		assertTrue(kept.isEnd());
		assertEquals(1, kept.getUpStatus());
		assertEquals(1220, kept.getDistance(), 2);
	}
}
