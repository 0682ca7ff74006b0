/*
 * Parcelable wrapper around one feed image url.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 动态图片
 */
public class FeedPhoto extends BaseEntity {
    private String url;

    public FeedPhoto() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, then the url as the only own field.
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    protected FeedPhoto(Parcel in) {
        // Reads back the one url string written above.
        url = in.readString();
    }

    /**
     * Android rebuilds photos and photo arrays from a Parcel through this creator.
     */
    public static final Parcelable.Creator<FeedPhoto> CREATOR = new Parcelable.Creator<FeedPhoto>() {
        @Override
        public FeedPhoto createFromParcel(Parcel source) {
            return new FeedPhoto(source);
        }

        @Override
        public FeedPhoto[] newArray(int size) {
            return new FeedPhoto[size];
        }
    };
}
