/*
 * Unwraps the HttpResult envelope into T for every FeedRequests call. A non-zero code becomes
 * ApiException; a success carrying a non-zero score also posts a MessageEvent tagged
 * "showUpDialog" to the default EventBus 1.5 s later on the main thread.
 */
package com.pelmetro.app.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.pelmetro.app.entity.MessageEvent;

import org.simple.eventbus.EventBus;

import rx.functions.Func1;

public class ObjectResultMapper<T> implements Func1 {

    private Class<T> clazz;

    public ObjectResultMapper(Class<T> clazz) {
        this.clazz = clazz;
    }

    public T unwrap(HttpResult result) {
        if (result.getCode() != 0) {
            throw new ApiException(result.getCode());
        } else {
            if (result.getScore() != 0) {
                final MessageEvent event = new MessageEvent(0, result.getScore());
                // unwrap runs on the io thread under SchedulerTransformers, so a main-looper
                // Handler is what moves the event onto the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(event, "showUpDialog");
                    }
                }, 1500);
            }
            // String targets get the raw result text, so a plain-text result is never handed to
            // the JSON parser.
            return clazz == String.class ? (T) result.getResult() : JSON.parseObject(result.getResult(), clazz);
        }
    }

    @Override
    public Object call(Object o) {
        return unwrap((HttpResult) o);
    }
}
