package com.pelmetro.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.ui.user.MyMessagesActivity;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppPushReceiver extends BroadcastReceiver {
    private static final String TAG = "AppPushReceiver";
    
    
   private void notification(Context context,Bundle bundle){
        String extras=bundle.getString(JPushInterface.EXTRA_EXTRA);
        int comment_count=0;
        int atme_count=0;
        int new_apply_count=0;
        int collect_count=0;
        int giveLike_count=0;
        int im_count=0;
        int system_msg_count=0;
        int totalNum = 0;
        int noticeType = 0;
        try {
            JSONObject object = new JSONObject(extras);
            noticeType = StringUtils.toInt(object.optString("NOTICE_TYPE"));
            comment_count = StringUtils.toInt(object.optString("reviewCount"));
            atme_count = StringUtils.toInt(object.optString("atmeCount"));
            collect_count = StringUtils.toInt(object.optString("newCollectionCount"));
            giveLike_count = StringUtils.toInt(object.optString("newLikeCount"));
            new_apply_count = StringUtils.toInt(object.optString("newFansCount"));
            system_msg_count = StringUtils.toInt(object.optString("newIntviteCount"));
            im_count = StringUtils.toInt(object.optString("msgCount"));
            totalNum = system_msg_count + comment_count + atme_count + im_count + collect_count+giveLike_count+new_apply_count;
            if(totalNum==0)return;
        } catch (Exception e) {
            LogUtils.logError(TAG, "Unexpected: extras is not a valid json",e);
            return;
        }

        JPushInterface.clearNotificationById(App.getContext(), R.string.have_new_message);
        System.out.println("count："+totalNum);
        String title = context.getResources().getString(R.string.have_new_message, totalNum);
        StringBuffer buffer = new StringBuffer();
        if (comment_count > 0) {
            buffer.append(context.getString(R.string.review_count, comment_count)).append(" ");
        }
        if (atme_count > 0) {
            buffer.append(context.getString(R.string.atme_count, atme_count)).append(" ");
        }
        if (im_count > 0) {
            buffer.append(context.getString(R.string.msg_count, im_count)).append(" ");
        }
        if (new_apply_count>0) {
            buffer.append(context.getString(R.string.fans_count, new_apply_count));
        }
        if (collect_count > 0) {
            buffer.append(context.getString(R.string.collection_count, collect_count)).append(" ");
        }
        if (giveLike_count>0) {
            buffer.append(context.getString(R.string.like_count, giveLike_count));
        }
        
        String content = buffer.toString();
        
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(0);
        ln.setTitle(title);
        ln.setContent(content);
        ln.setNotificationId(R.string.have_new_message);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("NOTICE_TYPE", noticeType);
        JSONObject json = new JSONObject(data);
        ln.setExtras(json.toString());
        JPushInterface.addLocalNotification(App.getContext(), ln);
        
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtils.logDebug(TAG, "onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // 自定义消息不会展示在通知栏，完全要开发者写代码去处理
            notification(context, bundle);
            
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            System.out.println("点击打开了通知");
            
            int noticeType = bundle.getInt("NOTICE_TYPE", 0);
            LogUtils.logErrorText("AppPushReceiver", "noticeType=" + noticeType);
            Intent i = new Intent(context, MyMessagesActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("NOTICE_TYPE", noticeType);
            context.startActivity(i); // 打开自定义的Activity
        } else {
            LogUtils.logDebug(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
