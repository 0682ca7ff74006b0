/*
 * Parcelable chosen place with a title, an address, and latitude and longitude as doubles, plus a
 * toString listing all four fields.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 选中的地点（标题、地址、经纬度）
 */
public class LandMarkPoi extends BaseEntity {
    private String title;
    private String address;
    private double latitude;
    private double longitude;

    public LandMarkPoi() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // For example, a place titled Tower at Main St, 43.6, -79.4 prints as
        // LandMarkPoi{title='Tower', address='Main St', latitude=43.6, longitude=-79.4}; null
        // strings print as null.
        return "LandMarkPoi{title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Two strings, then two doubles; the Parcel constructor reads them back in this order.
        dest.writeString(title);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    protected LandMarkPoi(Parcel in) {
        title = in.readString();
        address = in.readString();
        // Latitude is read before longitude, as written; swapping them would silently exchange the
        // coordinates.
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Creator through which Android rebuilds places and place arrays from a Parcel.
     */
    public static final Parcelable.Creator<LandMarkPoi> CREATOR = new Parcelable.Creator<LandMarkPoi>() {
        @Override
        public LandMarkPoi createFromParcel(Parcel source) {
            return new LandMarkPoi(source);
        }

        @Override
        public LandMarkPoi[] newArray(int size) {
            return new LandMarkPoi[size];
        }
    };
}
