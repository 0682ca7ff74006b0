/*
 * Holds one entry of a travel itinerary: a map position, a title used for date heading rows, a
 * location name with its time, and an icon resource id. Getters and setters store values as given.
 * writeToParcel and the protected constructor carry all six fields through a Parcel in one order,
 * and toString prints them for logging.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 游记行程点
 */
public class TravelsItineray extends BaseEntity {
    /**
     * lat and lng default to 0.0, so an entry with no position set reads as the point 0,0 rather
     * than as missing.
     */
    private double lat;
    private double lng;
    private String title;  // 日期标题行
    private String location;
    private String locationTime;
    /**
     * This is an Android resource id, which is generated when the app is built, so it is
     * meaningful only to the same build of the app. It is parceled as a plain int.
     */
    private int iconId;  // 图标资源 id

    public TravelsItineray() {
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public String toString() {
        return "TravelsItineray{lat=" + lat +
                ", lng=" + lng +
                ", title='" + title + '\'' +
                ", location='" + location + '\'' +
                ", locationTime='" + locationTime + '\'' +
                ", iconId=" + iconId +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(title);
        dest.writeString(location);
        dest.writeString(locationTime);
        dest.writeInt(iconId);
    }

    protected TravelsItineray(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
        title = in.readString();
        location = in.readString();
        locationTime = in.readString();
        iconId = in.readInt();
    }

    public static final Parcelable.Creator<TravelsItineray> CREATOR = new Parcelable.Creator<TravelsItineray>() {
        @Override
        public TravelsItineray createFromParcel(Parcel source) {
            return new TravelsItineray(source);
        }

        @Override
        public TravelsItineray[] newArray(int size) {
            return new TravelsItineray[size];
        }
    };
}
