/*
 * Wraps the full image URL of one post photo so it can travel inside Parcels. writeToParcel emits
 * the parent's data and then the URL, the protected constructor reads the URL back, and CREATOR is
 * the platform's entry point.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 帖子图片
 */
public class PostDetailPhoto extends BaseEntity {
    /**
     * The URL may be null; readString gives null back as null.
     */
    private String fullUrl;

    public PostDetailPhoto() {
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fullUrl);
    }

    protected PostDetailPhoto(Parcel in) {
        fullUrl = in.readString();
    }

    public static final Parcelable.Creator<PostDetailPhoto> CREATOR = new Parcelable.Creator<PostDetailPhoto>() {
        @Override
        public PostDetailPhoto createFromParcel(Parcel source) {
            return new PostDetailPhoto(source);
        }

        @Override
        public PostDetailPhoto[] newArray(int size) {
            return new PostDetailPhoto[size];
        }
    };
}
