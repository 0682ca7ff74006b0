// Stand-in for the AMap camera update: the target the camera is moved to.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) { this.target = target; }
}
