/*
 * Parcelable wrapper around a single image url.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 通用图片
 */
public class CommonPhoto extends BaseEntity {
    private String url;

    public CommonPhoto() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data goes first, then the url as the only own field.
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    protected CommonPhoto(Parcel in) {
        // Reads back the single url string written by writeToParcel.
        url = in.readString();
    }

    /**
     * Android uses this to rebuild photos and photo arrays from a Parcel.
     */
    public static final Parcelable.Creator<CommonPhoto> CREATOR = new Parcelable.Creator<CommonPhoto>() {
        @Override
        public CommonPhoto createFromParcel(Parcel source) {
            return new CommonPhoto(source);
        }

        @Override
        public CommonPhoto[] newArray(int size) {
            return new CommonPhoto[size];
        }
    };
}
