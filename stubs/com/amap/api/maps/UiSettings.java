// Stand-in for the AMap map's UI settings: holds the flags, shows no controls.
package com.amap.api.maps;

public class UiSettings {
    private boolean scaleControls, zoomControls = true, myLocationButton;

    public void setScaleControlsEnabled(boolean enabled) { scaleControls = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}
