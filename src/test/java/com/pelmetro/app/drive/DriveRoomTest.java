/*
 * Tests the drive room tab: totals from the server, recording a drive from fake GPS fixes and
 * uploading it, discarding a drive under 1 km, the checks before a start, and resuming an
 * unfinished drive. The Config shadows LocationManager with AppHost.GpsDevice so Car.gps() can
 * switch the provider and feed fixes, and Car.drive sends one fix a second, each about 111 m
 * north. Drives are read back from the server store and the phone's database.
 */
package com.pelmetro.app.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.GpsDevice.class)
public class DriveRoomTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	private String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void totalsShowAndADriveIsRecordedThenUploaded() throws Exception {
		host.signIn(1);
		AppHost.GpsDevice gps = Car.gps();
		MainActivity main = Car.driveRoom(host);
		// Totals of the user's uploaded drives, shown before any drive starts.
		assertTrue(host.runUntil(() -> AppHost.texts(main).containsAll(Arrays.asList("02:15:00", "117.3", "KM", "2次")), 10000));

		main.findViewById(R.id.tv_start).performClick();
		assertEquals("结束", text(main, R.id.tv_start));
		// Fifteen fixes at speed 10, one second apart, moving 0.001 degrees of latitude each.
		Car.drive(host, gps, 39.9, 15, 10f);
		// Speed 10 shows as 36.0, i.e. 10 × 3.6, the metres-per-second to km/h factor.
		assertEquals("36.0", text(main, R.id.tv_current_speed));
		// Fourteen gaps of about 111 m give about 1554 m, shown as 1.6km.
		assertEquals("1.6km", text(main, R.id.tv_current_mileage));

		main.findViewById(R.id.tv_start).performClick();
		assertEquals("是否结束本次驾驶?", Car.dialogText());
		Car.press(DialogInterface.BUTTON_POSITIVE);
		// Upload finishes when the server holds eight fixes for the new record 4.
		assertTrue(host.runUntil(() -> host.server.store.count("gpsRecords", g -> g.getLongValue("runRecordId") == 4) == 8, 10000));
		JSONObject up = host.server.store.get("runRecords", 4);
		assertEquals(1, up.getLongValue("userId"));
		assertEquals(1554, up.getDoubleValue("distance"), 1);
		assertEquals(36, up.getDoubleValue("speedHigher"), 0.01);
		// The last fix: 39.9 + 14 × 0.001 = 39.914.
		assertEquals(39.914, up.getDoubleValue("endLatitude"), 1e-6);
		assertTrue(host.runUntil(() -> "开始".equals(text(main, R.id.tv_start)), 1000));
		// Ending the drive resets the mileage shown.
		assertEquals("0.0km", text(main, R.id.tv_current_mileage));
		// The kept copy is marked uploaded (status 3) once the server accepts it.
		assertTrue(host.runUntil(() -> Car.keptDrives().get(0).getUpStatus() == 3, 10000));
	}

	@Test
	public void driveUnder1KmIsDiscarded() throws Exception {
		host.signIn(1);
		AppHost.GpsDevice gps = Car.gps();
		MainActivity main = Car.driveRoom(host);
		main.findViewById(R.id.tv_start).performClick();
		// Four fixes give three gaps, about 333 m, so ending shows the short-drive warning.
		Car.drive(host, gps, 39.9, 4, 10f);
		main.findViewById(R.id.tv_start).performClick();
		assertEquals("本次驾驶不足1km,距离太短,将不计入驾驶数据,是否结束本次驾驶?", Car.dialogText());
		Car.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> "开始".equals(text(main, R.id.tv_start)) && Car.keptDrives().isEmpty(), 10000));
		// A discarded drive is neither kept nor sent to the server.
		assertFalse(host.server.log().toString().contains("runRecord/create"));
	}

	@Test
	public void startNeedsGpsOnAndLocationAllowed() {
		host.signIn(1);
		AppHost.GpsDevice gps = Car.gps();
		// GPS is switched off first, then on again with the location permission denied, so each
		// check shows its own dialog.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = Car.driveRoom(host);
		main.findViewById(R.id.tv_start).performClick();
		assertEquals("请在设置中开启GPS", Car.dialogText());
		Car.press(DialogInterface.BUTTON_POSITIVE);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		main.findViewById(R.id.tv_start).performClick();
		assertTrue(Car.dialogText().startsWith("请在[设置]>[隐私]>[定位服务]中"));
		assertEquals("开始", text(main, R.id.tv_start));
		// Neither refusal starts a drive or keeps one.
		assertTrue(Car.keptDrives().isEmpty());
	}

	@Test
	public void unfinishedDriveIsResumed() throws Exception {
		host.signIn(1);
		AppHost.GpsDevice gps = Car.gps();
		// An unfinished 5 km drive that ended 600000 ms (ten minutes) ago.
		RunRecord last = Car.kept(1, 5000, false, 600000);
		MainActivity main = Car.driveRoom(host);
		main.findViewById(R.id.tv_start).performClick();
		assertEquals("上次驾驶未正常结束，是否要继续?", Car.dialogText());
		Car.press(DialogInterface.BUTTON_POSITIVE);
		host.run(100);
		Car.drive(host, gps, 39.9, 4, 10f);
		// 5 km plus three gaps of about 111 m gives about 5.33 km, shown as 5.3km.
		assertEquals("5.3km", text(main, R.id.tv_current_mileage));
		assertEquals(1, Car.keptDrives().size());
		// The resumed drive keeps the old record's id instead of adding a new one.
		assertEquals(last.get_id(), Car.keptDrives().get(0).get_id());
	}
}
