/*
 * Draws the source bitmap through a shader into a rounded rectangle of the same size. It reuses a
 * pool bitmap when one is available.
 */
package com.pelmetro.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the corners of the image; the radius is in dp.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

	private final int radiusDp;
	/**
	 * In pixels, radiusDp times density: 4 dp at density 3 gives 12 px.
	 */
	private final float radius;

	public RoundedCornersTransformation(Context context, int radiusDp) {
		super(context);
		this.radiusDp = radiusDp;
		this.radius = radiusDp * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int width = toTransform.getWidth();
		int height = toTransform.getHeight();
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rectangle matches the bitmap exactly, so the shader maps it one to one and CLAMP
		// never applies.
		paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		// Glide keys its cache by this id, so it includes the radius, and each radius gets its own
		// cached result.
		return "RoundedCornersTransformation(radius=" + radiusDp + ")";
	}
}
