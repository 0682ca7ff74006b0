// Stand-in for the AMap map model: a polyline added to the map; holds its options.
package com.amap.api.maps.model;

public final class Polyline {
    public final PolylineOptions options;
    public float zIndex;

    public Polyline(PolylineOptions options) { this.options = options; }

    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
}
