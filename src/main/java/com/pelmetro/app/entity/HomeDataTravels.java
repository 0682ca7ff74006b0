/*
 * Carries one home-page travel note: its title, subtitle and cover, the author's details, an image
 * count, a sort number, a collected value, and like and view counts. Values come in through
 * setters, and the object is sent between Android components as a Parcelable. writeToParcel writes
 * BaseEntity's part and then fourteen fields, and CREATOR reads them back into a fresh instance in
 * the same order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class HomeDataTravels extends BaseEntity {


    private long id;
    private String title;
    private String subTitle;
    private String cover;
    private long userId;
    private String avatarImg;
    private String nickName;

    private int gender;
    private int age;

    private int imgNum;
    private int sort;
    /**
     * A long, not a boolean; in the parcel it comes right after id.
     */
    private long userCollected;
    /**
     * Like and view counts are ints, so they cannot hold values above Integer.MAX_VALUE.
     */
    private int likeCount;
    private int viewCount;

    public int getAge() {
        return age;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getCover() {
        return cover;
    }

    public int getGender() {
        return gender;
    }

    public long getId() {
        return id;
    }

    public int getImgNum() {
        return imgNum;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSort() {
        return sort;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public long getUserCollected() {
        return userCollected;
    }

    public long getUserId() {
        return userId;
    }

    public int getViewCount() {
        return viewCount;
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

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgNum(int imgNum) {
        this.imgNum = imgNum;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserCollected(long userCollected) {
        this.userCollected = userCollected;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        // userCollected is written second, ahead of the strings, although it is declared later;
        // CREATOR also reads it second, so the two must always move together.
        dest.writeLong(userCollected);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(cover);
        dest.writeLong(userId);
        dest.writeString(avatarImg);
        dest.writeString(nickName);
        dest.writeInt(gender);
        dest.writeInt(age);
        // The four trailing ints go in the order imgNum, likeCount, viewCount, sort, which differs
        // from the order they are declared in.
        dest.writeInt(imgNum);
        dest.writeInt(likeCount);
        dest.writeInt(viewCount);
        dest.writeInt(sort);
    }

    public static final Parcelable.Creator<HomeDataTravels> CREATOR = new Parcelable.Creator<HomeDataTravels>() {
        @Override
        public HomeDataTravels createFromParcel(Parcel in) {
            // Each read mirrors a write one to one; reading a long where an int was written would
            // shift every later value.
            HomeDataTravels travels = new HomeDataTravels();
            travels.id = in.readLong();
            travels.userCollected = in.readLong();
            travels.title = in.readString();
            travels.subTitle = in.readString();
            travels.cover = in.readString();
            travels.userId = in.readLong();
            travels.avatarImg = in.readString();
            travels.nickName = in.readString();
            travels.gender = in.readInt();
            travels.age = in.readInt();
            travels.imgNum = in.readInt();
            travels.likeCount = in.readInt();
            travels.viewCount = in.readInt();
            travels.sort = in.readInt();
            return travels;
        }

        @Override
        public HomeDataTravels[] newArray(int size) {
            return new HomeDataTravels[size];
        }
    };
}
