/*
 * Image span that draws its drawable bottom-aligned, baseline-aligned or centred on the text, and
 * rewrites the font metrics in getSize so the line height is spread around the image.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
	/**
	 * Value 2 selects centring, beside ImageSpan's ALIGN_BOTTOM (0) and ALIGN_BASELINE (1).
	 */
	private int centerAlignment = 2;

	public VerticalImageSpan(Context context, int resourceId, int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
			int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= fm.descent;
        } else if (mVerticalAlignment == centerAlignment) {
            // Centres the image on the text midpoint: with y 50, ascent -40, descent 10 and a
            // drawable bottom of 20, the midpoint is 35 and transY is 25, so the image spans 25 to
            // 45.
            transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // A quarter font height either side of the image's half height: a drawable of 30 and a
            // font of 40 give top 5 and bottom 25, so ascent becomes -25 and descent 5.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
		return rect.right;
	}
}
