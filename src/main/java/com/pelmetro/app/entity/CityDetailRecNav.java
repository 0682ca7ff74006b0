/*
 * Parcelable tile for recommended navigation on a city detail page, holding an id, a title and
 * subtitle, a count kept as display text, and a sort value.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 城市详情的推荐导航格子
 */
public class CityDetailRecNav extends BaseEntity {
    private long id;
    private String title;
    private String subTitle;
    private String num;  // 数量，显示用
    private int sort;

    public CityDetailRecNav() {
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

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is id, title, subTitle, num, sort; the Parcel constructor mirrors it
        // exactly.
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(num);
        dest.writeInt(sort);
    }

    protected CityDetailRecNav(Parcel in) {
        id = in.readLong();
        title = in.readString();
        subTitle = in.readString();
        // num travels as a string, so any formatting from the server is kept as is.
        num = in.readString();
        // sort is the only int and is read last, matching its write.
        sort = in.readInt();
    }

    /**
     * Creator that Android calls to rebuild tiles and tile arrays from a Parcel.
     */
    public static final Parcelable.Creator<CityDetailRecNav> CREATOR = new Parcelable.Creator<CityDetailRecNav>() {
        @Override
        public CityDetailRecNav createFromParcel(Parcel source) {
            return new CityDetailRecNav(source);
        }

        @Override
        public CityDetailRecNav[] newArray(int size) {
            return new CityDetailRecNav[size];
        }
    };
}
