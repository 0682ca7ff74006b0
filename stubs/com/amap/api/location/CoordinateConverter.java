// Stand-in for the AMap location SDK's coordinate converter: GPS to map coordinates as identity.
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {
    public enum CoordType { GPS }

    private DPoint point;

    public CoordinateConverter(Context context) { }

    public CoordinateConverter from(CoordType type) { return this; }

    public CoordinateConverter coord(DPoint point) { this.point = point; return this; }

    public DPoint convert() { return point == null ? null : new DPoint(point.getLatitude(), point.getLongitude()); }
}
