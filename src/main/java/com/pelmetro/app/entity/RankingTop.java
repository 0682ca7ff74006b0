/*
 * Holds one ranking entry, a date string plus the user's distance and rank as longs, and passes it
 * through an Android Parcel: writeToParcel writes date, distance and rank after the base class
 * data, and CREATOR reads those three back in that order into a new instance.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 排行榜
 */
public class RankingTop extends BaseEntity {

    private String date;            // 上榜时间
    private long userDistance;      // 活动获得里程
    private long userRank;          // 活动排名


    public String getDate() {
        return date;
    }

    public long getUserDistance() {
        return userDistance;
    }

    public long getUserRank() {
        return userRank;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserDistance(long userDistance) {
        this.userDistance = userDistance;
    }

    public void setUserRank(long userRank) {
        this.userRank = userRank;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order date, distance, rank must match the reads in CREATOR.
        dest.writeString(date);
        dest.writeLong(userDistance);
        dest.writeLong(userRank);
    }

    public static final Parcelable.Creator<RankingTop> CREATOR = new Parcelable.Creator<RankingTop>() {
        public RankingTop createFromParcel(Parcel in) {
            // Fields are set directly, so only the default constructor is used.
            RankingTop live = new RankingTop();
            live.date = in.readString();
            live.userDistance = in.readLong();
            live.userRank = in.readLong();

            return live;
        }

        public RankingTop[] newArray(int size) {
            return new RankingTop[size];
        }
    };

}
