/*
 * Holds one posted entry with author details (age, gender, nickname, avatar, creator id), its
 * content, creation and update time strings, a parent id, and the id and name of the user replied
 * to. It offers plain accessors and a debug toString. It moves through a Parcel via writeToParcel
 * and a protected Parcel constructor that CREATOR calls. Both walk the fields in declaration
 * order, so they must change together.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class SpecileColumn extends BaseEntity {

    private int age;
    private long id;
    /**
     * updateTime and createTime are raw strings; nothing here parses them or checks that one
     * follows the other.
     */
    private String updateTime;
    private String avatarImg;
    private String createTime;
    /**
     * Id of another entry this one sits under; the shown code gives no special meaning to 0 or any
     * other value.
     */
    private long parentId;
    private String replyToName;
    /**
     * Integer gender code; no values are defined in the shown code.
     */
    private int gender;
    private String nickName;
    private long creatorId;
    private String content;
    /**
     * Paired with replyToName, but the two are set independently, so nothing here keeps them
     * consistent.
     */
    private long replyToUserId;

    public int getAge() {
        return age;
    }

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

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAge(int age) {
        this.age = age;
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

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Quotes string fields and prints numbers bare, so a null content appears as
        // content='null' and an age of 30 as age=30.
        return "SpecileColumn{" +
                "age=" + age +
                ", id=" + id +
                ", updateTime='" + updateTime + '\'' +
                ", avatarImg='" + avatarImg + '\'' +
                ", createTime='" + createTime + '\'' +
                ", parentId=" + parentId +
                ", replyToName='" + replyToName + '\'' +
                ", gender=" + gender +
                ", nickName='" + nickName + '\'' +
                ", creatorId=" + creatorId +
                ", content='" + content + '\'' +
                ", replyToUserId=" + replyToUserId +
                '}';
    }

    /**
     * Returns 0: no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets an empty entry be created and then filled through setters, alongside the Parcel
     * constructor.
     */
    public SpecileColumn() {}

    /**
     * Reads int, long, three strings, long, string, int, string, long, string, long, mirroring the
     * field writes in writeToParcel. Adding a field on one side only would shift every later
     * value, for example making gender read bytes that were written as part of a string.
     */
    protected SpecileColumn(Parcel in) {
        age = in.readInt();
        id = in.readLong();
        updateTime = in.readString();
        avatarImg = in.readString();
        createTime = in.readString();
        parentId = in.readLong();
        replyToName = in.readString();
        gender = in.readInt();
        nickName = in.readString();
        creatorId = in.readLong();
        content = in.readString();
        replyToUserId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written after the superclass call, in declaration order, with age first and
        // replyToUserId last.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.age);
        dest.writeLong(this.id);
        dest.writeString(this.updateTime);
        dest.writeString(this.avatarImg);
        dest.writeString(this.createTime);
        dest.writeLong(this.parentId);
        dest.writeString(this.replyToName);
        dest.writeInt(this.gender);
        dest.writeString(this.nickName);
        dest.writeLong(this.creatorId);
        dest.writeString(this.content);
        dest.writeLong(this.replyToUserId);
    }

    public static final Parcelable.Creator<SpecileColumn> CREATOR = new Parcelable.Creator<SpecileColumn>() {
        @Override
        public SpecileColumn createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which is reachable because this anonymous
            // class is nested inside SpecileColumn.
            return new SpecileColumn(source);
        }

        @Override
        public SpecileColumn[] newArray(int size) {
            return new SpecileColumn[size];
        }
    };
}
