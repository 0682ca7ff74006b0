/*
 * Banner item holding a title, an image URL and a link type with its target, with Parcelable
 * support so it can be passed between Android components in an Intent or Bundle.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 轮播图
 */
public class Banner extends BaseEntity {
    /**
     * Link type codes 0 through 6 for hrefType. The setter and the parcel code store any int as
     * given, without checking it against these codes.
     */
    public static final int HREF_TYPE_EVENT = 0;
    public static final int HREF_TYPE_TRAVELS = 1;
    public static final int HREF_TYPE_WEB = 2;
    public static final int HREF_TYPE_CLUB = 3;
    public static final int HREF__TYPE_SUBJECT = 4;
    public static final int HREF__TYPE_DESTINATION = 5;
    public static final int HREF__TYPE_STRATEGY = 6;
    private String title;
    private String imgUrl;
    private int hrefType;
    private String hrefTarget;

    public String getHrefTarget() {
        return hrefTarget;
    }

    public int getHrefType() {
        return hrefType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setHrefTarget(String hrefTarget) {
        this.hrefTarget = hrefTarget;
    }

    public void setHrefType(int hrefType) {
        this.hrefType = hrefType;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Produces text such as Banner[title=A,imgUrl=null,hrefType=2,hrefTarget=x]; null fields print
     * as null.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(Banner.class.getSimpleName());
        str.append("[");
        str.append("title=").append(title);
        str.append(",imgUrl=").append(imgUrl);
        str.append(",hrefType=").append(hrefType);
        str.append(",hrefTarget=").append(hrefTarget);
        str.append("]");
        return str.toString();
    }

    /**
     * The write order here is the parcel format. CREATOR must read title, imgUrl, hrefType and
     * hrefTarget in exactly this order and with these types, so any reorder has to change both
     * places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(imgUrl);
        dest.writeInt(hrefType);
        dest.writeString(hrefTarget);
    }

    /**
     * Builds a new Banner through the no-argument constructor and fills its private fields
     * directly, which works because the creator is nested inside the class.
     */
    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            Banner banner = new Banner();
            banner.title = source.readString();
            banner.imgUrl = source.readString();
            banner.hrefType = source.readInt();
            banner.hrefTarget = source.readString();
            return banner;
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
