/*
 * Holds one user who liked a feed item and parcels it through a protected Parcel constructor that
 * CREATOR calls. writeToParcel lets BaseEntity write first and then writes two strings, three
 * longs and a string. The constructor reads that same sequence.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class FeedLikeUser extends BaseEntity {
    private String avatarImg;
    private String createTime;
    private long feedId;
    private long id;
    private long userId;
    private String nickName;

    /**
     * Creates an empty instance for code that fills it through setters.
     */
    public FeedLikeUser() {
    }

    /**
     * Parcel carries no field names, so the three longs feedId, id and userId must stay in this
     * order. Swapping two of them would exchange their values without any error.
     */
    protected FeedLikeUser(Parcel in) {
        avatarImg = in.readString();
        createTime = in.readString();
        feedId = in.readLong();
        id = in.readLong();
        userId = in.readLong();
        nickName = in.readString();
    }

    public static final Parcelable.Creator<FeedLikeUser> CREATOR = new Parcelable.Creator<FeedLikeUser>() {
        @Override
        public FeedLikeUser createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which does all the reading.
            return new FeedLikeUser(in);
        }

        @Override
        public FeedLikeUser[] newArray(int size) {
            return new FeedLikeUser[size];
        }
    };

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getFeedId() {
        return feedId;
    }

    public long getId() {
        return id;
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

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "FeedLikeUser{" +
                "avatarImg='" + avatarImg + '\'' +
                ", createTime='" + createTime + '\'' +
                ", feedId=" + feedId +
                ", id=" + id +
                ", userId=" + userId +
                ", nickName='" + nickName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is avatarImg, createTime, feedId, id, userId, nickName, mirroring the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(avatarImg);
        dest.writeString(createTime);
        dest.writeLong(feedId);
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeString(nickName);
    }
}
