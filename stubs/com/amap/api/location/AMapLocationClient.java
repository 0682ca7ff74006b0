// Stand-in for the AMap location SDK client: feeds from Android's LocationManager (GPS and network providers) on the main looper;
// each fix gets its province, city, city code and address from the geocoding replacement's reverse lookup.
package com.amap.api.location;

import android.content.Context;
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
        for (String p : PROVIDERS) {
            if (!manager.getAllProviders().contains(p)) continue;
            try {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                manager.requestLocationUpdates(p, option.interval, 0f, updates, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: no fix is delivered
            }
        }
        if (last != null) {
            final Location first = last;
            handler.post(new Runnable() {
                @Override
                public void run() { deliver(first); }
            });
        }
    }

    public void stopLocation() {
        if (!started) return;
        started = false;
        manager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        if (!started) return;
        if (option.onceLocation) stopLocation();
        if (listener == null) return;
        AMapLocation fix = new AMapLocation(location);
        RegeocodeAddress address = geocoder.getFromLocation(new RegeocodeQuery(new LatLonPoint(location.getLatitude(), location.getLongitude()), 0f, "autonavi"));
        fix.setProvince(address.getProvince());
        fix.setCity(address.getCity());
        fix.setCityCode(address.getCityCode());
        fix.setAddress(address.getFormatAddress());
        listener.onLocationChanged(fix);
    }
}
