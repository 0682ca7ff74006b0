/*
 * Adds zoom and pan to an ImageView through three matrices: baseMatrix fits the drawable centred
 * in the view, suppMatrix holds the user's scale and offset, and their product becomes the image
 * matrix. Pinch and double-tap scale suppMatrix and drags translate it; apply then pulls the image
 * back to the centre or to the view's edges. onTouch feeds both detectors and decides whether the
 * parent may intercept, and a size change refits through update.
 */
package com.pelmetro.app.widget.PhotoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Pinch, drag and double-tap zoom for an ImageView. The image is fitted to the view, then scaled
 * by the user between 1x and 3x. Call update() after the drawable changes.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface PhotoTapListener {
		/** x and y are the tap position as fractions of the shown photo's width and height. */
		void onPhotoTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	/**
	 * The user's zoom and pan on top of the fit; getScale reads its scale, so 1 means fitted.
	 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Reused by every getDisplayRect call, so callers must not keep it across calls.
	 */
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private PhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Limits the factor so the scale stays within 1 to 3: at scale 2.5, a factor of
				// 1.5 becomes 3/2.5 = 1.2.
				factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Pinch steps already move the image, so drags pause during a pinch.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				// dx and dy are the distance scrolled since the last event, opposite to the
				// finger's motion, so the image moves by their negation.
				suppMatrix.postTranslate(-dx, -dy);
				apply();
				// at a horizontal edge the drag goes back to the pager
				RectF rect = getDisplayRect();
				ViewParent parent = imageView.getParent();
				// dx < 0 means the finger moves right. The parent gets the drag when the image's
				// left edge is already at the view edge within 1px, or its right edge when the
				// finger moves left.
				if (parent != null && Math.abs(dx) > Math.abs(dy)
						&& ((dx < 0 && rect.left >= -1) || (dx > 0 && rect.right <= imageView.getWidth() + 1))) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Below 2x (with a small tolerance) it zooms to 2x; otherwise it returns to the
				// fit. Scale 1.5 gives factor 2/1.5 ≈ 1.33, and scale 2.5 gives 0.4.
				float factor = (scale < DOUBLE_TAP_SCALE - 0.01f ? DOUBLE_TAP_SCALE : 1f) / scale;
				suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null) {
					RectF rect = getDisplayRect();
					// A tap at x 500 over an image starting at 100 and 800 wide gives 0.5; an
					// empty image gives 0.
					float x = rect.width() > 0 ? (e.getX() - rect.left) / rect.width() : 0;
					float y = rect.height() > 0 ? (e.getY() - rect.top) / rect.height() : 0;
					photoTapListener.onPhotoTap(imageView, x, y);
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoTapListener listener) {
		photoTapListener = listener;
	}

	/** Fits the current drawable to the view again and resets the zoom. */
	public void update() {
		Drawable d = imageView.getDrawable();
		int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		// With no drawable, an unsized view or a non-positive intrinsic size, the base stays
		// identity. Otherwise a 2000×1000 image in a 1000×1000 area scales by 0.5 and is centred
		// vertically.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		// The user's zoom is dropped, so the image shows fitted at scale 1.
		suppMatrix.reset();
		apply();
	}

	public float getScale() {
		suppMatrix.getValues(values);
		// Reads only the X scale; every scale applied to suppMatrix is uniform.
		return values[Matrix.MSCALE_X];
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		// The base fit comes first, then the user's change, in view coordinates.
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			displayRect.setEmpty();
		} else {
			displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getDrawMatrix().mapRect(displayRect);
		}
		return displayRect;
	}

	/** Keeps the image centred when smaller than the view, and its edges inside otherwise. */
	private void apply() {
		RectF rect = getDisplayRect();
		int vw = imageView.getWidth(), vh = imageView.getHeight();
		float dx = 0, dy = 0;
		// If the image is narrower than the view it is centred: 800 wide in 1000 with left at 50
		// moves by 50 to sit at 100. If it is wider, any gap at the left or right edge is closed.
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		// With no drawable the rect is empty and the offset is left as it is.
		if (!rect.isEmpty()) {
			suppMatrix.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(getDrawMatrix());
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		ViewParent parent = v.getParent();
		// Evaluated only on ACTION_DOWN or while several pointers are down, so a single-finger
		// drag keeps the decision made at its start; the edge check in onScroll can later release
		// it.
		if (parent != null && (ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getPointerCount() > 1)) {
			// zoomed or pinching: keep the pager from taking the gesture
			parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f || ev.getPointerCount() > 1);
		}
		// The scale detector runs first so isInProgress is current when onScroll checks it.
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		// Always consumes the event, so this view receives the rest of the gesture.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a change in size refits; a pure move keeps the zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
