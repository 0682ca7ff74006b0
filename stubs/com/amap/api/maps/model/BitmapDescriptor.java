// Stand-in for the AMap map model: an icon image (a bitmap or a resource id).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) { this.bitmap = bitmap; this.resourceId = resourceId; }
}
