package com.pelmetro.app.net;

import rx.Observable;

public class SchedulerTransformers {

    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> tObservable) {
                return tObservable.b(rx.f.a_2.a())
                        .c(rx.f.a_2.a())
                        .a(rx.a.b.a_2.a());
            }
        };
    }

}
