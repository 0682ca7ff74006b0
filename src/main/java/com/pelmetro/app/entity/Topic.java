/*
 * Holds one topic record tied to a club and its creator, with text, timestamps, creator details
 * and counters, and parcels it for Android components. writeToParcel writes the BaseEntity part,
 * then three longs, seven strings and six ints. CREATOR builds an instance with the implicit
 * no-arg constructor and assigns the private fields directly, in that same order. Times are kept
 * as strings with no parsing.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 话题
 */
public class Topic extends BaseEntity {

    /**
     * Parcelled as a long, ahead of clubId and creatorId.
     */
    private long id;

    private long clubId; //俱乐部 id

    private long creatorId; //创建者 id

    private String content; //简介

    /**
     * Kept as received text; nothing here parses it or compares it with updateTime.
     */
    private String createTime;

    private String updateTime;

    private String title;

    /**
     * Stored and parcelled as a plain string, separately from avatarImg.
     */
    private String logo;

    private String avatarImg;

    private String nickName;

    private int status; //状态

    /**
     * The counters are plain ints set from outside; nothing here increments them or keeps them
     * consistent with one another.
     */
    private int userCount; //参与量

    private int postCount; //评创量

    private int visitCount; //浏览量

    private int gender; //创建者性别

    /**
     * Stored as given, with no range check.
     */
    private int age; //创建者年龄

    public int getAge() {
        return age;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public long getClubId() {
        return clubId;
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

    public String getLogo() {
        return logo;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setClubId(long clubId) {
        this.clubId = clubId;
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

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }


    /**
     * Topic declares no describeContents or toString of its own, so those come from BaseEntity or
     * Object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part comes first, ahead of the three longs.
        super.writeToParcel(dest, flags);
        // The longs come first, then the seven strings, then the six ints; createFromParcel reads
        // in this exact order, so any reordering must be done on both sides.
        dest.writeLong(this.id);
        dest.writeLong(this.clubId);
        dest.writeLong(this.creatorId);
        dest.writeString(this.content);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.title);
        dest.writeString(this.logo);
        dest.writeString(this.avatarImg);
        dest.writeString(this.nickName);
        // The six ints are written last, from status through age.
        dest.writeInt(this.status);
        dest.writeInt(this.userCount);
        dest.writeInt(this.postCount);
        dest.writeInt(this.visitCount);
        dest.writeInt(this.gender);
        dest.writeInt(this.age);
    }

    /**
     * Android looks up this public static final field by the name CREATOR to rebuild Topic
     * objects.
     */
    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            // With no Parcel constructor declared, the anonymous creator uses the implicit no-arg
            // constructor and fills the private fields itself, which it may do because it is
            // nested in Topic.
            Topic item = new Topic();
            // Each read uses the same type as its write: readLong for the three ids, readString
            // for the text fields, readInt for the rest. Reading a long as an int would shift
            // every later field.
            item.id = source.readLong();
            item.clubId = source.readLong();
            item.creatorId = source.readLong();
            item.content = source.readString();
            item.createTime = source.readString();
            item.updateTime = source.readString();
            item.title = source.readString();
            item.logo = source.readString();
            item.avatarImg = source.readString();
            item.nickName = source.readString();
            // The int reads run in the same order as the writes: status, userCount, postCount,
            // visitCount, gender, age.
            item.status = source.readInt();
            item.userCount = source.readInt();
            item.postCount = source.readInt();
            item.visitCount = source.readInt();
            item.gender = source.readInt();
            item.age = source.readInt();

            return item;
        }

        @Override
        public Topic[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for Parcel to fill.
            return new Topic[size];
        }
    };
}
