package com.pelmetro.app.utils;

import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.app.core.App;

/**
 * Sizes of list cells from the screen width. marginDp is the sum of all horizontal margins and
 * gaps of a row, in dp; the rest of the width is shared by the columns.
 */
public class LayoutUtils {

	/**
	 * E.g. on a 1080 px wide screen at density 3, calcItemWidth(44, 5) gives (1080 - 132) / 5 = 189.
	 */
	public static int calcItemWidth(int marginDp, int columns) {
		int screenWidth = App.getContext().getResources().getDisplayMetrics().widthPixels;
		return (screenWidth - MiscUtils.dpToPx(App.getContext(), marginDp)) / columns;
	}

	/**
	 * The cell width times ratio (height per unit width).
	 */
	public static int calcItemHeight(int marginDp, int columns, double ratio) {
		return scaleValue(calcItemWidth(marginDp, columns), ratio);
	}

	public static int scaleValue(int value, double ratio) {
		return (int) (value * ratio);
	}

	public static void setLayoutSize(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		} else {
			lp.width = width;
			lp.height = height;
		}
		view.setLayoutParams(lp);
	}

	/**
	 * Gives the view the cell width and ratio times that height; returns the view for inline use.
	 */
	public static <T extends View> T setAspectRatioLayout(T view, int marginDp, int columns, double ratio) {
		int width = calcItemWidth(marginDp, columns);
		setLayoutSize(view, width, scaleValue(width, ratio));
		return view;
	}

	/**
	 * Full-row width, height from the "s_<w>-<h>p_" size in the image url (see
	 * StringUtils.parseSizeRate); square when the url has no size.
	 */
	public static void setSizeFromRatio(View view, String url, int marginDp) {
		double rate = StringUtils.parseSizeRate(url).get("rate");
		int width = calcItemWidth(marginDp, 1);
		setLayoutSize(view, width, rate > 0 ? scaleValue(width, rate) : width);
	}
}
