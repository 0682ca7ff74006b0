/*
 * Wraps AMap location services. It builds single-shot, high-accuracy location clients, converts
 * raw GPS coordinates into the AMap system, turns distances into Chinese range labels, and finds
 * City rows by gd_code. saveLocation and getLastLocationFromCache share the ResponseCache entry
 * "cache_last_location". saveLocation stores the JSON from toStr() there and updates App's
 * in-memory last location and time. getLastLocationFromCache rebuilds an AMapLocation from that
 * JSON only while the entry exists and has not expired.
 */
package com.pelmetro.app.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.pelmetro.app.component.cache.ResponseCache;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.logic.UserLogic;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.text.NumberFormat;

public class LocationUtils {
    private static double coordOffset = 52.35987755982988;

    public static AMapLocation getLastLocationFromCache(){
        Context context = App.getContext();
        AMapLocation aMapLocation = null;
        JSONObject obj = null;
        // When the cache is missing or expired, obj stays null and the method returns null.
        if (ResponseCache.hasCache(context, "cache_last_location") && !ResponseCache.isCacheExpired(context, "cache_last_location")) {
            obj = ResponseCache.readCache(context, "cache_last_location");
        }
        if(obj != null){
            try{
                LogUtils.logInfo("app", "getLastLocationFromCache obj=" + obj);
                // The keys read here must match those produced by location.toStr() in
                // saveLocation. If an exception occurs part-way, the object is returned with only
                // the fields set before it.
                aMapLocation = new AMapLocation(obj.getString("provider"));
                aMapLocation.setLatitude(obj.getDouble("latitude"));
                aMapLocation.setLongitude(obj.getDouble("longitude"));
                aMapLocation.setProvince(obj.getString("province"));
                aMapLocation.setCity(obj.getString("city"));
                aMapLocation.setCityCode(obj.getString("cityCode"));
                aMapLocation.setDistrict(obj.getString("district"));
                aMapLocation.setAoiName(obj.getString("aoiName"));
                aMapLocation.setNumber(obj.getString("number"));
                aMapLocation.setCountry(obj.getString("country"));
                aMapLocation.setErrorCode(obj.getIntValue("errorCode"));
                aMapLocation.setErrorInfo(obj.getString("errorInfo"));
                aMapLocation.setAccuracy(obj.getFloat("accuracy"));
                aMapLocation.setPoiName(obj.getString("poiName"));
                aMapLocation.setStreet(obj.getString("street"));
                aMapLocation.setAddress(obj.getString("address"));
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return aMapLocation;
    }

    public static AMapLocationClient createLocationClient(AMapLocationClientOption options, AMapLocationListener listener) {
        AMapLocationClient locationClient = new AMapLocationClient(App.getContext());
        // A null options argument gets a fresh default instance.
        if(options == null) {
            options = new AMapLocationClientOption();
        }
        // These settings override any the caller set on options: high accuracy, address lookup, a
        // single fix, active Wi-Fi scan and mock locations allowed.
        options.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        options.setNeedAddress(true);
        options.setOnceLocation(true);
        options.setWifiActiveScan(true);
        options.setMockEnable(true);
        options.setInterval(2000);

        locationClient.setLocationOption(options);

        // A listener is optional, so callers can attach one later on the returned client.
        if(listener != null) {
            locationClient.setLocationListener(listener);
        }
        return locationClient;
    }
    /**
     * 将GPS设备采集的原始GPS坐标转换成高德坐标系
     *
     * @param context
     * @param latitude
     * @param longitude
     * @return
     */
    public static LatLng convertGpsToAmap(Context context, double latitude,
                                          double longitude) {
        DPoint desLatLng = new DPoint();
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);
        try {
            // DPoint takes latitude first, then longitude. A failed conversion or a null result
            // returns null.
            converter.coord(new DPoint(latitude, longitude));
            desLatLng = converter.convert();

            if (desLatLng != null) {
                return new LatLng(desLatLng.getLatitude(),
                        desLatLng.getLongitude());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 获取 City 对象
     *
     * @param cityCode
     * @return
     */
    public static City getCityByGdCode(String cityCode) {
        // Rejects blank codes and any code that StringUtils.toInt turns into 0, so such input
        // returns null without a query.
        if (!StringUtils.isBlank(cityCode)
                && StringUtils.toInt((Object) cityCode) != 0) {
            try {
                // Returns the first City row whose gd_code equals the code, or null. A DbException
                // also gives null.
                return App.getInstance().getDbUtils().
                        findFirst(Selector.from(City.class).
                                where("gd_code", "=", cityCode));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据当前定位获取与目标位置的距离
     *
     * @param currentLatLng
     * @param lat
     * @param lng
     * @return
     */
    public static String formatDistance(LatLng currentLatLng, double lat,
                                        double lng) {
        LatLng destinateLatLng = null;
        double distance = -1;
        // Both target coordinates must be positive, so a zero latitude or longitude gives the
        // empty string.
        if (currentLatLng != null && lat > 0 && lng > 0) {
            destinateLatLng = new LatLng(lat, lng);
            if (destinateLatLng != null) {
                distance = AMapUtils.calculateLineDistance(currentLatLng,
                        destinateLatLng);
            }
        }

        String formatedDistance = "";
        // The -1 sentinel means no distance was computed, and the result is empty.
        if (distance == -1)
            formatedDistance = "";
        else if (distance <= 100d)
            formatedDistance = "100米以内";
        else if (distance <= 200d)
            formatedDistance = "200米以内";
        else if (distance <= 500d)
            formatedDistance = "500米以内";
        else if (distance <= 1000d)
            formatedDistance = "1公里以内";
        else if (distance > 1000d) {
            // Over 1 km, the distance is shown in kilometres with at most one decimal in the
            // default locale. For example, 2345 m becomes "2.3公里", and 350 m falls in the 500 m
            // bucket above.
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1); // 0:只保留整数, 1:保留一位小数
            formatedDistance = numberFormat.format((distance / 1000d)) + "公里";
        }

        return formatedDistance;
    }

    /**
     * 保存位置
     *
     * @param location
     */
    public static void saveLocation(AMapLocation location) {
        Context context = App.getContext();
        // 缓存最后一次定位
        if (location != null) {
            // The in-memory copy and time are set before the cache write, so they hold even if the
            // JSON step throws.
            App.getInstance().setLastLocation(location);
            App.getInstance().setLastLocationTime(DateUtils.currentTimeMillis());

            try {
                JSONObject obj = JSONObject.parseObject(location.toStr());
                if (obj != null) {
                    ResponseCache.saveCache(context, obj, "cache_last_location");
                    // The save time is stored as a string preference beside the cached JSON.
                    App.getInstance().setPref("cache_last_location_time",
                            "" + DateUtils.currentTimeMillis());
                }
                // The location-update service is started only for logged-in users. Exceptions from
                // parsing, caching or starting the service are printed and swallowed.
                if(App.getInstance().isLoggedIn()){
                    // 启动更新位置的服务
                    Intent intent = new Intent(UserLogic.actionLocationUpdate);
                    App.getInstance().startApiService(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static final boolean isGpsEnabled(Context context) {
        LocationManager locationManager = ((LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE));
        // Checks only the GPS provider; network location is not considered.
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
