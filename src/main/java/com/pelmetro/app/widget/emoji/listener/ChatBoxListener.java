package com.pelmetro.app.widget.emoji.listener;

import android.text.Editable;

/**
 * Implemented by the activity holding a ChatBoxFragment: told when the send button is pressed.
 */
public interface ChatBoxListener {
	void onSendClick(Editable text);
}
