// Stand-in for RxPermissions (rxjava 1): reads Android's permission state and asks the user through a headless fragment.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {
    private final Context context;

    RxPermissions(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new instance, unlike RxPermissions, which keeps one shared singleton.
     */
    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /**
     * Below Android 6.0 this still checks, so a permission missing from the manifest reads false,
     * whereas RxPermissions answers true there without checking.
     */
    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean granted = true;
                for (String p : permissions) granted &= isGranted(p);
                // A context that is not an Activity gets only the current state and no prompt,
                // whereas RxPermissions starts its own activity to ask.
                if (granted || !(context instanceof Activity) || Build.VERSION.SDK_INT < 23) {
                    subscriber.onNext(granted);
                    subscriber.onCompleted();
                    return;
                }
                RequestFragment f = new RequestFragment();
                f.permissions = permissions;
                f.subscriber = subscriber;
                ((Activity) context).getFragmentManager().beginTransaction().add(f, "rxpermissions").commitAllowingStateLoss();
            }
        });
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        Subscriber<? super Boolean> subscriber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) done();
            else requestPermissions(permissions, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            boolean granted = results.length > 0;
            for (int r : results) granted &= r == PackageManager.PERMISSION_GRANTED;
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onNext(granted);
                subscriber.onCompleted();
            }
            done();
        }

        private void done() {
            if (getFragmentManager() != null) getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
