/*
 * A link span drawn in green without underline that, when tapped, opens its url in
 * WebViewActivity. replaceUrlSpans swaps each URLSpan in a Spannable for one of these, keeping the
 * same range and flags, then shows the text in the TextView.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.ui.common.WebViewActivity;

/**
 * 文字中的链接：绿色无下划线，点击在应用内的网页页面打开。
 */
public class MyURLSpan extends ClickableSpan {
	private final String url;

	public MyURLSpan(String url) {
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		Intent intent = new Intent(context, WebViewActivity.class);
		// The url is passed under the extra key intent_url.
		intent.putExtra("intent_url", url);
		context.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.parseColor("#2BB673"));
		ds.setUnderlineText(false);
	}

	/**
	 * 把text中的URLSpan换成MyURLSpan，重新设给textView，有链接时让链接可点击。
	 */
	public static void replaceUrlSpans(TextView textView, Spannable text) {
		// Spans are collected before replacing; MyURLSpan is not a URLSpan, so running this a
		// second time on the same text finds none.
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			text.removeSpan(span);
			text.setSpan(new MyURLSpan(span.getURL()), start, end, flags);
		}
		textView.setText(text);
		// Link taps need LinkMovementMethod; it is set only when links exist and it is not already
		// set.
		if (spans.length > 0 && !(textView.getMovementMethod() instanceof LinkMovementMethod)) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			// Focus is turned off after setting the method, since setting it can make the TextView
			// focusable.
			textView.setFocusable(false);
		}
	}
}
