// Stand-in for the AMap map model: a marker added to the map; holds its options.
package com.amap.api.maps.model;

public final class Marker {
    public final MarkerOptions options;
    public float zIndex;

    public Marker(MarkerOptions options) { this.options = options; }

    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
}
