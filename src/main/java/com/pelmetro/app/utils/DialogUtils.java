/*
 * Builds AlertDialog builders for a list of choices and for confirm prompts. Each confirm variant
 * ends in showConfirmCancelDialog, which sets the message and both buttons; the titled variant
 * then adds a title.
 */
package com.pelmetro.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Each method returns the builder; the caller shows it (show() or create()).
 */
public class DialogUtils {

	public static AlertDialog.Builder showChoiceDialog(Context context, String title, String[] items,
			DialogInterface.OnClickListener listener) {
		// setItems passes the index of the tapped item to the listener as its which argument.
		return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener);
	}

	/**
	 * "确定" runs the listener; "取消" only closes the dialog.
	 */
	public static AlertDialog.Builder showConfirmDialog(Context context, String message,
			DialogInterface.OnClickListener okListener) {
		return showConfirmCancelDialog(context, message, okListener, null);
	}

	public static AlertDialog.Builder showTitledConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener) {
		return showConfirmDialog(context, message, okListener).setTitle(title);
	}

	public static AlertDialog.Builder showConfirmCancelDialog(Context context, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		// A null cancelListener still shows the 取消 button, and pressing it only dismisses the
		// dialog.
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", okListener)
				.setNegativeButton("取消", cancelListener);
	}
}
