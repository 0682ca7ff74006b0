/*
 * Android Service that accepts intents through startService and resolves each on a pool of five
 * threads. resolveAction finds the listeners registered for the intent's action in an
 * ActivityRegistry and calls them in order. onCreate builds the executor, registry and dispatcher
 * before constructing the logic objects, each of which receives this service. Results flow back to
 * the UI through broadcastEvent, and onBind returns null, so the service is only started, never
 * bound.
 */
package com.pelmetro.app.api;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelmetro.app.collection.ActivityRegistry;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.logic.FeedLogic;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.logic.RunRecordLogic;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.LogUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiService extends Service {

    /**
     * Runs the resolution of incoming intents and any task passed to execute.
     */
    private ExecutorService               executor;
    /**
     * Maps an action string to the listeners registered for it; get returns a list, so one action
     * can have several listeners.
     */
    private ActivityRegistry<String, ActionListener> listeners;
    private HttpDispatcher                dispatcher;

    /**
     * Each logic object receives this service; the instances are not kept in any field of this
     * class.
     */
    private void initLogics() {
        new CityLogic(this);
        new CommonLogic(this);
        new ApiActions(this);
        new DrivingClubLogic(this);
        new EventLogic(this);
        new FeedLogic(this);
        new FriendLogic(this);
        new TravelsLogic(this);
        new UserLogic(this);
        new RunRecordLogic(this);
    }

    /**
     * broadcast to update ui
     */
    public void broadcastEvent(int eventID, Bundle params) {
        // Receivers must filter on this action and read the event id under
        // "ApiService.Update_UI_EventId". The params are merged afterwards, so a params key with
        // that same name replaces the event id.
        Intent intent = new Intent("ApiService.Update_UI_ActionId");
        intent.putExtra("ApiService.Update_UI_EventId", eventID);
        if (params != null) {
            intent.putExtras(params);
        }
        sendBroadcast(intent);
    }

    /**
     * resolve on action
     */
    public void resolveAction(Intent intent) {
        if (intent != null) {
            // Clears the explicit component that routed the intent to this service before it is
            // handed to listeners.
            intent.setComponent(null);
            String action = intent.getAction();
            // An empty action, a missing registry or an action with no registration is logged and
            // dropped without calling any listener.
            if (TextUtils.isEmpty(action) ||
                (listeners == null) ||
                !listeners.containsKey(action)) {
                LogUtils.logErrorText("ApiService",
                                      "resolveAction.action = " + action + " is unregister !");
            }
            else {
                List<ActionListener> elements = listeners.get(action);
                if (elements != null) {
                    // notify listeners
                    for (int i = 0; i < elements.size(); i++) {
                        // Each listener runs inside its own try, so one that throws is logged and
                        // the remaining listeners are still called.
                        try {
                            elements.get(i).onIntent(intent);
                        }
                        catch (Exception e) {
                            LogUtils.logError("ApiService", e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * register api actions listener
     */
    public void register(ActionListener listener, List<String> actions) {
        // A null listener or list registers nothing; inside the list, null actions are skipped and
        // the rest are still added.
        if ((listener == null) || (actions == null)) {
            return;
        }
        for (String action : actions) {
            if (action != null) {
                synchronized (listeners) {
                    listeners.put(action, listener);
                }
            }
        }
    }

    /**
     * Valid only between onCreate, which creates the executor, and onDestroy; after shutdown the
     * executor rejects new tasks.
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Tasks are submitted only through execute, so the pool behaves as a plain pool of five
        // core threads.
        executor = Executors.newScheduledThreadPool(5);
        listeners = new ActivityRegistry<String, ActionListener>();
        dispatcher = new HttpDispatcher();
        initLogics();
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued tasks finish but accepts no new ones.
        if (executor != null) {
            executor.shutdown();
        }
        if (dispatcher != null) {
            dispatcher.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        execute(new Runnable() {

            @Override
            public void run() {
                try {
                    resolveAction(intent);
                }
                catch (Exception e) {
                    LogUtils.logError("ApiService", e.getMessage(), e);
                }
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    public interface ActionListener {

        void onIntent(Intent intent);
    }

}
