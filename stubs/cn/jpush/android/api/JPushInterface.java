// Stand-in for the JPush push service: no push server here; local notifications are real, and deliverMessage() lets a run or test push a custom message.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.data.JPushLocalNotification;


public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static final String CHANNEL_ID = "jpush_local";

	/**
	 * Does nothing here, so no push service starts or registers; in the JPush SDK, init starts
	 * that service.
	 */
	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void clearNotificationById(Context context, int notificationId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}

	/**
	 * Shows the notification at once. JPush posts a local notification at the broadcast time set
	 * on it, which this notification class cannot hold.
	 */
	public static void addLocalNotification(Context context, JPushLocalNotification ln) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(context, CHANNEL_ID);
		} else {
			b = new Notification.Builder(context);
		}
		int icon = context.getApplicationInfo().icon;
		Intent open = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName()).putExtra(EXTRA_EXTRA, ln.getExtras());
		int id = (int) ln.getNotificationId();
		b.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat).setContentTitle(ln.getTitle())
				.setContentText(ln.getContent()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(id, b.build());
	}

	/** Sends the broadcast a custom push message would: ACTION_MESSAGE_RECEIVED with EXTRA_MESSAGE and EXTRA_EXTRA, to this app only. */
	public static void deliverMessage(Context context, String message, String extrasJson) {
		context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName())
				.putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_EXTRA, extrasJson));
	}
}
