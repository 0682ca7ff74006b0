package com.pelmetro.app.widget.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.app.widget.emoji.listener.ChatBoxListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Input bar (emoji button, edit text, send button) with an emoji panel below it. The hosting
 * activity implements ChatBoxListener to receive the text on send.
 */
public class ChatBoxFragment extends Fragment implements View.OnClickListener {

	private static final String DELETE = "\u232B";

	private EditText editText;
	private TextView emojiButton;
	private TextView sendButton;
	private GridView emojiPanel;
	private ChatBoxListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ChatBoxListener) {
			listener = (ChatBoxListener) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFF5F5F5);

		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(dp(6), dp(6), dp(6), dp(6));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		emojiButton = new TextView(context);
		emojiButton.setText(EmojiUtils.getEmojis()[5]);
		emojiButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		emojiButton.setPadding(dp(4), 0, dp(8), 0);
		emojiButton.setOnClickListener(this);
		bar.addView(emojiButton);

		editText = new EditText(context);
		editText.setMaxLines(4);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					emojiPanel.setVisibility(View.GONE);
				}
				return false;
			}
		});
		bar.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		sendButton = new TextView(context);
		sendButton.setText("发送");
		sendButton.setTextColor(Color.WHITE);
		sendButton.setPadding(dp(14), dp(6), dp(14), dp(6));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFF2BB673);
		bg.setCornerRadius(dp(4));
		sendButton.setBackgroundDrawable(bg);
		sendButton.setOnClickListener(this);
		LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sendParams.leftMargin = dp(6);
		bar.addView(sendButton, sendParams);

		List<String> items = new ArrayList<String>(Arrays.asList(EmojiUtils.getEmojis()));
		items.add(DELETE);
		emojiPanel = new GridView(context);
		emojiPanel.setNumColumns(8);
		emojiPanel.setVisibility(View.GONE);
		emojiPanel.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setGravity(Gravity.CENTER);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				return view;
			}
		});
		emojiPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = (String) parent.getItemAtPosition(position);
				if (DELETE.equals(item)) {
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
				} else {
					int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
					int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
					editText.getText().replace(start, end, item);
				}
			}
		});
		root.addView(emojiPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(180)));
		return root;
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			if (listener != null) {
				listener.onSendClick(editText.getText());
			}
		} else if (v == emojiButton) {
			if (isPanelShown()) {
				showInput();
			} else {
				editText.requestFocus();
				setKeyboardShown(false);
				emojiPanel.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setKeyboardShown(boolean shown) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (shown) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public EditText getInputEditText() {
		return editText;
	}

	/** Focuses the edit text and opens the keyboard (the emoji panel closes). */
	public void showInput() {
		if (editText == null) {
			return;
		}
		emojiPanel.setVisibility(View.GONE);
		editText.requestFocus();
		setKeyboardShown(true);
	}

	/** Closes the keyboard and the emoji panel. */
	public void hideInput() {
		if (editText == null) {
			return;
		}
		emojiPanel.setVisibility(View.GONE);
		setKeyboardShown(false);
		editText.clearFocus();
	}

	public boolean isPanelShown() {
		return emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE;
	}

	public void clearInput() {
		if (editText != null) {
			editText.setText("");
		}
	}
}
