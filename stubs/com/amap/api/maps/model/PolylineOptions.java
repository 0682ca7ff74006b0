// Stand-in for the AMap map model: a polyline's points, width and colour.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    public final List<LatLng> points = new ArrayList<LatLng>();
    public float width = 10;
    public int color = 0xFF000000;

    public PolylineOptions add(LatLng point) { points.add(point); return this; }

    public PolylineOptions width(float width) { this.width = width; return this; }

    public PolylineOptions color(int color) { this.color = color; return this; }
}
