package com.pelmetro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index bar. Touching or sliding over it reports the letter under the finger.
 */
public class SideBar extends View {

	public interface OnLetterTouchListener {
		void onLetterChanged(String letter, int position);

		void onLetterReleased();
	}

	private String[] letters = new String[0];
	private int touchedIndex = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float maxTextSize;
	private OnLetterTouchListener listener;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setShowString(String[] letters) {
		this.letters = letters == null ? new String[0] : letters;
		invalidate();
	}

	public void setOnLetterTouchListener(OnLetterTouchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (letters.length == 0) {
			return;
		}
		if (touchedIndex >= 0) {
			canvas.drawColor(0x22000000);
		}
		float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < letters.length; i++) {
			// long labels are shrunk to the bar's width
			float size = Math.min(maxTextSize, cell * 0.8f);
			paint.setTextSize(size);
			float w = paint.measureText(letters[i]);
			if (w > getWidth() - 2) {
				paint.setTextSize(size * (getWidth() - 2) / w);
			}
			paint.setColor(i == touchedIndex ? 0xFF2BB673 : Color.GRAY);
			paint.setFakeBoldText(i == touchedIndex);
			float y = getPaddingTop() + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.length == 0) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touchedIndex = -1;
			invalidate();
			if (listener != null) {
				listener.onLetterReleased();
			}
			return true;
		}
		float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.length;
		int index = (int) ((event.getY() - getPaddingTop()) / cell);
		index = Math.max(0, Math.min(letters.length - 1, index));
		if (index != touchedIndex) {
			touchedIndex = index;
			invalidate();
			if (listener != null) {
				listener.onLetterChanged(letters[index], index);
			}
		}
		return true;
	}
}
