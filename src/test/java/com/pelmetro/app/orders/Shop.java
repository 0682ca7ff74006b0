package com.pelmetro.app.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.app.AppHost;

import org.robolectric.shadows.ShadowAlertDialog;

/** What a user reads, types and taps on the shop screens. */
final class Shop {
	private Shop() {
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static boolean shows(AppHost host, Activity a, String text) {
		return host.runUntil(() -> AppHost.texts(a).contains(text), 3000);
	}

	/** Taps a view of a list row. */
	static void tap(ListView list, int position, int id) {
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Answers the confirm dialog just shown with OK. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The last check code the SMS gateway sent to the phone. */
	static String smsCode(AppHost host, String phone) {
		String code = null;
		for (String line : host.server.log()) if (line.startsWith("SMS to " + phone + ": check code ")) code = line.substring(line.length() - 5);
		return code;
	}
}
