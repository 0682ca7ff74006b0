/*
 * Finds a child view by id through a SparseArray cache stored in the parent's tag, so repeat
 * lookups skip findViewById; the parent's tag must hold nothing else.
 */
package com.pelmetro.app.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewUtils {
	public static <T extends View> T findViewCached(View parent, int id) {
		SparseArray<View> viewCache = (SparseArray<View>) parent.getTag();
		if (viewCache == null) {
			viewCache = new SparseArray<View>();
			parent.setTag(viewCache);
		}
		View view = viewCache.get(id);
		if (view == null) {
			view = parent.findViewById(id);
			viewCache.put(id, view);
		}
		return (T) view;
	}
}
