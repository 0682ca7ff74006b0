/*
 * A white overlay that shows either a spinner with a loading line or a message, chosen by
 * setErrorType; any other type hides it. errorState keeps the current type, decides whether clicks
 * reach the listener, and decides whether a new no-data text appears at once.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面状态遮罩。状态：0 初始（隐藏），1 网络错误，2 加载中，3 无数据，4 隐藏，6 无数据（自定义提示，如定位失败）。
 * 处于1、3、6时点击会回调setOnLayoutClickListener设置的监听，用于重新加载。
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {
	private static final int NETWORK_ERROR = 1;
	private static final int NETWORK_LOADING = 2;
	private static final int NODATA = 3;
	private static final int HIDE_LAYOUT = 4;
	private static final int NODATA_CUSTOM = 6;

	private final ProgressBar progressBar;
	private final TextView messageView;
	/**
	 * Starts at 0, which setErrorType handles like HIDE_LAYOUT.
	 */
	private int errorState;
	private String noDataContent = "";
	private View.OnClickListener layoutClickListener;

	public EmptyLayout(Context context) {
		this(context, null);
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		messageView = new TextView(context);
		messageView.setTextColor(Color.parseColor("#999999"));
		messageView.setTextSize(14);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, pad / 2, 0, 0);
		addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
		// Hidden until setErrorType picks a state that shows it.
		setVisibility(GONE);
	}

	public void setErrorType(int type) {
		errorState = type;
		switch (type) {
			case NETWORK_ERROR:
				show(false, "网络不给力，点击重新加载");
				break;
			case NETWORK_LOADING:
				show(true, "加载中...");
				break;
			case NODATA:
			// Both no-data states show the same text: the custom content when it is set, otherwise
			// the default prompt.
			case NODATA_CUSTOM:
				show(false, noDataText());
				break;
			case HIDE_LAYOUT:
			default:
				setVisibility(GONE);
				break;
		}
	}

	private void show(boolean loading, String message) {
		// The spinner shows only while loading, and the message shows in every visible state.
		progressBar.setVisibility(loading ? VISIBLE : GONE);
		messageView.setText(message);
		setVisibility(VISIBLE);
	}

	public int getErrorState() {
		return errorState;
	}

	public boolean isLoading() {
		return errorState == NETWORK_LOADING;
	}

	/**
	 * 无数据状态显示的提示
	 */
	public void setNoDataContent(String content) {
		// null is stored as an empty string, which noDataText treats as unset. If a no-data state
		// is showing, the text changes at once; otherwise it is used the next time a no-data state
		// is set.
		noDataContent = content == null ? "" : content;
		if (errorState == NODATA || errorState == NODATA_CUSTOM) {
			messageView.setText(noDataText());
		}
	}

	private String noDataText() {
		return noDataContent.length() > 0 ? noDataContent : "暂无数据，点击重新加载";
	}

	/**
	 * 替换当前显示的提示文字（下次切换状态时恢复该状态的提示）
	 */
	public void setErrorMessage(String message) {
		messageView.setText(message);
	}

	public void setOnLayoutClickListener(View.OnClickListener listener) {
		layoutClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicks in the loading, hidden or initial state are ignored, so a reload can only start
		// from an error or no-data screen.
		if (layoutClickListener != null
				&& (errorState == NETWORK_ERROR || errorState == NODATA || errorState == NODATA_CUSTOM)) {
			layoutClickListener.onClick(v);
		}
	}
}
