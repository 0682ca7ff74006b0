/*
 * Represents one user profile with a location, a follow state and a list of Feed items, and
 * carries it between Android components through a Parcel. writeToParcel lets BaseEntity write
 * first, then writes the fields in a fixed order. The protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The follow state travels as a single byte,
 * and the feed list is parcelled with Feed.CREATOR, so Feed must itself be Parcelable. A Talent
 * made with the no-arg constructor starts with an empty feed list rather than null.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 达人
 */
public class Talent extends BaseEntity{

    /**
     * Parcelled as a long, first after the superclass part.
     */
    private long id;

    private String avatarImg; //头像图片地址

    private String nickName; //昵称

    private String userCity; //用户城市

    private int gender; //性别

    private boolean followed; //是否关注

    private double locationBaiduLat; //纬度

    private double locationBaiduLng; //经度

    /**
     * Starts as an empty list, so getFeed returns a non-null list until setFeed replaces it.
     */
    private List<Feed> feed  = new ArrayList<Feed>();

    /**
     * Stored and parcelled as a plain string, between the feed list and feedNum.
     */
    private String hadGo;

    /**
     * Set from outside; nothing here keeps it equal to the size of the feed list.
     */
    private int feedNum; //发帖数

    private int followedNum; //总关注数

    public String getAvatarImg() {
        return avatarImg;
    }

    /**
     * Returns the list held by this object, not a copy, so a caller that adds or removes items
     * changes this Talent.
     */
    public List<Feed> getFeed() {
        return feed;
    }

    public int getFeedNum() {
        return feedNum;
    }

    public int getFollowedNum() {
        return followedNum;
    }

    public int getGender() {
        return gender;
    }

    public String getHadGo() {
        return hadGo;
    }

    public long getId() {
        return id;
    }

    public double getLocationBaiduLat() {
        return locationBaiduLat;
    }

    public double getLocationBaiduLng() {
        return locationBaiduLng;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserCity() {
        return userCity;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    /**
     * Stores the given list itself, null included. A null list is written by writeTypedList as a
     * marker that createTypedArrayList turns back into null, not into an empty list.
     */
    public void setFeed(List<Feed> feed) {
        this.feed = feed;
    }

    public void setFeedNum(int feedNum) {
        this.feedNum = feedNum;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setFollowedNum(int followedNum) {
        this.followedNum = followedNum;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHadGo(String hadGo) {
        this.hadGo = hadGo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocationBaiduLat(double locationBaiduLat) {
        this.locationBaiduLat = locationBaiduLat;
    }

    public void setLocationBaiduLng(double locationBaiduLng) {
        this.locationBaiduLng = locationBaiduLng;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    @Override
    public String toString() {
        // Includes the feed list, which prints each Feed through that class's own toString.
        return "Talent{" +
                "id=" + id +
                ", avatarImg='" + avatarImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userCity='" + userCity + '\'' +
                ", gender=" + gender +
                ", followed=" + followed +
                ", locationBaiduLat=" + locationBaiduLat +
                ", locationBaiduLng=" + locationBaiduLng +
                ", feed=" + feed +
                ", hadGo='" + hadGo + '\'' +
                ", feedNum=" + feedNum +
                ", followedNum=" + followedNum +
                '}';
    }

    /**
     * Returns 0, meaning no special objects such as file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must match writeToParcel field for field: a long, three strings, an int, a byte, two
     * doubles, a typed list, a string, then two ints.
     */
    protected Talent(Parcel in) {
        this.id = in.readLong();
        this.avatarImg = in.readString();
        this.nickName = in.readString();
        this.userCity = in.readString();
        this.gender = in.readInt();
        // Any nonzero byte counts as true; for example, true is written as 1 and 1 != 0 gives true
        // again.
        this.followed = in.readByte() != 0;
        this.locationBaiduLat = in.readDouble();
        this.locationBaiduLng = in.readDouble();
        // Builds a new ArrayList with Feed.CREATOR, replacing the empty list the field initializer
        // set.
        this.feed = in.createTypedArrayList(Feed.CREATOR);
        this.hadGo = in.readString();
        this.feedNum = in.readInt();
        this.followedNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.avatarImg);
        dest.writeString(this.nickName);
        dest.writeString(this.userCity);
        dest.writeInt(this.gender);
        // Stored as one byte holding 1 or 0, which the Parcel constructor turns back into a
        // boolean.
        dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.locationBaiduLat);
        dest.writeDouble(this.locationBaiduLng);
        // Each Feed writes itself through its own writeToParcel, in list order.
        dest.writeTypedList(feed);
        dest.writeString(this.hadGo);
        dest.writeInt(this.feedNum);
        dest.writeInt(this.followedNum);
    }

    /**
     * Needed for building instances directly, because declaring the Parcel constructor removes the
     * implicit no-arg one.
     */
    public Talent() {
    }



    /**
     * Android finds this field by the name CREATOR, and it passes the parcel to the protected
     * constructor so that the read logic lives in one place.
     */
    public static final Parcelable.Creator<Talent> CREATOR = new Parcelable.Creator<Talent>() {
        @Override
        public Talent createFromParcel(Parcel source) {
            return new Talent(source);
        }

        @Override
        public Talent[] newArray(int size) {
            return new Talent[size];
        }
    };
}
