/*
 * Shows short messages through toasts built on the application context, keeping the latest one in
 * the shared static lastToast. show and showWithDuration create a new toast each time.
 * showAtBottom reuses the stored toast, changing its text and moving it to the bottom.
 */
package com.pelmetro.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static Toast lastToast;

    public static void show(Context mContext, String message) {
        lastToast = Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    public static void showWithDuration(Context mContext, String message, int duration) {
        lastToast = Toast.makeText(mContext.getApplicationContext(), message, duration);
        lastToast.show();
    }

    public static void showAtBottom(Context mContext, String message) {
        if (lastToast == null) {
            lastToast = Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            lastToast.setText(message);
        }
        lastToast.setGravity(Gravity.BOTTOM, 0, 0);
        lastToast.show();
    }

}
