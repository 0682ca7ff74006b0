/*
 * Draws a gauge in a square sized from radius and stripe mode, centred in the padded area. onDraw
 * paints, in order, the background disc, the colour ranges, the base arc, ticks with labels, the
 * header title and the needle with its hub, all with one shared Paint whose style, width and cap
 * each step sets before drawing. Setters store a value and redraw, and those that change the outer
 * size also request layout; setRealTimeValue can animate the needle.
 */
package com.pelmetro.app.component.gps;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Speedometer gauge: dial, coloured stripe, ticks with values, a header title and a needle for
 * the current value. Radii and widths are in dp, text sizes in sp; angles in canvas degrees.
 */
public class DashboardView extends View {

	/** Where the stripe lies: on the dial's arc, inside it or outside it. */
	public enum StripeMode {
		NORMAL, INNER, OUTER
	}

	private int radius = 100, pointerRadius = 70, circleRadius = 8, headerRadius = 50, stripeWidth = 16;
	/**
	 * Canvas angles start at the positive x axis and grow clockwise, so 150 starts lower left and
	 * 150 + 240 = 390 ends lower right, leaving the gap at the bottom.
	 */
	private int startAngle = 150, sweepAngle = 240;
	private int bigSliceCount = 10, sliceCountInOneBigSlice = 2;
	private int maxValue = 100;
	private float realTimeValue;
	private int measureTextSize = 12, headerTextSize = 14;
	private String headerTitle = "";
	private int arcColor = Color.BLACK, textColor = Color.DKGRAY, bgColor = Color.WHITE;
	private StripeMode stripeMode = StripeMode.NORMAL;
	private List<SpeedRange> ranges = new ArrayList<SpeedRange>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private ValueAnimator animator;

	public DashboardView(Context context) {
		super(context);
	}

	public DashboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private float sp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
	}

	public void setRadius(int radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	public void setPointerRadius(int pointerRadius) {
		this.pointerRadius = pointerRadius;
		invalidate();
	}

	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
		invalidate();
	}

	public void setHeaderRadius(int headerRadius) {
		this.headerRadius = headerRadius;
		invalidate();
	}

	public void setStripeWidth(int stripeWidth) {
		this.stripeWidth = stripeWidth;
		requestLayout();
		invalidate();
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
		invalidate();
	}

	public void setSweepAngle(int sweepAngle) {
		this.sweepAngle = sweepAngle;
		invalidate();
	}

	public void setBigSliceCount(int bigSliceCount) {
		// Kept at least 1 so the tick count bigSliceCount × sliceCountInOneBigSlice, which onDraw
		// divides by, is never zero.
		this.bigSliceCount = Math.max(1, bigSliceCount);
		invalidate();
	}

	public void setSliceCountInOneBigSlice(int count) {
		sliceCountInOneBigSlice = Math.max(1, count);
		invalidate();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setMeasureTextSize(int size) {
		measureTextSize = size;
		invalidate();
	}

	public void setHeaderTextSize(int size) {
		headerTextSize = size;
		invalidate();
	}

	public void setHeaderTitle(String title) {
		headerTitle = title == null ? "" : title;
		invalidate();
	}

	public void setArcColor(int color) {
		arcColor = color;
		invalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	public void setBgColor(int color) {
		bgColor = color;
		invalidate();
	}

	public void setStripeMode(StripeMode mode) {
		stripeMode = mode;
		requestLayout();
		invalidate();
	}

	public void setStripeHighlightColorAndRange(List<SpeedRange> ranges) {
		this.ranges = ranges == null ? new ArrayList<SpeedRange>() : ranges;
		invalidate();
	}

	public float getRealTimeValue() {
		return realTimeValue;
	}

	public void setRealTimeValue(float value) {
		setRealTimeValue(value, false);
	}

	/** Moves the needle to value (clamped to 0..maxValue), sweeping over 300 ms when animated. */
	public void setRealTimeValue(float value, boolean animated) {
		// Example: 120 with maxValue 100 becomes 100, and −5 becomes 0.
		float target = Math.max(0, Math.min(maxValue, value));
		if (animator != null) {
			// Cancelling first stops an older animation from writing realTimeValue after the new
			// target is set.
			animator.cancel();
		}
		if (!animated) {
			realTimeValue = target;
			invalidate();
			return;
		}
		// Starts from the current value, possibly mid-animation, so the needle does not jump.
		animator = ValueAnimator.ofFloat(realTimeValue, target);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				realTimeValue = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	private float outerRadius() {
		// Only OUTER puts the stripe beyond the dial radius, so only it enlarges the disc and the
		// measured size.
		return dp(radius) + (stripeMode == StripeMode.OUTER ? dp(stripeWidth) : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: radius 100 in NORMAL mode asks for 2 × 100 + 4 = 204 dp square plus padding,
		// and resolveSize then applies the parent's limits.
		int size = (int) (outerRadius() * 2 + dp(4));
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float r = dp(radius);
		float sw = dp(stripeWidth);

		// dial background
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(bgColor);
		canvas.drawCircle(cx, cy, outerRadius(), paint);

		// coloured stripe
		float stripeR = stripeMode == StripeMode.OUTER ? r + sw / 2 : stripeMode == StripeMode.INNER ? r - sw / 2 : r;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(sw);
		// The stroke is centred on stripeR, so OUTER covers r to r + stripeWidth, INNER covers r −
		// stripeWidth to r, and NORMAL straddles the arc.
		rect.set(cx - stripeR, cy - stripeR, cx + stripeR, cy + stripeR);
		for (SpeedRange range : ranges) {
			paint.setColor(range.getColor());
			// Each range's own start and sweep angles are used directly as canvas angles,
			// independent of startAngle and maxValue.
			canvas.drawArc(rect, range.getStartAngle(), range.getSweepAngle(), false, paint);
		}

		// arc
		paint.setColor(arcColor);
		paint.setStrokeWidth(dp(2));
		rect.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(rect, startAngle, sweepAngle, false, paint);

		// ticks and values
		int slices = bigSliceCount * sliceCountInOneBigSlice;
		// In INNER mode ticks start at the stripe's inner edge so they do not cross it.
		float tickStart = stripeMode == StripeMode.INNER ? r - sw : r;
		float bigTick = dp(10), smallTick = dp(5);
		paint.setTextSize(sp(measureTextSize));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i <= slices; i++) {
			// With the defaults there are 20 slices of 240 / 20 = 12 degrees, with a big tick on
			// every second one.
			double a = Math.toRadians(startAngle + (double) sweepAngle * i / slices);
			float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
			boolean big = i % sliceCountInOneBigSlice == 0;
			float len = big ? bigTick : smallTick;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(big ? dp(2) : dp(1));
			paint.setColor(arcColor);
			canvas.drawLine(cx + cos * tickStart, cy + sin * tickStart, cx + cos * (tickStart - len), cy + sin * (tickStart - len), paint);
			if (big) {
				// Labels sit one text height further in than the end of the big tick, toward the
				// centre.
				float tr = tickStart - bigTick - paint.getTextSize();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(textColor);
				// Integer arithmetic: maxValue 100, 20 slices and i = 2 give 10, so the 11 labels
				// read 0, 10, … 100.
				String label = String.valueOf(maxValue * i / slices);
				// Subtracting half of descent plus ascent centres the text vertically on the point
				// instead of using it as the baseline.
				canvas.drawText(label, cx + cos * tr, cy + sin * tr - (paint.descent() + paint.ascent()) / 2, paint);
			}
		}

		// header title above the centre
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(sp(headerTextSize));
		canvas.drawText(headerTitle, cx, cy - dp(headerRadius) / 2, paint);

		// needle
		double a = Math.toRadians(startAngle + sweepAngle * (maxValue == 0 ? 0 : realTimeValue / maxValue));
		paint.setColor(arcColor);
		paint.setStrokeWidth(dp(3));
		paint.setStrokeCap(Paint.Cap.ROUND);
		float pr = dp(pointerRadius);
		// Example: value 50 of 100 gives 150 + 240 × 0.5 = 270 degrees, straight up; maxValue 0
		// keeps the needle at startAngle instead of dividing by zero.
		canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * pr, cy + (float) Math.sin(a) * pr, paint);
		// Resetting the cap keeps the next frame's tick lines square-ended; the hub uses the fill
		// style set for the header, so it is a solid disc.
		paint.setStrokeCap(Paint.Cap.BUTT);
		canvas.drawCircle(cx, cy, dp(circleRadius), paint);
	}
}
