/*
 * Describes a user who liked a post, with profile details, map coordinates and whether the two
 * users follow each other, and carries it through an Android Parcel. writeToParcel writes the
 * fields in an order that differs from their declaration order, and CREATOR reads them back
 * following that write order, ending with userCity.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 帖子点赞用户
 */
public class PostLikeUser extends BaseEntity {

    private long id;                // 平台自编号
    private long postId;            // 帖子平台标识
    private long creatorId;         // 用户平台自编号
    private String nickName;        // 用户昵称
    private String avatarImg;       // 用户头像
    private int gender;             // 用户性别
    private boolean isFans;         // 是否相互关注
    private double locationBaiduLat;// 百度地图纬度
    private double locationBaiduLng;// 百度地图经度
    private int age;                // 用户年龄
    /**
     * userCity is the last value in the Parcel, written after both coordinates.
     */
    private String userCity;        // 用户所在城市
    /**
     * Kept as a string as received; no parsing happens here.
     */
    private String createTime;      // 创建时间


    public int getAge() {
        return age;
    }

    public String getAvatarImg() {
        return avatarImg;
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

    public long getPostId() {
        return postId;
    }

    public String getUserCity() {
        return userCity;
    }

    public boolean isFans() {
        return isFans;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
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

    public void setIsFans(boolean isFans) {
        this.isFans = isFans;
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

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    @Override
    public String toString() {
        // Builds a one-line summary of the fields, without userCity.
        return "PostDetailPhoto{" +
                "id=" + id +
                ", postId='" + postId + '\'' +
                ", creatorId='" + creatorId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatarImg='" + avatarImg + '\'' +
                ", createTime='" + createTime + '\'' +
                ", age='" + age + '\'' +
                ", gender='" + gender + '\'' +
                ", isFans='" + isFans + '\'' +
                ", locationBaiduLat='" + locationBaiduLat + '\'' +
                ", locationBaiduLng='" + locationBaiduLng + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class data is written before this class's own fields.
        super.writeToParcel(dest, flags);
        // This sequence defines the Parcel layout; any change here needs the same change to the
        // reads in CREATOR, which map value by value.
        dest.writeLong(id);
        dest.writeLong(postId);
        dest.writeLong(creatorId);
        dest.writeString(nickName);
        dest.writeString(avatarImg);
        dest.writeString(createTime);
        dest.writeInt(age);
        dest.writeInt(gender);
        dest.writeInt(isFans ? 1 : 0);
        // Latitude is written before longitude and read back in that same order.
        dest.writeDouble(locationBaiduLat);
        dest.writeDouble(locationBaiduLng);
        dest.writeString(userCity);
    }

    public static final Parcelable.Creator<PostLikeUser> CREATOR = new Parcelable.Creator<PostLikeUser>() {
        public PostLikeUser createFromParcel(Parcel in) {
            // Fields are set directly on a new instance in the order writeToParcel used:
            // identifiers, then strings, then age and gender, the fan flag, the coordinates and
            // finally userCity.
            PostLikeUser photo = new PostLikeUser();
            photo.id = in.readLong();
            photo.postId = in.readLong();
            photo.creatorId = in.readLong();
            photo.nickName = in.readString();
            photo.avatarImg = in.readString();
            photo.createTime = in.readString();
            photo.age = in.readInt();
            photo.gender = in.readInt();
            photo.isFans = in.readByte() != 0;
            photo.locationBaiduLat = in.readDouble();
            photo.locationBaiduLng = in.readDouble();
            // Last read, matching the final writeString in writeToParcel.
            photo.userCity = in.readString();

            return photo;
        }

        // Returns a null-filled array of the given size for the framework to populate.
        public PostLikeUser[] newArray(int size) {
            return new PostLikeUser[size];
        }
    };
}
