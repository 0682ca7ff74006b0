// Stand-in for the AMap map model: the camera position (its target point).
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) { this.target = target; }
}
