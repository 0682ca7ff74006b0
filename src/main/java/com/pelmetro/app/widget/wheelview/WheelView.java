/*
 * Draws a wheel image and the adapter's icons as one unit turned by the current angle, and changes
 * that angle by how far a finger's bearing from the view centre moves. onTouchEvent stores the
 * bearing on ACTION_DOWN. On each ACTION_MOVE it adds the wrapped difference to angle, redraws and
 * reports to the listener. setAngle changes the angle without reporting it.
 */
package com.pelmetro.app.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelmetro.app.widget.wheelview.adapter.WheelAdapter;

/**
 * A wheel drawable, with the adapter's icons around its rim, turned by dragging around its centre.
 * The angle is in degrees, clockwise; the listener hears every change made by a drag.
 */
public class WheelView extends View {

	public interface OnWheelAngleChangeListener {
		void onAngleChanged(float angle);
	}

	private int wheelRadius;
	private Drawable wheelDrawable;
	private WheelAdapter adapter;
	private float angle;
	private double lastTouchAngle;
	private OnWheelAngleChangeListener angleListener;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWheelRadius(int radius) {
		wheelRadius = radius;
		requestLayout();
		invalidate();
	}

	public void setWheelDrawable(int resId) {
		wheelDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setOnWheelAngleChangeListener(OnWheelAngleChangeListener listener) {
		angleListener = listener;
	}

	public void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}

	public float getAngle() {
		return angle;
	}

	private int getRadius() {
		// A radius of zero or less means fit the view; for example, a 300x200 view gets 100.
		return wheelRadius > 0 ? wheelRadius : Math.min(getWidth(), getHeight()) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses wheelRadius directly, so with no radius set the wanted size is only the larger
		// padding pair and the parent's spec decides the size.
		int size = wheelRadius * 2 + Math.max(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int r = getRadius();
		int cx = getWidth() / 2, cy = getHeight() / 2;
		canvas.save();
		// Rotating the canvas once turns the wheel and every icon together; the restore at the end
		// undoes it.
		canvas.rotate(angle, cx, cy);
		if (wheelDrawable != null) {
			wheelDrawable.setBounds(cx - r, cy - r, cx + r, cy + r);
			wheelDrawable.draw(canvas);
		}
		int count = adapter == null ? 0 : adapter.getCount();
		// Each icon is a square with side r/4 whose centre sits r/4 inside the rim; for example,
		// r=200 gives half=25 and icon centres 150 from the centre.
		int half = r / 8;
		for (int i = 0; i < count; i++) {
			Drawable icon = adapter.getDrawable(i);
			if (icon == null) {
				continue;
			}
			// Subtracting 90 puts icon 0 straight up, because canvas y grows downward; with 4
			// icons they sit at -90, 0, 90 and 180 degrees: top, right, bottom, left.
			double a = Math.toRadians(360.0 * i / count - 90);
			int x = cx + (int) (Math.cos(a) * (r - half * 2));
			int y = cy + (int) (Math.sin(a) * (r - half * 2));
			icon.setBounds(x - half, y - half, x + half, y + half);
			icon.draw(canvas);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This is the touch's bearing from the view centre in degrees, from -180 to 180, growing
		// clockwise because screen y points down.
		double touchAngle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchAngle = touchAngle;
			// Keeps parents such as scroll containers from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Crossing the ±180 seam makes the raw difference jump; for example, going from 170 to
			// -170 gives -340, which is wrapped to +20.
			double delta = touchAngle - lastTouchAngle;
			if (delta > 180) {
				delta -= 360;
			} else if (delta < -180) {
				delta += 360;
			}
			lastTouchAngle = touchAngle;
			angle += delta;
			invalidate();
			if (angleListener != null) {
				angleListener.onAngleChanged(angle);
			}
			return true;
		// Other actions are consumed too, so the rest of the gesture stays with this view.
		default:
			return true;
		}
	}
}
