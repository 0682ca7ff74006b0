/*
 * Manages the app's link to NoticeService. bindToService starts and binds the service for a
 * Context, unbindFromService undoes one binding, tryToShutDown stops the service once no binding
 * remains, and requestNotice asks it to fetch notices. The state is static and shared: one cached
 * binder and one map of connections keyed by Context, and the map shrinks only through
 * unbindFromService.
 */
package com.pelmetro.app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;

import remote.notice.aidl.INoticeService;

/**
 * 启动并绑定消息服务 NoticeService，解绑后无人绑定时可关闭它
 */
public class NoticeUtils {

    private static INoticeService sService;

    private static final HashMap<Context, ServiceConnection> sConnections = new HashMap<Context, ServiceConnection>();

    public static void bindToService(Context context) {
        Intent intent = new Intent(context, NoticeService.class);
        // 先启动，解绑后服务仍在运行，直到 tryToShutDown
        context.startService(intent);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                sService = INoticeService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                sService = null;
            }
        };
        // Only a successful bind is recorded, so a failed bind leaves nothing for
        // unbindFromService to release.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            sConnections.put(context, connection);
        }
    }

    public static void unbindFromService(Context context) {
        ServiceConnection connection = sConnections.remove(context);
        if (connection != null) {
            context.unbindService(connection);
        }
        // Once the last binding is gone the cached binder is dropped, so requestNotice switches to
        // the broadcast path.
        if (sConnections.isEmpty()) {
            sService = null;
        }
    }

    /** 没有界面绑定时停止服务 */
    public static void tryToShutDown(Context context) {
        if (sConnections.isEmpty()) {
            context.stopService(new Intent(context, NoticeService.class));
        }
    }

    /** 让服务拉取一次消息；未绑定时用广播通知运行中的服务 */
    public static void requestNotice(Context context) {
        if (sService != null) {
            try {
                sService.requestNotice();
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // A RemoteException also ends up here, so the broadcast serves as the fallback; setPackage
        // keeps the broadcast inside this app.
        context.sendBroadcast(new Intent(NoticeService.ACTION_REQUEST).setPackage(context.getPackageName()));
    }
}
