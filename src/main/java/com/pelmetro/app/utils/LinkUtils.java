/*
 * Makes the links in an already parsed HTML text tappable. setHtmlLinks copies the text, lays a
 * span from createLinkSpan over the range of each URL span, sets the result on the TextView and
 * turns on link movement. A tap opens the link's address with a view intent that carries the app's
 * package name.
 */
package com.pelmetro.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class LinkUtils {
	private static ClickableSpan createLinkSpan(final String url) {
		return new ClickableSpan() {
			@Override
			public void onClick(View view) {
				final Uri uri = Uri.parse(url);
				final Context context = view.getContext();
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
				context.startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Links draw in plain blue, without the default underline.
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(false);
			}
		};
	}

	public static TextView setHtmlLinks(final TextView view, final Spanned currentText) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(currentText);
		URLSpan[] spans = spannable.getSpans(0, spannable.length(),
				URLSpan.class);
		for (URLSpan span : spans) {
			// The original URL span stays in place, and the new span covers exactly the same start
			// and end.
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);

			ClickableSpan clickable = createLinkSpan(span.getURL());
			spannable.setSpan(clickable, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(spannable);
		// Taps reach clickable spans only when a link movement method is set.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		return view;
	}
}
