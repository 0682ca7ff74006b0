// Stand-in for the AMap map's location source: the map activates it and takes fixes through the listener.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener { void onLocationChanged(Location location); }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
