/*
 * Shows a clear icon in the right compound-drawable slot while the field has focus and holds text,
 * and empties the field when a touch is released over that icon. Focus changes and every text
 * change re-evaluate the icon.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有文字且获得焦点时在右侧显示清除图标，点击图标清空内容。
 */
public class ClearEditText extends EditText implements TextWatcher {
	private Drawable clearIcon;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		int size = (int) (getTextSize() * 1.2f);
		// setCompoundDrawables draws a drawable at the bounds it already has, so the icon is sized
		// here to 1.2 times the text size.
		clearIcon.setBounds(0, 0, size, size);
		addTextChangedListener(this);
		updateIcon();
	}

	private void updateIcon() {
		Drawable[] d = getCompoundDrawables();
		boolean show = isFocused() && length() > 0;
		// The left, top and bottom drawables are passed back unchanged, so only the right slot
		// changes.
		setCompoundDrawables(d[0], d[1], show ? clearIcon : null, d[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking the right slot limits the hit test to times when the icon is showing. The hit
		// area runs from the icon's left edge to the view's right edge, and emptying the text
		// fires onTextChanged, which hides the icon again.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int iconLeft = getWidth() - getPaddingRight() - clearIcon.getBounds().width();
			if (event.getX() >= iconLeft && event.getX() <= getWidth()) {
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateIcon();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
