/*
 * Fresco SimpleDraweeView subclass with no behaviour of its own: each constructor forwards to the
 * matching superclass constructor, so it can be built in code or inflated from XML, and
 * WDAvatarView casts its avatar child to this type.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class WDImageView extends SimpleDraweeView {
	public WDImageView(Context context) {
		super(context);
	}

	public WDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WDImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WDImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public WDImageView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
	}
}
