// Stand-in for the AMap map controller: keeps added markers, polylines and overlays and the camera; draws nothing.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMapLoadedListener { void onMapLoaded(); }

    public interface OnMapScreenShotListener { void onMapScreenShot(Bitmap bitmap); }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<Polyline> polylines = new ArrayList<Polyline>();
    public final List<GroundOverlayOptions> groundOverlays = new ArrayList<GroundOverlayOptions>();
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0));
    private OnCameraChangeListener cameraListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled, located;
    private int myLocationType = LOCATION_TYPE_LOCATE;

    AMap(View view) { this.view = view; }

    public UiSettings getUiSettings() { return uiSettings; }

    public CameraPosition getCameraPosition() { return camera; }

    /**
     * The camera here holds only a target, so each move drops zoom, tilt and bearing, which the
     * real map's CameraPosition also carries, and the listener gets onCameraChange and
     * onCameraChangeFinish back to back.
     */
    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target);
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options);
        polylines.add(p);
        return p;
    }

    public void addGroundOverlay(GroundOverlayOptions options) { groundOverlays.add(options); }

    /**
     * This stub calls the listener on the next main-loop turn straight away, since it loads no map
     * tiles at all.
     */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() { listener.onMapLoaded(); }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraListener = listener; }

    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The bitmap is drawn from this plain view and its children, so it holds no map
                // tiles as a real screenshot would.
                Bitmap b = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(b));
                listener.onMapScreenShot(b);
            }
        });
    }

    public void setLocationSource(LocationSource source) { locationSource = source; }

    public void setMyLocationType(int type) { myLocationType = type; }

    /** Activates the location source; in LOCATION_TYPE_LOCATE the first fix centres the camera. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !myLocationEnabled && locationSource != null) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (myLocationType == LOCATION_TYPE_LOCATE && located) return;
                    located = true;
                    moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                }
            });
        }
        myLocationEnabled = enabled;
    }
}
