package com.pelmetro.app.widget.SwipeLayout;

/**
 * Told each time the user's drag moves the row of a SwipeLayout.
 */
public interface SwipeListener {
	void onSwipe(SwipeLayout layout);
}
