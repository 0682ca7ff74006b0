// Stand-in for the AMap map model: an image laid on the ground at a point with a size in metres.
package com.amap.api.maps.model;

public final class GroundOverlayOptions {
    public LatLng position;
    public float width, height, zIndex;
    public BitmapDescriptor image;

    public GroundOverlayOptions position(LatLng position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    public GroundOverlayOptions image(BitmapDescriptor image) { this.image = image; return this; }
}
