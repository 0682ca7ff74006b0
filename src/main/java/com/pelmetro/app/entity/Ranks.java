/*
 * Holds one user's entry in a ranking: avatar image, nickname, distance, user id and city name,
 * each with a plain getter and setter. The object can travel through an Android Parcel.
 * writeToParcel appends its own fields after the superclass call, and CREATOR rebuilds a Ranks by
 * reading those fields back.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class Ranks extends BaseEntity {
    private String avatarImg;
    private String nickName;
    /**
     * Held as a whole number; the shown code never scales, rounds or converts it.
     */
    private long distance;
    private long userId;
    private String cityName;

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getCityName() {
        return cityName;
    }

    public long getDistance() {
        return distance;
    }

    public String getNickName() {
        return nickName;
    }

    public long getUserId() {
        return userId;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This order is the wire format: userId, avatarImg, nickName, distance, cityName. A Parcel
        // carries no field names, so createFromParcel must read in exactly this sequence.
        dest.writeLong(this.userId);
        dest.writeString(this.avatarImg);
        dest.writeString(this.nickName);
        dest.writeLong(this.distance);
        dest.writeString(this.cityName);
    }

    public static final Parcelable.Creator<Ranks> CREATOR = new Parcelable.Creator<Ranks>() {
        @Override
        public Ranks createFromParcel(Parcel source) {
            // Starts from the no-argument constructor and assigns the private fields directly, in
            // the same order writeToParcel wrote them. Reading a long where a string was written
            // would misalign every later field.
            Ranks ranks = new Ranks();
            ranks.userId = source.readLong();
            ranks.avatarImg = source.readString();
            ranks.nickName = source.readString();
            ranks.distance = source.readLong();
            ranks.cityName = source.readString();
            return ranks;
        }

        @Override
        public Ranks[] newArray(int size) {
            return new Ranks[size];
        }
    };
}
