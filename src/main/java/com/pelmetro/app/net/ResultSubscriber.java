/*
 * Adapts Subscriber to a success and failure pair: onNext goes to onSuccess, onError to onFailed,
 * and completion is ignored.
 */
package com.pelmetro.app.net;

import com.pelmetro.app.utils.NetworkUtils;

import rx.Subscriber;

public abstract class ResultSubscriber<T> extends Subscriber<T> {

    public abstract void onSuccess(T data);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        onFailed(e);
    }

    public abstract void onFailed(Throwable e);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onStart() {
        // Runs when subscribe is called, before the request; offline, it reports failure at once
        // but does not unsubscribe.
        if (!NetworkUtils.isNetworkAvailable()) {
            onFailed(new ApiException("网络连接失败，请检查网络设置！"));
        }
    }

}
