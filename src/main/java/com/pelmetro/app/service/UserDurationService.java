/*
 * Counts a logged-in user's time in the app in one-minute steps and reports it once it reaches
 * half an hour. Each start command reads the user's UserDuration row on a background thread: a
 * missing row is created at 0, a total under 1800 seconds gains 60, and a larger one is sent
 * through UserLogic, whose success resets it to 0. The same start then schedules a one-minute
 * wake-up alarm aimed at UserDurationReceiver; when no user is logged in, the service stops itself
 * and sets no alarm.
 */
package com.pelmetro.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.UserDuration;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.net.ResultSubscriber;
import com.lidroid.xutils.DbUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * 记录用户使用app 时长
 */
public class UserDurationService extends Service {

    private static final long INTERVAL = 1 * 60 * 1000;//1 minute interval between alarms
    /**
     * Set in onStartCommand and shared by the worker thread and the post callback, so it must be
     * assigned before either runs.
     */
    private DbUtils dbUtils;
    private CompositeSubscription mCompositeSubscription;
    private AlarmManager mAlarmMgr;

    private void cancelRequestAlarm() {
        mAlarmMgr.cancel(getOperationIntent());
    }

    private PendingIntent getOperationIntent() {
        // Built the same way on every call (request code 0, same target component), so the
        // PendingIntent given to cancel matches the one given to set.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, UserDurationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCompositeSubscription = new CompositeSubscription();//RxJava 存放订阅的集合
    }

    @Override
    public void onDestroy() {
        if (mCompositeSubscription != null && !mCompositeSubscription.isUnsubscribed()) {
            mCompositeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (App.getInstance().isLoggedIn()) {
            dbUtils = App.getInstance().getDbUtils();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UserDuration userDuration = dbUtils.findById(UserDuration.class, App.getInstance().getLoginUid());
                        if (userDuration != null) {
                            // 时长以秒计, 不足1800秒时累加, 否则上报
                            if (userDuration.getDuration() <= 1800L && userDuration.getDuration() != 1800L) {
                                userDuration.setDuration(userDuration.getDuration() + 60L);
                            } else {
                                postData(userDuration);
                                // The reset is saved only once the post succeeds.
                            }
                            // Runs straight after postData returns, before the request completes,
                            // so in the posting branch it writes the unchanged total.
                            dbUtils.update(userDuration);
                        } else {
                            userDuration = new UserDuration();
                            userDuration.setId(App.getInstance().getLoginUid());
                            userDuration.setDuration(0L);
                            dbUtils.save(userDuration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            mAlarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            startRequestAlarm();
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 统计成功则改时长为0
     */
    private void postData(final UserDuration userDuration) {
        mCompositeSubscription.add(UserLogic.fetchStringById(userDuration.getDuration()).subscribe(new ResultSubscriber<String>(){

            @Override
            public void onFailed(Throwable e) {

            }

            @Override
            public void onSuccess(String string) {
                userDuration.setDuration(0L);
                try {
                    dbUtils.update(userDuration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    private void startRequestAlarm() {
        // Cancelling first clears an alarm left by an earlier start, so only one wake-up stays
        // pending.
        cancelRequestAlarm();
        mAlarmMgr.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + INTERVAL,
                getOperationIntent());
    }
}
