/*
 * Requests transient audio focus on the music stream, or abandons it, with no listener, and
 * reports whether the platform returned the granted code.
 */
package com.pelmetro.app.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;

public class AudioFocusUtils {
	@TargetApi(8)
	public static boolean setAudioFocus(Context c, boolean requestFocus) {
		// 获取AudioManager
		AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);

		// 请求或放弃音频焦点
		int focus = -1;
		if (requestFocus) {
			focus = audioManager.requestAudioFocus(null, 
					AudioManager.STREAM_MUSIC, 
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		} else {
			focus = audioManager.abandonAudioFocus(null);
		}

		// Abandoning also counts as success only when the call returns the granted code.
		return (focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}
}
