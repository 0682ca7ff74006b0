package com.pelmetro.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmetro.app.utils.LogUtils;

public class AlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logInfo("AlarmReceiver", "onReceive ->com.pelmetro.app收到定时获取消息");
        NoticeUtils.requestNotice(context);
    }

}
