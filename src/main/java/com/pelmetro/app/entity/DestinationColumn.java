/*
 * Parcelable column entry with an id, a title and an image, written to and read from a Parcel in
 * that order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 专栏
 */
public class DestinationColumn extends BaseEntity {
    private long id;
    private String title;
    private String image;

    public DestinationColumn() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // id is written as a long before the two strings; the reader depends on this order.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(image);
    }

    /**
     * Mirrors writeToParcel: one long, then title and image as strings.
     */
    protected DestinationColumn(Parcel in) {
        id = in.readLong();
        title = in.readString();
        image = in.readString();
    }

    /**
     * Creator through which Android rebuilds columns and column arrays.
     */
    public static final Parcelable.Creator<DestinationColumn> CREATOR = new Parcelable.Creator<DestinationColumn>() {
        @Override
        public DestinationColumn createFromParcel(Parcel source) {
            return new DestinationColumn(source);
        }

        @Override
        public DestinationColumn[] newArray(int size) {
            return new DestinationColumn[size];
        }
    };
}
