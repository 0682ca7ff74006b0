/*
 * Builds a confirmation dialog entirely in code. CustomDialogBuilder collects the message and up
 * to two button labels with their listeners, and create() puts together a rounded white panel
 * holding the centered message, a divider and a row of equal-width buttons. A button appears only
 * when its label is non-null, and the negative one is added first, so it sits on the left.
 */
package com.pelmetro.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：一段提示文字，下方“取消”“确定”两个按钮。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class CustomDialogBuilder {
		private final Context context;
		private String message;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public CustomDialogBuilder(Context context) {
			this.context = context;
		}

		public CustomDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public CustomDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public CustomDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// A window feature must be requested before setContentView, so this step comes first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			float density = context.getResources().getDisplayMetrics().density;
			int pad = (int) (16 * density);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			// Keeps the panel at least 270 dp wide, even for a short message.
			root.setMinimumWidth((int) (270 * density));
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(6 * density);
			root.setBackground(bg);

			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setTextColor(Color.parseColor("#333333"));
			messageView.setTextSize(16);
			messageView.setGravity(Gravity.CENTER);
			messageView.setPadding(pad, pad * 3 / 2, pad, pad * 3 / 2);
			root.addView(messageView);

			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
			// The divider is one pixel high, not one dp.
			root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			root.addView(buttons);
			if (negativeText != null) {
				addButton(dialog, buttons, negativeText, Color.parseColor("#999999"), negativeListener,
						DialogInterface.BUTTON_NEGATIVE, pad);
			}
			if (positiveText != null) {
				addButton(dialog, buttons, positiveText, Color.parseColor("#2BB673"), positiveListener,
						DialogInterface.BUTTON_POSITIVE, pad);
			}
			dialog.setContentView(root);
			if (dialog.getWindow() != null) {
				// Clears the window's default background so only the rounded GradientDrawable
				// shows, with its corners visible.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout parent, String text, int color,
				final DialogInterface.OnClickListener listener, final int which, int pad) {
			TextView button = new TextView(context);
			button.setText(text);
			button.setTextColor(color);
			button.setTextSize(16);
			button.setGravity(Gravity.CENTER);
			button.setPadding(0, pad * 3 / 4, 0, pad * 3 / 4);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener set, the dialog stays open unless the listener dismisses it.
					// Without one, the click only dismisses. which tells the listener whether the
					// positive or the negative button was pressed.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			// Width 0 with weight 1 splits the row evenly: two buttons get half each, and a single
			// button takes the full width.
			parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
