/*
 * Tests the drive history screen reached from the drive room's history tile; signed out, the tile
 * opens login instead. kept() waits for the uploaded totals, switches to the second page of drives
 * kept on the phone, presses the tool button to bring up selection controls, and returns that
 * page's fragment. The tests seed drives with Car.kept, select rows with Car.tapRow, then upload
 * or delete and check the server store, the local database and the toasts.
 */
package com.pelmetro.app.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.GpsRecord;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.car.DriveHistoryActivity;
import com.pelmetro.app.ui.car.DriveHistoryLocalFragment;
import com.pelmetro.app.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DriveHistoryTest {
	/**
	 * A fresh host per test; it is stopped after each one.
	 */
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/** The history screen from the drive room, on its page of drives kept on the phone. */
	private DriveHistoryLocalFragment kept(DriveHistoryActivity[] screen) {
		MainActivity main = Car.driveRoom(host);
		main.findViewById(R.id.fl_history).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof DriveHistoryActivity, 1000));
		DriveHistoryActivity h = screen[0] = (DriveHistoryActivity) host.top();
		// The totals come from the server's uploaded drives; waiting for them ensures the screen
		// has loaded before the page switch.
		assertTrue(host.runUntil(() -> AppHost.texts(h).containsAll(Arrays.asList("85.3km", "01:30:00", "56.0km/h", "32.0km")), 10000));
		((ViewPager) h.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Pressing the tool button brings up the cancel, select-all, delete and upload controls.
		h.findViewById(R.id.tv_tool).performClick();
		return Car.fragment(h, DriveHistoryLocalFragment.class);
	}

	@Test
	public void uploadedDrivesListedAndCheckedKeptDriveUploaded() throws Exception {
		host.signIn(1);
		// Two finished drives: 2.5 km, then a of 3.0 km.
		Car.kept(1, 2500, true, 0);
		RunRecord a = Car.kept(1, 3000, true, 0);
		DriveHistoryActivity[] h = new DriveHistoryActivity[1];
		DriveHistoryLocalFragment local = kept(h);
		assertTrue(host.runUntil(() -> AppHost.texts(h[0]).containsAll(Arrays.asList("取消", "3.0km", "2.5km", "全选", "删除", "上传")), 10000));
		// Row 0 is a, as the later checks that 3.0 km leaves the list and 2.5 km stays show.
		Car.tapRow(local, 0);
		h[0].findViewById(R.id.tv_btn_upload).performClick();
		// The server numbers the upload 4 and stores the three fixes Car.kept wrote for the drive.
		assertTrue(host.runUntil(() -> host.server.store.count("gpsRecords", g -> g.getLongValue("runRecordId") == 4) == 3, 10000));
		JSONObject up = host.server.store.get("runRecords", 4);
		assertEquals(1, up.getLongValue("userId"));
		assertEquals(3000, up.getDoubleValue("distance"), 0.1);
		assertEquals(a.getStartTime(), up.getLongValue("startTime"));
		assertTrue(host.runUntil(() -> "一条记录上传成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(AppHost.texts(h[0]).contains("3.0km"));
		assertTrue(AppHost.texts(h[0]).contains("2.5km"));
		// Status 3 marks the local drive as uploaded, which also drops it from the page.
		assertEquals(3, Car.db().findById(RunRecord.class, a.get_id()).getUpStatus());
		// Four records in all: the three the server already held plus this upload.
		assertEquals(4, host.server.store.count("runRecords", x -> true));
	}

	@Test
	public void shortDriveNotUploadedAndDeleteNeedsAChoice() throws Exception {
		host.signIn(1);
		// 800 m and not ended, below the 1 km upload threshold.
		RunRecord shortOne = Car.kept(1, 800, false, 0);
		DriveHistoryActivity[] h = new DriveHistoryActivity[1];
		DriveHistoryLocalFragment local = kept(h);
		assertTrue(host.runUntil(() -> AppHost.texts(h[0]).contains("0.8km"), 10000));
		h[0].findViewById(R.id.tv_btn_delete).performClick();
		// Delete with nothing selected only shows a toast.
		assertEquals("请选中要删除的记录", ShadowToast.getTextOfLatestToast());

		Car.tapRow(local, 0);
		h[0].findViewById(R.id.tv_btn_upload).performClick();
		assertEquals("距离小于1公里的记录将不被上传！", ShadowToast.getTextOfLatestToast());
		host.run(500);
		// After 500 of running, no create request may appear in the server log.
		assertFalse(host.server.log().toString().contains("runRecord/create"));

		h[0].findViewById(R.id.tv_btn_delete).performClick();
		assertEquals("确定要删除所选记录吗?", Car.dialogText());
		Car.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.runUntil(() -> "记录删除成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(Car.keptDrives().isEmpty());
		// Deleting removes the drive's GPS fixes as well as the drive.
		assertTrue(Car.db().findAll(Selector.from(GpsRecord.class).where("runRecordId", "=", shortOne.get_id())).isEmpty());
		// After the delete the tool button shows its edit label again.
		assertEquals("编辑", ((android.widget.TextView) h[0].findViewById(R.id.tv_tool)).getText().toString());
	}

	@Test
	public void historyAsksForLogin() {
		// No sign-in here, so the history tile leads to login.
		MainActivity main = Car.driveRoom(host);
		main.findViewById(R.id.fl_history).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 1000));
	}
}
