/*
 * Keeps exactly one RadioButton checked among this layout's descendants, at any depth present when
 * a child is added. Each button gets childListener. A check from the user goes to setCheckedId,
 * which unchecks the previous button by id, records the new id and may notify the listener.
 * protectFromCheckedChange stops the group's own setChecked calls from re-entering that path.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：管理其中任意层级的RadioButton，同一时刻只有一个被选中。
 */
public class MyRadioGroup extends LinearLayout {
	/**
	 * Id of the checked button, or NO_ID when none is checked.
	 */
	private int checkedId = View.NO_ID;
	private boolean protectFromCheckedChange;
	private OnCheckedChangeListener onCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored; each check ends in setCheckedId, which unchecks the old button
			// itself.
			if (protectFromCheckedChange || !isChecked) {
				return;
			}
			setCheckedId(buttonView.getId(), true);
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Nested views are scanned only at the moment a child is added here, so RadioButtons added
		// later inside a nested group are not hooked.
		attach(child);
	}

	private void attach(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				// Every button needs an id because checking and unchecking find buttons by id.
				button.setId(View.generateViewId());
			}
			if (button.isChecked()) {
				// A button already checked when added becomes the group's choice without
				// notifying, and any earlier choice is unchecked.
				setCheckedId(button.getId(), false);
			}
			// This replaces any checked-change listener set on the button before.
			button.setOnCheckedChangeListener(childListener);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attach(group.getChildAt(i));
			}
		}
	}

	/**
	 * 选中id对应的按钮，不通知监听；id不在组内时清除选中
	 */
	public void setCheckWithoutNotif(int id) {
		setCheckedId(id, false);
	}

	private void setCheckedId(int id, boolean notify) {
		if (id != checkedId) {
			// Set while toggling buttons so their callbacks return early instead of calling back
			// into this method.
			protectFromCheckedChange = true;
			if (checkedId != View.NO_ID) {
				setButtonChecked(checkedId, false);
			}
			if (id != View.NO_ID) {
				setButtonChecked(id, true);
			}
			protectFromCheckedChange = false;
			checkedId = id;
		}
		// Notification comes after the toggling, so the listener sees the buttons already updated.
		if (notify && onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	private void setButtonChecked(int id, boolean checked) {
		// findViewById searches all descendants; an unknown id leaves every button untouched.
		View view = findViewById(id);
		if (view instanceof RadioButton) {
			((RadioButton) view).setChecked(checked);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}
}
