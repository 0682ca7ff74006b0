package com.pelmetro.app.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import remote.notice.aidl.INoticeService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Linkman;
import com.pelmetro.app.entity.MessageEvent;
import com.pelmetro.app.entity.Notice;
import com.pelmetro.app.entity.NotifyContent;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.WelcomeActivity;
import com.pelmetro.app.ui.user.MyMessagesActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.PreferencesUtils;
import com.pelmetro.app.utils.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.simple.eventbus.EventBus;

public class NoticeService extends Service {

    public static final String ACTION_BROADCAST = "com.pelmetro.app.service.BROADCAST";

    public static final String ACTION_REQUEST = "com.pelmetro.app.service.REQUEST";

    public static final String ACTION_SHUTDOWN = "com.pelmetro.app.service.SHUTDOWN";

    private static final long INTERVAL = 10000L;

    private int lastNotifiyCount;

    private AlarmManager mAlarmMgr;
    
    private Notice  mNotice;
    
    private long maxNotifyId = 0;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("intent_action_notice".equals(action)){
                Notice notice = (Notice) intent.getParcelableExtra("notice_bean");
                notification(notice);
            }else if (ACTION_BROADCAST.equals(action)) {
                if (mNotice != null) {
                    MiscUtils.sendNoticeBroadcast(NoticeService.this, mNotice);
                }
            }else if (ACTION_SHUTDOWN.equals(action)) {
                stopSelf();
            } else if (ACTION_REQUEST.equals(action)) {
                requestNotice();
            }
        }

    };

    private final IBinder mBinder = new ServiceStub(this);

    private final AsyncHttpResponseHandler mGetNoticeHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
            
            int code = 0;
            boolean succ = false;
            Notice notice = null;
            try {
                String responseString = new String(data,"utf-8");
                JSONObject json = JSONObject.parseObject(responseString);
                LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
                code = json.getIntValue("code");
                if (code == 0) {
                    if (BaseLogic.hasKey(json, "result")) {
                        notice = JSON.parseObject(json.getString("result"), Notice.class);
                        succ = notice != null;
                        if (succ) {
                            mNotice = notice;
                            if (notice.getUpGrade() != null) {
                                int currentLevel = notice.getUpGrade().getCurrentLevel();
                                int lastLevel = notice.getUpGrade().getLastLevel();
                                if (currentLevel > lastLevel) {
                                    MessageEvent ev = new MessageEvent(1,
                                            currentLevel);
                                    EventBus.getDefault().post(ev, "showUpDialog");
                                }
                            }
                            
                        	int newMsgCount = 0;
                        	if(getNotifyKey() != null){
                                DbUtils db = App.getInstance().getDbUtils();
                                String maxNotifyId = App.getInstance().getPref(getNotifyKey());
                                long mnf = 0;
                                if(maxNotifyId != null){
                                    mnf = StringUtils.parseLong(maxNotifyId);
                                }
                                List<Linkman> _linkMans = notice.getLinkman();
                                List<NotifyContent> messageContents = notice.getNotify();
                                LogUtils.logInfo("app", "linkmans=" + _linkMans);
                                if(_linkMans != null && _linkMans.size() > 0){
                                    List<Linkman> history = db.findAll(Selector.from(Linkman.class).where("owner_id", "=", App.getInstance().getLoginUid()));
                                    if(history == null){
                                        history = new ArrayList<Linkman>();
                                    }
                                    for (int i = 0; i < _linkMans.size(); i++) {
                                    	int index = -1;
                                        if(history.size() > 0){
                                            for (int j = 0; j < history.size(); j++) {
                                                if(history.get(j).getUserId() == _linkMans.get(i).getUserId()){
                                                    index = j;
                                                    break;
                                                }
                                            }
                                        }
                                        
                                        long temp = DateUtils.parseToMillis(_linkMans.get(i).getCreateTime());
                                        if(index > -1){
                                            if(temp > history.get(index).getLastMsgTime()){
                                            	 history.get(index).setContent(_linkMans.get(i).getContent());
                                                 history.get(index).setUpdateTime(DateUtils.currentTimeMillis());
                                                 history.get(index).setCreateTime(_linkMans.get(i).getCreateTime());
                                                 history.get(index).setLetterCount(history.get(index).getLetterCount()+_linkMans.get(i).getLetterCount());
                                                 history.get(index).setLastMsgTime(temp);
                                                 newMsgCount += history.get(index).getLetterCount();
                                            }
                                        }else{
                                            _linkMans.get(i).setId(0);
                                            _linkMans.get(i).setUpdateTime(DateUtils.currentTimeMillis());
                                            _linkMans.get(i).setOwnerId(App.getInstance().getLoginUid());
                                            _linkMans.get(i).setLastMsgTime(temp);
                                            history.add(_linkMans.get(i));
                                            newMsgCount += _linkMans.get(i).getLetterCount();
                                        }
                                    }
                                    LogUtils.logInfo("app", "history=" + history.toString());
                            		try {
    									db.saveOrUpdateAll(history);
    								} catch (DbException e) {
    									e.printStackTrace();
    								}
                                }
                                if(messageContents != null){
                                	for (int i = 0; i < messageContents.size(); i++) {
                                		messageContents.get(i).setOwnerId(App.getInstance().getLoginUid());
									}
                                	db.saveOrUpdateAll(messageContents);
                                }
                                
                                notice.setNewLetterCount(newMsgCount);
                            }
                        }
                    }
                }

                if (!succ) {
                    if (code == ApiErrors.U_NOT_LOGIN) {
                        App loginUser = App.getInstance();
                        if (loginUser != null) {
                            loginUser.clearSession();
                        }
                    }
                    return;
                }
                App.getInstance().setPref(getNotifyKey(),""+notice.getNotifyId());
                String is_notice = App.getInstance().getPref("cache.is_notice");
                int isNotice = StringUtils.parseIntOr(is_notice, -1);
                if (isNotice != 0) {
                    sendBroadCast(NoticeService.this, notice);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (code == ApiErrors.U_NOT_LOGIN) {
                    App loginUser = App.getInstance();
                    if (loginUser != null) {
                        loginUser.clearSession();
                    }
                }
                return;
            }
        }
    };

    private void cancelRequestAlarm() {
        mAlarmMgr.cancel(getOperationIntent());
    }

    private void clearNotice(long uid, int type) {
    }

    private String getNotifyKey(){
        if(App.getInstance().isLoggedIn()){
            return "MaxNotifyId_" + App.getInstance().getLoginUid();
        }
        return null;
    }
    
    private PendingIntent getOperationIntent() {
        return PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
     * 获得通知栏设置的PendingIntent 用于处理通知栏点击事件
     */
    private PendingIntent getPendingIntent() {
        Intent mIntent = new Intent();
        String packageName = "com.pelmetro.app";
        String className = "";
        // 获得相关类名
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(20);
        for (int index = 0; index < rti.size(); index++) {
            if (packageName.equals(rti.get(index).topActivity.getPackageName())) {
                className = rti.get(index).topActivity.getClassName();
                mIntent.setClass(this, MyMessagesActivity.class);
                mIntent.putExtra("intent_value", 1);
                break;
            }
        }
        if ("".equals(className)) {
            mIntent.setClass(this, WelcomeActivity.class);
        }

        LogUtils.logInfo("app", "className-->" + className);
        return PendingIntent.getActivity(
                this,
                (int) (new Date().getTime() % 10000000),
                mIntent, 0);
    }

    private void noticeBadgeView(Notice notice) {
        if (notice != null) {
            long uid = App.getInstance().getLoginUid();
            int system = 0;
            system += notice.getNewCollectionCountTravels();
            system += notice.getNewCollectionCountTrip();
            system += notice.getNewInviteCountClub();
            system += notice.getNewInviteCountTrip();
            if (system > 0) {
                PreferencesUtils.putBooleanPref(this, "notice", "tag_system" + uid, true);
                EventBus.getDefault().post(system, "tag_system");
            }

            int like = 0;
            like += notice.getNewLikeCountFeed();
            like += notice.getNewLikeCountTravelsContent();
            if (like > 0) {
                PreferencesUtils.putBooleanPref(this, "notice", "tag_like" + uid, true);
                EventBus.getDefault().post(like, "tag_like");
            }

            int comment = 0;
            comment += notice.getNewCountTripComment();
            comment += notice.getNewCountTravelsComment();
            comment += notice.getNewCountFeedComment();
            comment += notice.getNewAtmeCountFeedComment();
            comment += notice.getNewAtmeCountTravelsComment();
            comment += notice.getNewAtmeCountTripComment();
            if (comment > 0) {
                PreferencesUtils.putBooleanPref(this, "notice", "tag_comment" + uid, true);
                EventBus.getDefault().post(comment, "tag_comment");
            }

            int userprofile = 0;
            userprofile += notice.getNewCountPostComment();
            userprofile += notice.getNewAtmeCountPostComment();
            userprofile += notice.getNewLikeCountPost();

            if (userprofile > 0) {
                PreferencesUtils.putBooleanPref(this, "notice", "tag_post" + uid, true);
                EventBus.getDefault().post(userprofile, "tag_post");
            }

            int apply = notice.getNewFansCount();

            if (apply > 0) {
                PreferencesUtils.putBooleanPref(this, "notice", "tag_apply" + uid, true);
                EventBus.getDefault().post(apply, "tag_apply");
            }

        }
    }

    private void notification(Notice notice) {

        int comments = notice.getNewCountTripComment() + notice.getNewCountTravelsComment()
                + notice.getNewCountPostComment() + notice.getNewCountFeedComment();

        int referenceMsg = notice.getNewAtmeCountTripComment()
                + notice.getNewAtmeCountTravelsComment() + notice.getNewAtmeCountPostComment()
                + notice.getNewAtmeCountFeedComment();
        int newCollectionCount = notice.getNewCollectionCountTrip()
                + notice.getNewCollectionCountTravels();

        int newLikeCount = notice.getNewLikeCountTravelsContent() + notice.getNewLikeCountPost()
                + notice.getNewLikeCountFeed();

        int newFansCount = notice.getNewFansCount();
        int systemMsg = notice.getNewInviteCountTrip() + notice.getNewInviteCountClub();
        int im_count = notice.getNewLetterCount();
        int totalNum =  comments + referenceMsg + im_count + newCollectionCount
                + newLikeCount+newFansCount+systemMsg;
        if(totalNum == 0){
            lastNotifiyCount = 0;
            NotificationManagerCompat.from(this).cancel(R.string.have_new_message);
        }else if (totalNum != lastNotifiyCount) {
            lastNotifiyCount = totalNum;
            String title = getResources().getString(R.string.have_new_message, totalNum);
            StringBuffer buffer = new StringBuffer();
            if (comments > 0) {
                buffer.append(getString(R.string.review_count, comments)).append(" ");
            }
            if (referenceMsg > 0) {
                buffer.append(getString(R.string.atme_count, referenceMsg)).append(" ");
            }
            if (im_count > 0) {
                buffer.append(getString(R.string.msg_count, im_count)).append(" ");
            }
            if (newFansCount > 0) {
                buffer.append(getString(R.string.fans_count, newFansCount));
            }
            if (newCollectionCount > 0) {
                buffer.append(getString(R.string.collection_count,newCollectionCount)).append(" ");
            }
            if (newLikeCount > 0) {
                buffer.append(getString(R.string.like_count,newLikeCount));
            }
            String content = buffer.toString();
            Intent notificationIntent = new Intent(this, MainActivity.class)
                    .putExtra("NOTICE_TYPE", 1);
            PendingIntent contentIntent = getPendingIntent();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setTicker(title).setContentTitle(title)
                    .setContentText(content).setDefaults(1).setContentIntent(contentIntent);
            builder.setSmallIcon(R.mipmap.ic_notifition);
            
            Notification n = builder.build();

            n.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManagerCompat.from(this).notify(R.string.have_new_message, n);
            noticeBadgeView(notice);
            EventBus.getDefault().post(true);
        }
    }

    private void requestNotice() {
        if(App.getInstance().isLoggedIn() && getNotifyKey() != null){
        	String maxNotifyId = App.getInstance().getPref(getNotifyKey());
        	
        	if(maxNotifyId != null){
        		this.maxNotifyId = Long.parseLong(maxNotifyId);
        	}else{
        		this.maxNotifyId =0;
        	}
        	CommonLogic.loadResource(mGetNoticeHandler, this.maxNotifyId);
        }
    }

    private void sendBroadCast(Context context, Notice notice) {
        if (((App) context.getApplicationContext()).isLoggedIn() && notice != null) {
            Intent intent = new Intent("intent_action_notice");
            intent.setPackage(context.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putParcelable("notice_bean", notice);
            intent.putExtras(bundle);

            context.sendBroadcast(intent);
        }
    }

    private void startRequestAlarm() {
        cancelRequestAlarm();

        mAlarmMgr.setRepeating(
                AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000L,
                INTERVAL, getOperationIntent());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAlarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        startRequestAlarm();
        requestNotice();

        IntentFilter filter = new IntentFilter(ACTION_BROADCAST);
        filter.addAction("intent_action_notice");
        filter.addAction(ACTION_SHUTDOWN);
        filter.addAction(ACTION_REQUEST);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }

    }

    @Override
    public void onDestroy() {
        cancelRequestAlarm();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private static class ServiceStub extends INoticeService.Stub {
        WeakReference<NoticeService> mService;

        ServiceStub(NoticeService service) {
            mService = new WeakReference<NoticeService>(service);
        }

        @Override
        public void clearNotice(long id, int which) {
            mService.get().clearNotice(id, which);
        }

        @Override
        public void requestNotice() {
            mService.get().requestNotice();
        }

        @Override
        public void scheduleNotice() {
            mService.get().startRequestAlarm();
        }

    }

}
