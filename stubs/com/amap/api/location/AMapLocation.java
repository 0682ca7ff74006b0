// Stand-in for the AMap location SDK: a fix (an android.location.Location plus the address fields the client fills).
package com.amap.api.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocation extends Location {
    /**
     * Province, district, aoiName, number, country and street can be set but have no getters here,
     * unlike AMap's AMapLocation, which offers getProvince, getDistrict, getStreet and the rest.
     * They come back out only through toStr.
     */
    private String province = "", city = "", cityCode = "", district = "", aoiName = "", number = "",
            country = "", errorInfo = "", poiName = "", street = "", address = "";
    private int errorCode;

    public AMapLocation(String provider) { super(provider); }

    public AMapLocation(Location location) { super(location); }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCityCode() { return cityCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPoiName() { return poiName; }
    public void setPoiName(String poiName) { this.poiName = poiName; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
    public void setProvince(String province) { this.province = province; }
    public void setDistrict(String district) { this.district = district; }
    public void setAoiName(String aoiName) { this.aoiName = aoiName; }
    public void setNumber(String number) { this.number = number; }
    public void setCountry(String country) { this.country = country; }
    public void setStreet(String street) { this.street = street; }

    /** JSON text of the fix, with the keys LocationUtils reads back from its cache. */
    public String toStr() {
        JSONObject o = new JSONObject();
        try {
            o.put("provider", getProvider()).put("latitude", getLatitude()).put("longitude", getLongitude())
                    .put("accuracy", (double) getAccuracy()).put("province", province).put("city", city)
                    .put("cityCode", cityCode).put("district", district).put("aoiName", aoiName)
                    .put("number", number).put("country", country).put("errorCode", errorCode)
                    .put("errorInfo", errorInfo).put("poiName", poiName).put("street", street)
                    .put("address", address);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
