// Stand-in for the AMap location SDK: the client's options (mode, once-location, interval).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    long interval = 2000;
    boolean onceLocation;

    /**
     * The mode is ignored: both the GPS and network providers are always requested, whereas AMap's
     * mode picks its sources.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { return this; }

    public AMapLocationClientOption setNeedAddress(boolean need) { return this; }

    public AMapLocationClientOption setOnceLocation(boolean once) { onceLocation = once; return this; }

    public AMapLocationClientOption setWifiActiveScan(boolean scan) { return this; }

    public AMapLocationClientOption setMockEnable(boolean enable) { return this; }

    public AMapLocationClientOption setInterval(long millis) { interval = millis; return this; }
}
