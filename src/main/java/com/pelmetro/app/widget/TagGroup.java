package com.pelmetro.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tags shown as chips, wrapped over lines. In append mode an input chip ends the group: typing a
 * tag and pressing done appends it, and tapping a tag twice (check, then confirm) deletes it.
 * Otherwise a tap reports the tag to the OnTagClickListener. Setting an OnTagChangeListener turns
 * append mode on; setIsAppendMode switches it.
 */
public class TagGroup extends ViewGroup {

	public interface OnTagChangeListener {
		void onTagAdded(TagGroup tagGroup, String tag);

		void onTagRemoved(TagGroup tagGroup, String tag);
	}

	public interface OnTagClickListener {
		void onTagClick(String tag);
	}

	private static final int GREEN = 0xFF2BB673;

	private final List<String> tags = new ArrayList<String>();
	private final float density;
	private final int spacing;
	private boolean appendMode;
	private int checkedIndex = -1;
	private EditText inputView;
	private OnTagChangeListener changeListener;
	private OnTagClickListener clickListener;

	public TagGroup(Context context) {
		this(context, null);
	}

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		spacing = dp(8);
	}

	public void setTags(List<String> list) {
		tags.clear();
		if (list != null) {
			for (String tag : list) {
				if (tag != null && tag.trim().length() > 0) {
					tags.add(tag);
				}
			}
		}
		rebuild();
	}

	public void setTags(String... array) {
		setTags(array == null ? null : Arrays.asList(array));
	}

	public String[] getTags() {
		return tags.toArray(new String[tags.size()]);
	}

	public void setIsAppendMode(boolean appendMode) {
		this.appendMode = appendMode;
		rebuild();
	}

	public void setOnTagChangeListener(OnTagChangeListener listener) {
		changeListener = listener;
		setIsAppendMode(listener != null);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		clickListener = listener;
	}

	private int dp(float value) {
		return (int) (value * density + 0.5f);
	}

	/** Recreates the chips; the input chip is kept so it keeps its focus and text. */
	private void rebuild() {
		checkedIndex = -1;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) != inputView) {
				removeViewAt(i);
			}
		}
		for (int i = 0; i < tags.size(); i++) {
			addView(createTag(i), i);
		}
		if (appendMode && inputView == null) {
			inputView = createInput();
			addView(inputView);
		} else if (!appendMode && inputView != null) {
			removeView(inputView);
			inputView = null;
		}
	}

	private TextView createTag(final int index) {
		TextView view = new TextView(getContext());
		view.setText(tags.get(index));
		view.setSingleLine();
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		view.setPadding(dp(10), dp(4), dp(10), dp(4));
		setChecked(view, false);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTagTapped(index, (TextView) v);
			}
		});
		return view;
	}

	private void setChecked(TextView view, boolean checked) {
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(14));
		bg.setStroke(dp(1), GREEN);
		bg.setColor(checked ? GREEN : Color.WHITE);
		view.setBackgroundDrawable(bg);
		view.setTextColor(checked ? Color.WHITE : GREEN);
	}

	private void onTagTapped(int index, TextView view) {
		if (!appendMode) {
			if (clickListener != null) {
				clickListener.onTagClick(tags.get(index));
			}
		} else if (checkedIndex == index) {
			String tag = tags.remove(index);
			rebuild();
			if (changeListener != null) {
				changeListener.onTagRemoved(this, tag);
			}
		} else {
			if (checkedIndex >= 0) {
				setChecked((TextView) getChildAt(checkedIndex), false);
			}
			checkedIndex = index;
			setChecked(view, true);
		}
	}

	private EditText createInput() {
		final EditText input = new EditText(getContext());
		input.setSingleLine();
		input.setHint("添加标签");
		input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		input.setMinWidth(dp(80));
		input.setPadding(dp(10), dp(4), dp(10), dp(4));
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(14));
		bg.setStroke(dp(1), Color.GRAY, dp(4), dp(3));
		input.setBackgroundDrawable(bg);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					appendInput();
					return true;
				}
				return false;
			}
		});
		return input;
	}

	private void appendInput() {
		String tag = inputView.getText().toString().trim();
		if (tag.length() == 0) {
			return;
		}
		inputView.setText("");
		tags.add(tag);
		addView(createTag(tags.size() - 1), tags.size() - 1);
		if (changeListener != null) {
			changeListener.onTagAdded(this, tag);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int avail = bounded ? MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() : Integer.MAX_VALUE;
		int childWidthSpec = bounded ? MeasureSpec.makeMeasureSpec(Math.max(0, avail), MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0, height = 0, lineWidth = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			if (lineWidth > 0 && lineWidth + spacing + cw > avail) {
				width = Math.max(width, lineWidth);
				height += lineHeight + spacing;
				lineWidth = cw;
				lineHeight = ch;
			} else {
				lineWidth += (lineWidth > 0 ? spacing : 0) + cw;
				lineHeight = Math.max(lineHeight, ch);
			}
		}
		width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + cw > right) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + spacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
