/*
 * Builds and shows an AlertDialog around a DatePicker with a title line above it, all inside the
 * constructor. Subclasses supply the callbacks. updateTitle runs once at the start and again on
 * each date change, onConfirm receives the chosen date as strings, and onCancel runs for the
 * negative button or when the dialog is cancelled.
 */
package com.pelmetro.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框：创建即显示，初值为空时取今天。年、月、日以字符串回传，月和日补足两位。
 */
public abstract class DateSelectDialog {
	private final DatePicker picker;
	private final TextView titleText;

	public DateSelectDialog(Context context, String year, String month, String day) {
		Calendar today = Calendar.getInstance();
		// Each field falls back to today on its own, so passing only a year keeps today's month
		// and day.
		int y = parse(year, today.get(Calendar.YEAR));
		int m = parse(month, today.get(Calendar.MONTH) + 1);
		int d = parse(day, today.get(Calendar.DAY_OF_MONTH));

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		titleText = new TextView(context);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(16);
		titleText.setPadding(pad, pad, pad, pad);
		root.addView(titleText);
		picker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
		picker.setCalendarViewShown(false);
		root.addView(picker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) picker.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		// The picker counts months from 0 while the strings count from 1, hence m - 1; month()
		// adds the 1 back. Example: month 3 is set as 2 in the picker and reported back as 03.
		picker.init(y, m - 1, d, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				refreshTitle();
			}
		});
		refreshTitle();

		AlertDialog dialog = new AlertDialog.Builder(context).setView(root)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus lets a value still being edited in a spinner field be
						// applied before the date is read.
						picker.clearFocus();
						onConfirm(year(), month(), day());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCancel();
					}
				}).create();
		// Back press or a touch outside cancels without pressing a button; this sends that case to
		// the same onCancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DateSelectDialog.this.onCancel();
			}
		});
		dialog.show();
	}

	private void refreshTitle() {
		updateTitle(year(), month(), day(), titleText);
	}

	private String year() {
		return String.valueOf(picker.getYear());
	}

	private String month() {
		// Locale.US keeps ASCII digits whatever the device locale, and %02d pads 1 to 01.
		return String.format(Locale.US, "%02d", picker.getMonth() + 1);
	}

	private String day() {
		return String.format(Locale.US, "%02d", picker.getDayOfMonth());
	}

	private static int parse(String value, int fallback) {
		try {
			// A null value throws NullPointerException and a non-number throws
			// NumberFormatException; both are caught and give the fallback. trim allows
			// surrounding spaces.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	public abstract void onConfirm(String year, String month, String day);

	public abstract void onCancel();

	public abstract void updateTitle(String year, String month, String day, TextView titleText);
}
