/*
 * Parcelable record of one sign-up for an event: the ids of the apply, the trip and the user, the
 * user's nickname, avatar and gender, the event title and dates, and a response status. All fields
 * travel through a Parcel in one fixed order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 活动报名
 */
public class EventApply extends BaseEntity {
    private long id;
    private long tripId;
    private long userId;
    private String nickName;
    private String avatarImg;
    private int gender;
    private String title;
    /**
     * Start and end dates are kept as strings exactly as received; nothing here parses them.
     */
    private String startDate;
    private String endDate;
    private int status;  // 0 未回应，1-3 见 Dictionaries.auditStatuses

    public EventApply() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Three longs, then mixed strings and ints; status is written last as an int.
        dest.writeLong(id);
        dest.writeLong(tripId);
        dest.writeLong(userId);
        dest.writeString(nickName);
        dest.writeString(avatarImg);
        dest.writeInt(gender);
        dest.writeString(title);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(status);
    }

    /**
     * Each read must match the type and position of its write; reading gender with readString
     * here, for instance, would shift every later field.
     */
    protected EventApply(Parcel in) {
        id = in.readLong();
        tripId = in.readLong();
        userId = in.readLong();
        nickName = in.readString();
        avatarImg = in.readString();
        // gender sits between avatarImg and title in both methods.
        gender = in.readInt();
        title = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        // status comes last, so a new field added after it must also be written after it.
        status = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild one record and newArray for typed arrays.
     */
    public static final Parcelable.Creator<EventApply> CREATOR = new Parcelable.Creator<EventApply>() {
        @Override
        public EventApply createFromParcel(Parcel source) {
            return new EventApply(source);
        }

        @Override
        public EventApply[] newArray(int size) {
            return new EventApply[size];
        }
    };
}
