/*
 * Bound service that downloads an update APK on a background thread, shows its progress in an
 * ongoing notification and starts installation when it is done. A client binds with the extras
 * "intent_url" and "intent_title", which onBind turns into the save path and title, then calls
 * DownloadBinder.start. The download thread sends mHandler message 1 with the progress in steps of
 * 5. It finishes with message 0 (remove the notification and install) or 2 (cancelled or failed,
 * remove the notification). canceled is volatile because binder callers and the download thread
 * both write it; progress is read through the binder and pushed to an optional callback.
 */
package com.pelmetro.app.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiClient;
import com.pelmetro.app.core.AppStorage;
import com.pelmetro.app.listener.ICallbackResult;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service
{
	/** Notification manager for the download notification. */
	private NotificationManager  mNotificationManager;

	/** Notification showing the download progress. */
	private Notification         mNotification;
	/** 应用程序Context */
	private Context              mContext      = this;
	/**
	 * Set true once the handler sees 100% and calls stopSelf; clients read it through the binder.
	 */
	private boolean              serviceIsDestroy = false;
	private Notification.Builder notificationBuilder;
	private String               downloadUrl;
	/** 下载保存路径 */
	private String               saveFileName  = AppStorage.downloadDir;
	private static final int     NOTIFY_ID     = 10000;      // 通知的id,注意这个id应该是应用内唯一的
	/**
	 * The %s placeholder is filled with the "intent_title" extra in onBind.
	 */
	private String               mTitle        = "新版本下载中%s";
	private Thread               downLoadThread;
	private volatile boolean     canceled;
	private int                  progress;
	private ICallbackResult      callback;

	/**
	 * 下载更新文件
	 * 
	 * @throws Exception
	 */
	public long downloadUpdateFile ( String downloadUrl, File saveFile ) throws Exception
	{
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		long updateTotalSize = 0;
		long readCount = 0;
		try
		{
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", ApiClient.getUserAgent());
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// The Content-Length header gives the total used for the percentage.
			updateTotalSize = httpConnection.getContentLength();
			// Only a 404 status is turned into an exception here.
			if ( httpConnection.getResponseCode() == 404 )
			{
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// Opened with append false, so any earlier file at this path is overwritten.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[1024];
			int readsize = 0;
			// canceled is checked before each read, so a cancel from the binder stops the loop
			// after at most one more 1024-byte chunk.
			while ( !canceled && (readsize = is.read(buffer)) > 0 )
			{
				fos.write(buffer, 0, readsize);
				readCount += readsize;
				// Throttles updates: the first chunk always posts 5, and after that progress grows
				// by 5 only once the real percentage reaches progress + 5. Example: with 1,000,000
				// bytes, 50,000 read gives 5 - 5 = 0 < 5 and is skipped, while 100,000 gives 10 -
				// 5 = 5, which posts 10.
				if ( progress != 0 && (int) (readCount * 100 / updateTotalSize) - 5 < progress )
				{// 控制刷新频率
					continue;
				}
				progress += 5;
				Message m = mHandler.obtainMessage();
				m.what = 1;
				m.arg1 = progress;// arg1和arg2是接受整形值得，如果要传递String或其他类型数据则用obj，取值的时候m.obj
									// 返回是Object类型，自己强转
				mHandler.sendMessage(m);
				if ( callback != null )
				{
					callback.OnBackResult(progress);
				}
			}
			// Message 0 triggers install, 2 only removes the notification; canceled is then set so
			// isCanceled reports true after a finished download too.
			mHandler.sendEmptyMessage(canceled ? 2 : 0);
			canceled = true;
		} finally
		{
			// Runs on both success and exception, so the connection and both streams are released
			// before the error reaches the runnable.
			if ( httpConnection != null )
			{
				httpConnection.disconnect();
			}
			if ( is != null )
			{
				is.close();
			}
			if ( fos != null )
			{
				fos.close();
			}
		}
		// The byte count is returned, but the runnable below does not use it.
		return readCount;
	}

	/**
	 * Created on the thread that constructs the service, so these notification updates run on that
	 * thread's looper rather than the download thread.
	 */
	private Handler mHandler = new Handler()
												{
													@Override
													public void handleMessage ( Message msg )
													{
														super.handleMessage(msg);
														switch ( msg.what )
														{
														// 下载完成后点击安装
														case 0:
															// 关闭通知
															mNotificationManager.cancel(NOTIFY_ID);
															installApk();
															break;
														case 1:
															int rate = msg.arg1;
															// Below 100 only the text and bar change; at 100 the
															// notification switches to its finished form.
															if ( rate < 100 )
															{
																RemoteViews contentview = mNotification.contentView;
																contentview.setTextViewText(
																		R.id.tv_download_state, mTitle
																				+ "(" + rate + "%)");
																contentview.setProgressBar(
																		R.id.pb_download, 100, rate,
																		false);
															} else
															{
																// 下载完毕后变换通知形式
																mNotification.flags = Notification.FLAG_AUTO_CANCEL;
																RemoteViews contentView = mNotification.contentView;
																contentView.setViewVisibility(
																		R.id.pb_download,
																		View.GONE);
																contentView.setTextViewText(
																		R.id.tv_download_state,
																		"文件已下载完毕");
																// 弹出前打开项目
																Intent intent = new Intent(mContext,
																		MainActivity.class);
																intent.putExtra("completed", "yes");
																// 更新参数,注意flags要使用FLAG_UPDATE_CURRENT
																PendingIntent contentIntent = PendingIntent
																		.getActivity(
																				mContext,
																				0,
																				intent,
																				PendingIntent.FLAG_UPDATE_CURRENT);
																mNotification.contentIntent = contentIntent;
																// stopSelf does not end a bound service while
																// clients remain bound; the flag lets the client see
																// that the service asked to stop.
																serviceIsDestroy = true;
																stopSelf();// 停掉服务自身
															}

															mNotificationManager.notify(NOTIFY_ID,
																	mNotification);
															break;
														case 2:
															mNotificationManager.cancel(NOTIFY_ID);
															break;
														}
													}
												};
	/* 下载.apk文件的线程 */
	private Runnable             mdownApkRunnable = new Runnable() {
														@Override
														public void run ()
														{
															// Makes sure the download folder exists before the
															// file is opened inside it.
															File dir = new File(
																	AppStorage.downloadDir);
															// 如果没有这个文件夹，那创建它们
															if ( !dir.exists() )
															{
																dir.mkdirs();
															}

															// 下载的目标文件
															String fdir = saveFileName;
															File file = new File(fdir);
															try
															{
																downloadUpdateFile(downloadUrl, file);
															} catch ( Exception e )
															{
																e.printStackTrace();
																canceled = true;
																mHandler.sendEmptyMessage(2);
															}
														}
													};

	/**
	 * 下载
	 */
	private void downloadApk ()
	{
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	private String getSaveFileName ( String downloadUrl )
	{
		if ( downloadUrl != null && !StringUtils.isBlank(downloadUrl) )
		{
			int end = downloadUrl.lastIndexOf("/");
			return downloadUrl.substring(end);
		}
		return "";
	}

	@Override
	public IBinder onBind ( Intent intent )
	{
		downloadUrl = intent.getStringExtra("intent_url");
		saveFileName = saveFileName + getSaveFileName(downloadUrl);
		mTitle = String.format(mTitle, intent.getStringExtra("intent_title"));
		return binder;
	}

	/**
	 * Handle returned by onBind through which a client starts, cancels and polls the download.
	 */
	public class DownloadBinder extends Binder
	{

		public void start ()
		{
			// A second start while a download thread is alive is ignored; otherwise progress is
			// reset and a fresh notification is shown.
			if ( downLoadThread == null || !downLoadThread.isAlive() )
			{
				progress = 0;
				setUpNotification();
				startDownload();
			}
		}

		public void cancel ()
		{
			canceled = true;
		}

		public int getProgress ()
		{
			return progress;
		}

		public boolean isCanceled ()
		{
			return canceled;
		}

		public boolean serviceIsDestroy ()
		{
			return serviceIsDestroy;
		}

		public void addCallback ( ICallbackResult callback )
		{
			UpdateService.this.callback = callback;
		}

		public void cancelNotification ()
		{
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Created in onCreate, before any onBind call can return it.
	 */
	private DownloadBinder binder;

	@Override
	public void onCreate ()
	{
		super.onCreate();
		binder = new DownloadBinder();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		stopForeground(true);
	}

	/**
	 * 开始下载
	 */
	private void startDownload ()
	{
		canceled = false;
		downloadApk();
	}

	/**
	 * 安装新版本apk
	 */
	private void installApk ()
	{
		// Does nothing if the file is missing, so a failed or cancelled download never reaches the
		// installer.
		File apkfile = new File(saveFileName);
		if ( !apkfile.exists() )
		{
			return;
		}
		MiscUtils.installApk(mContext, apkfile);
	}

	/**
	 * Notification.Builder.build is an API 16 method.
	 */
	@TargetApi(16)
	private void setUpNotification ()
	{
		notificationBuilder = new Notification.Builder(mContext);
		RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.download_notification);
		views.setTextViewText(R.id.tv_download_state, mTitle);
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent
				.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification = notificationBuilder.setContent(views).setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis()).setTicker("准备下载")
				.setAutoCancel(false) // 点击后不自动消失
				.setSmallIcon(R.mipmap.ic_notifition).build();

		// Assigning instead of OR-ing replaces the builder's flags, leaving only the ongoing flag
		// so the notification cannot be swiped away during the download.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}
}
