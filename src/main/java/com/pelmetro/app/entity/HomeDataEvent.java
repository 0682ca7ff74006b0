/*
 * Carries one home-page trip event: its title, subtitle and cover; the author's id, avatar,
 * nickname, gender and age; start and end dates kept as strings; and trip type, type and sort
 * numbers. It is a plain holder filled through setters and sent between Android components as a
 * Parcelable. writeToParcel writes BaseEntity's part and then the fourteen fields, and CREATOR
 * creates an empty instance and reads them back in the same order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 首页车宝旅记实体
 */
public class HomeDataEvent extends BaseEntity {


    private long id;
    private String title;
    private String subTitle;
    private String cover;
    private long userId;
    private String avatarImg;
    private String nickName;
    /**
     * The dates stay as strings; this class neither parses them nor checks their format.
     */
    private String startDate;
    private String endDate;

    private int gender;
    private int age;

    /**
     * tripType, type and sort are raw ints; this class gives them no named values or ranges.
     */
    private int tripType;
    private int type;
    private int sort;

    public int getAge() {
        return age;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getCover() {
        return cover;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getGender() {
        return gender;
    }

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSort() {
        return sort;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public int getTripType() {
        return tripType;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // startDate and endDate are written after the author fields and before the ints; any
        // change to this order must also be made in CREATOR.
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(cover);
        dest.writeLong(userId);
        dest.writeString(avatarImg);
        dest.writeString(nickName);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeInt(tripType);
        dest.writeInt(type);
        dest.writeInt(sort);
    }

    public static final Parcelable.Creator<HomeDataEvent> CREATOR = new Parcelable.Creator<HomeDataEvent>() {
        @Override
        public HomeDataEvent createFromParcel(Parcel in) {
            // Built with the no-argument constructor and then filled field by field in
            // writeToParcel's order; a read out of step would, for example, put the cover string
            // into subTitle.
            HomeDataEvent event = new HomeDataEvent();
            event.id = in.readLong();
            event.title = in.readString();
            event.subTitle = in.readString();
            event.cover = in.readString();
            event.userId = in.readLong();
            event.avatarImg = in.readString();
            event.nickName = in.readString();
            event.startDate = in.readString();
            event.endDate = in.readString();
            event.gender = in.readInt();
            event.age = in.readInt();
            event.tripType = in.readInt();
            event.type = in.readInt();
            event.sort = in.readInt();

            return event;
        }

        @Override
        public HomeDataEvent[] newArray(int size) {
            return new HomeDataEvent[size];
        }
    };
}
