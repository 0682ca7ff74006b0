/*
 * Supplies the Transformer that every FeedRequests call composes in.
 */
package com.pelmetro.app.net;

import rx.Observable;

public class SchedulerTransformers {

    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                // The request and its unsubscription run on the io pool, while results and errors
                // arrive on the Android main thread, so subscribers can touch views.
                return tObservable.subscribeOn(rx.schedulers.Schedulers.io())
                        .unsubscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

}
