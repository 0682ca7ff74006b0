/*
 * Holds one comment on an event, with its reply links and the commenter's profile fields, and
 * parcels it for passing between Android components. writeToParcel lets BaseEntity write first and
 * then writes the fields in a fixed sequence. CREATOR fills a fresh instance by reading that same
 * sequence. No method computes or checks anything; getters and setters only copy fields.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class EventComment extends BaseEntity {
    private long id;
    private long tripId;
    private long creatorId;
    /**
     * The reply and parent links are plain values; nothing here checks that they refer to existing
     * records, and an unset id stays 0.
     */
    private long replyToUserId;
    private long parentId;
    private String userName;
    private String content;
    private String replyToName;
    private String createTime;
    private String nickName;
    private String avatarImg;
    private int gender;
    /**
     * Coordinates are stored as doubles exactly as supplied; this class does no coordinate
     * conversion.
     */
    private double locationBaiduLat;
    private double locationBaiduLng;

    /**
     * Android finds this field by name when it rebuilds EventComments, so its name and modifiers
     * must stay as they are.
     */
    public static final Parcelable.Creator<EventComment> CREATOR = new Parcelable.Creator<EventComment>() {
        @Override
        public EventComment createFromParcel(Parcel source) {
            EventComment c = new EventComment();

            // The read sequence is five longs, six strings, one int and two doubles, matching
            // writeToParcel. Swapping two reads of the same type, such as tripId and creatorId,
            // would silently swap the values instead of failing.
            c.id = source.readLong();
            c.tripId = source.readLong();
            c.creatorId = source.readLong();
            c.replyToUserId = source.readLong();
            c.parentId = source.readLong();
            c.userName = source.readString();
            c.content = source.readString();
            c.replyToName = source.readString();
            c.createTime = source.readString();
            c.nickName = source.readString();
            c.avatarImg = source.readString();
            c.gender = source.readInt();
            c.locationBaiduLat = source.readDouble();
            c.locationBaiduLng = source.readDouble();

            return c;
        }

        @Override
        public EventComment[] newArray(int size) {
            // Returns an array of nulls of the requested size for Parcel to fill.
            return new EventComment[size];
        }
    };

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public int getGender() {
        return gender;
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

    public long getParentId() {
        return parentId;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public long getReplyToUserId() {
        return replyToUserId;
    }

    public long getTripId() {
        return tripId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setGender(int gender) {
        this.gender = gender;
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

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    public void setReplyToUserId(long replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeLong(tripId);
        dest.writeLong(creatorId);
        dest.writeLong(replyToUserId);
        dest.writeLong(parentId);
        dest.writeString(userName);
        dest.writeString(content);
        dest.writeString(replyToName);
        dest.writeString(createTime);
        dest.writeString(nickName);
        dest.writeString(avatarImg);
        dest.writeInt(gender);
        // The two coordinates are written last, and latitude comes before longitude on both sides.
        dest.writeDouble(locationBaiduLat);
        dest.writeDouble(locationBaiduLng);
    }
}
