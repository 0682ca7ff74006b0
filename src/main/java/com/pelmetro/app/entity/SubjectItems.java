/*
 * Describes one entry inside a topic: the id of the destination it points to, a title, a
 * description and a cover image. It parcels those four fields after the parent's data in one fixed
 * order, the protected constructor reads them back in that order, and toString lists them for
 * logging.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 专题下的条目
 */
public class SubjectItems extends BaseEntity {
    private long itemId;  // 目的地 id
    private String title;
    private String des;
    private String cover;

    public SubjectItems() {
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public String toString() {
        // String fields are quoted, so an empty value shows as '' and stays visible in the log
        // line.
        return "SubjectItems{itemId=" + itemId +
                ", title='" + title + '\'' +
                ", des='" + des + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // itemId is written as a long. Changing it to an int on only one side would misalign
        // title, des and cover when they are read back.
        dest.writeLong(itemId);
        dest.writeString(title);
        dest.writeString(des);
        dest.writeString(cover);
    }

    protected SubjectItems(Parcel in) {
        itemId = in.readLong();
        title = in.readString();
        des = in.readString();
        cover = in.readString();
    }

    public static final Parcelable.Creator<SubjectItems> CREATOR = new Parcelable.Creator<SubjectItems>() {
        @Override
        public SubjectItems createFromParcel(Parcel source) {
            return new SubjectItems(source);
        }

        @Override
        public SubjectItems[] newArray(int size) {
            return new SubjectItems[size];
        }
    };
}
