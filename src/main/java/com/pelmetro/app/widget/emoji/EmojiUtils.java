package com.pelmetro.app.widget.emoji;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

/**
 * The emoji offered by the chat box panel (Unicode characters, no images), and the spanner that
 * marks them in text.
 */
public class EmojiUtils {

	private static final int[] CODE_POINTS = {
			0x1F600, 0x1F602, 0x1F603, 0x1F604, 0x1F609, 0x1F60A, 0x1F60D, 0x1F618,
			0x1F61C, 0x1F60E, 0x1F914, 0x1F633, 0x1F62D, 0x1F621, 0x1F631, 0x1F634,
			0x1F44D, 0x1F44F, 0x1F64F, 0x1F4AA, 0x1F389, 0x2764, 0x1F339, 0x1F697};

	private static String[] emojis;

	/** The panel's emoji, in order. */
	public static synchronized String[] getEmojis() {
		if (emojis == null) {
			emojis = new String[CODE_POINTS.length];
			for (int i = 0; i < CODE_POINTS.length; i++) {
				emojis[i] = new String(Character.toChars(CODE_POINTS[i]));
			}
		}
		return emojis;
	}

	static boolean isEmoji(int codePoint) {
		for (int c : CODE_POINTS) {
			if (c == codePoint) {
				return true;
			}
		}
		return false;
	}

	public static class EmojiSpanner {

		private static final float EMOJI_SCALE = 1.2f;

		/**
		 * Copies the text with its spans (e.g. from Html.fromHtml) into a Spannable and enlarges
		 * the panel's emoji in it.
		 */
		public static Spannable toEmojiSpannable(Resources res, CharSequence text) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
			int i = 0;
			while (i < builder.length()) {
				int codePoint = Character.codePointAt(builder, i);
				int end = i + Character.charCount(codePoint);
				if (isEmoji(codePoint)) {
					builder.setSpan(new RelativeSizeSpan(EMOJI_SCALE), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				i = end;
			}
			return builder;
		}
	}
}
