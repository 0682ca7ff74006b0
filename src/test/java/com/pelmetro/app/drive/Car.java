package com.pelmetro.app.drive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.GpsRecord;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.ui.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The car's side of the drive room tests: the GPS device, drives kept on the phone, dialogs and lists. */
final class Car {
	private Car() {
	}

	/** The GPS device, switched on, and the app allowed to use it. */
	static AppHost.GpsDevice gps() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AppHost.GpsDevice gps = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return gps;
	}

	static GnssStatus satellites(int n) {
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int i = 1; i <= n; i++) b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30f, 45f, 90f, true, true, true, false, 0, false, 0);
		return b.build();
	}

	/** Drives north from (lat, 116.4) one fix a second, about 111 m apart. */
	static void drive(AppHost host, AppHost.GpsDevice gps, double lat, int fixes, float speed) {
		for (int i = 0; i < fixes; i++) {
			gps.fix(lat + i * 0.001, 116.4, speed);
			host.run(1000);
		}
	}

	/** The main screen on the drive room tab. */
	static MainActivity driveRoom(AppHost host) {
		MainActivity main = host.launch(MainActivity.class, new Intent());
		((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(2).performClick();
		host.run(100);
		return main;
	}

	/** A drive kept on the phone, with three fixes 1.1 km apart. */
	static RunRecord kept(long userId, double distance, boolean ended, long endedAgo) throws Exception {
		RunRecord r = new RunRecord();
		long now = System.currentTimeMillis();
		r.setUserId(userId);
		r.setDistance(distance);
		r.setStartTime(now - endedAgo - 3600000);
		r.setEndTime(now - endedAgo);
		r.setDuration(3600000);
		r.setSpeedAvg(distance / 1000);
		r.setStartLatitude(30);
		r.setStartLongitude(120);
		r.setEnd(ended);
		db().saveBindingId(r);
		for (int i = 0; i < 3; i++) {
			GpsRecord g = new GpsRecord();
			g.setRunRecordId(r.get_id());
			g.setLatitude(30 + i * 0.01);
			g.setLongitude(120);
			g.setTime(r.getStartTime() + i * 1000);
			db().save(g);
		}
		return r;
	}

	static DbUtils db() {
		return App.getInstance().getDbUtils();
	}

	static List<RunRecord> keptDrives() {
		try {
			return db().findAll(Selector.from(RunRecord.class));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String dialogText() {
		TextView t = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		return t.getText().toString();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog on top. */
	static void press(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		(d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
				: ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
	}

	/** Taps a channel of the share popup just opened. */
	static void shareTo(AppHost host, int channel) {
		host.run(100);
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(channel).performClick();
	}

	/** The texts shown in a view, in view order. */
	static List<String> texts(android.view.View v) {
		List<String> out = new java.util.ArrayList<>();
		if (v.getVisibility() != android.view.View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return out;
	}

	static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return cls.cast(f);
		}
		return null;
	}

	/** Taps row i (after the list's headers) of a fragment's list. */
	static void tapRow(Fragment f, int i) {
		ListView lv = f.getView().findViewById(android.R.id.list);
		int p = i + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
	}
}
