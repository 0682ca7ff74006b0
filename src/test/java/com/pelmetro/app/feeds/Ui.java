package com.pelmetro.app.feeds;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.app.AppHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** Finding what a user sees and taps on the feed screens. */
final class Ui {
	private Ui() {
	}

	static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return cls.cast(f);
		}
		return null;
	}

	/** The row view of a RecyclerView position (scrolled to, laid out). */
	static View row(RecyclerView rv, int position) {
		rv.scrollToPosition(position);
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 4000);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Taps a channel of the share popup just opened; the share stand-in answers on the main thread. */
	static void shareTo(AppHost host, int channel) {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(channel).performClick();
		host.run(100);
	}

	/** Types a comment into the page's chat box and sends it. */
	static void send(Activity page, String text) {
		all(page.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		text(page.getWindow().getDecorView(), "发送").performClick();
	}

	/** A view of the popup menu just shown. */
	static View menu(int id) {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(id);
	}

	/** The first view showing this text, or null. */
	static TextView text(View root, String text) {
		for (TextView t : all(root, TextView.class)) if (t.getText().toString().contains(text)) return t;
		return null;
	}

	static <T extends View> List<T> all(View v, Class<T> cls) {
		List<T> out = new ArrayList<>();
		if (cls.isInstance(v)) out.add(cls.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), cls));
		return out;
	}
}
