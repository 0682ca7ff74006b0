package com.pelmetro.app.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Notice;
import com.pelmetro.app.entity.TravelsItineray;
import com.pelmetro.app.service.UpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MiscUtils {

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A value of the application's meta-data in the manifest; "" when absent.
	 */
	public static String getMetaDataString(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Row of 1 to 5 stars for a club's star level; levels above 5 show 5, and 0 or less gives 0
	 * (no image).
	 */
	public static int getStarIcon(int starLevel) {
		switch (Math.min(starLevel, 5)) {
		case 1:
			return R.drawable.ic_star_level_1;
		case 2:
			return R.drawable.ic_star_level_2;
		case 3:
			return R.drawable.ic_star_level_3;
		case 4:
			return R.drawable.ic_star_level_4;
		case 5:
			return R.drawable.ic_star_level_5;
		default:
			return 0;
		}
	}

	/**
	 * Hides the soft keyboard of the activity; view may be null (the focused view is used).
	 */
	public static void hideKeyboard(Activity activity, View view) {
		View target = view != null ? view : activity.getCurrentFocus();
		if (target == null) {
			target = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
	}

	public static void hideKeyboardForApp(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * The itinerary in time order with a title row ("Day1 2017-05-01") before the first point of
	 * each day. Points whose time cannot be read stay under the day before them.
	 */
	public static List<TravelsItineray> insertDayTitles(List<TravelsItineray> itineraries) {
		List<TravelsItineray> result = new ArrayList<TravelsItineray>();
		if (itineraries == null) {
			return result;
		}
		Date firstDay = null;
		Date lastDay = null;
		for (TravelsItineray item : itineraries) {
			Date day = DateUtils.parseDate(item.getLocationTime());
			if (result.isEmpty() || (day != null && (lastDay == null || !DateUtils.isSameDay(day, lastDay)))) {
				if (firstDay == null) {
					firstDay = day;
				}
				int dayNumber = firstDay == null || day == null ? 1 : DateUtils.daysBetween(firstDay, day) + 1;
				TravelsItineray title = new TravelsItineray();
				title.setTitle("Day" + dayNumber + " " + DateUtils.firstWord(item.getLocationTime()));
				title.setIconId(R.mipmap.ic_record_start);
				result.add(title);
				lastDay = day;
			}
			item.setIconId(R.mipmap.ic_location_feed);
			result.add(item);
		}
		return result;
	}

	public static void installApk(Context context, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Same broadcast as NoticeService sends: action "intent_action_notice", extra "notice_bean".
	 */
	public static void sendNoticeBroadcast(Context context, Notice notice) {
		Intent intent = new Intent("intent_action_notice");
		intent.setPackage(context.getPackageName());
		intent.putExtra("notice_bean", notice);
		context.sendBroadcast(intent);
	}

	/**
	 * Makes a ListView inside a ScrollView as tall as all its rows, so it does not scroll by itself.
	 */
	public static void setListViewHeightByChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(lp);
	}

	/**
	 * A spinner with the message in the middle of the anchor's window; the caller dismisses it.
	 */
	public static PopupWindow showLoadingPopup(Context context, String message, final View anchor) {
		int padding = dpToPx(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(dpToPx(context, 8));
		layout.setBackgroundDrawable(background);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		text.setPadding(0, padding / 2, 0, 0);
		layout.addView(text);

		final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		if (anchor.getWindowToken() != null) {
			popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		} else {
			anchor.post(new Runnable() {
				@Override
				public void run() {
					if (anchor.getWindowToken() != null) {
						popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
					}
				}
			});
		}
		return popup;
	}

	/**
	 * Starts an activity from any context (a new task when the context is not an activity).
	 */
	public static void startIntent(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Passes the screen to open afterwards in the extra "intent_redirect" (read by LoginActivity).
	 */
	public static void startIntentWithRedirect(Context context, Intent intent, String redirect) {
		intent.putExtra("intent_redirect", redirect);
		startIntent(context, intent);
	}

	/**
	 * Binds UpdateService from the application context (so the download outlives the calling
	 * screen) and starts the download of url; versionName goes into the notification title.
	 */
	public static void startUpdateService(Context context, String url, String versionName) {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("intent_url", url);
		intent.putExtra("intent_title", versionName);
		context.getApplicationContext().bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				((UpdateService.DownloadBinder) service).start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}
}
