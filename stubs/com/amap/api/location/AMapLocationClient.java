// Stand-in for the AMap location SDK client: feeds from Android's LocationManager (GPS and network providers) on the main looper;
// each fix gets its province, city, city code and address from the geocoding replacement's reverse lookup. When the device
// can't give a position (no location permission, or no provider enabled) each start reports one failed fix after the option's
// interval: error code 12 or 13 and its info, no position, no city.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;
    private final LocationManager manager;
    private final GeocodeSearch geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) { deliver(location); }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new GeocodeSearch(context);
    }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public boolean isStarted() { return started; }

    public void startLocation() {
        if (started || manager == null) return;
        started = true;
        Location last = null;
        boolean permitted = granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean enabled = false;
        for (String p : PROVIDERS) {
            if (!permitted || !manager.getAllProviders().contains(p)) continue;
            try {
                enabled |= manager.isProviderEnabled(p);
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                // The interval is passed as Android's minimum time between updates. Fixes
                // therefore arrive only when a provider reports one, not on every interval as in
                // AMap's continuous mode.
                manager.requestLocationUpdates(p, option.interval, 0f, updates, Looper.getMainLooper());
            } catch (SecurityException e) {
                permitted = false;
            }
        }
        final Location first = last;
        final boolean noPermission = !permitted;
        if (first != null) {
            handler.post(new Runnable() {
                @Override
                public void run() { deliver(first); }
            });
        } else if (noPermission || !enabled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (noPermission) fail(12, "缺少定位权限");
                    else fail(13, "定位服务未开启，没有可用的定位来源");
                }
            }, option.interval);
        }
    }

    public void stopLocation() {
        if (!started) return;
        started = false;
        handler.removeCallbacksAndMessages(null);
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean granted(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void fail(int errorCode, String errorInfo) {
        AMapLocation fix = new AMapLocation("lbs");
        fix.setErrorCode(errorCode);
        fix.setErrorInfo(errorInfo);
        report(fix);
    }

    private void report(AMapLocation fix) {
        if (!started) return;
        if (option.onceLocation) stopLocation();
        if (listener != null) listener.onLocationChanged(fix);
    }

    private void deliver(Location location) {
        if (!started) return;
        AMapLocation fix = new AMapLocation(location);
        // Every fix is reverse-geocoded on the main looper, whatever setNeedAddress was given;
        // AMap returns no address when it is false.
        RegeocodeAddress address = geocoder.getFromLocation(new RegeocodeQuery(new LatLonPoint(location.getLatitude(), location.getLongitude()), 0f, "autonavi"));
        fix.setProvince(address.getProvince());
        fix.setCity(address.getCity());
        fix.setCityCode(address.getCityCode());
        fix.setAddress(address.getFormatAddress());
        report(fix);
    }
}
