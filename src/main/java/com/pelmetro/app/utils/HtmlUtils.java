package com.pelmetro.app.utils;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

	/**
	 * Line breaks of plain text are kept as &lt;br&gt;. Null gives an empty text. Emoji and links are
	 * added on the result by EmojiSpanner and MyURLSpan.
	 */
	public static Spanned fromHtml(String html) {
		if (html == null) {
			html = "";
		}
		return Html.fromHtml(html.replace("\r\n", "\n").replace("\n", "<br/>"));
	}
}
