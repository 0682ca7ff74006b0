/*
 * Models one contact row of the PrivateLinkman table, stored through xUtils column annotations and
 * passed between Android components as a Parcelable. CREATOR rebuilds an instance by assigning
 * fields in exactly the order writeToParcel writes them, so the two methods form one wire format
 * and must change together. Getters and setters expose every field, and no method here validates
 * or derives a value.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 私信联系人
 */
@Table(name = "PrivateLinkman")
public class Linkman extends BaseEntity {
    @Column
    @Id
    private int id;
    @Column(column = "user_id")
    private long userId;
    @Column(column = "avatar_img")
    private String avatarImg;
    @Column(column = "nick_name")
    private String nickName;
    @Column(column = "content")
    private String content;
    @Column(column = "create_time")
    private String createTime;
    /**
     * updateTime and lastMsgTime are stored as longs while createTime is a String, so comparing
     * createTime with the other two needs a conversion first.
     */
    @Column(column = "update_time")
    private long updateTime;
    @Column(column = "type")
      private int type ;
    @Column(column = "letter_count")
    private int letterCount;
    @Column(column = "owner_id")
    private long ownerId;
    @Column(column = "last_msg_time")
    private long lastMsgTime;
    public static final Parcelable.Creator<Linkman> CREATOR = new Parcelable.Creator<Linkman>() {
        @Override
        public Linkman createFromParcel(Parcel in) {
            // Fills a fresh instance directly instead of going through a Parcel constructor. Each
            // read takes the next slot, so the sequence int, long, four strings, long, int, int,
            // long, long must match the field writes in writeToParcel.
            Linkman user = new Linkman();
            user.id = in.readInt();
            user.userId = in.readLong();
            user.avatarImg = in.readString();
            user.nickName = in.readString();
            user.content = in.readString();
            user.createTime = in.readString();
            user.updateTime = in.readLong();
            user.type = in.readInt();
            user.letterCount = in.readInt();
            user.ownerId = in.readLong();
            user.lastMsgTime = in.readLong();
            return user;
        }

        @Override
        public Linkman[] newArray(int size) {
            // Only allocates the array; the platform fills each slot through createFromParcel.
            return new Linkman[size];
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

    public int getId() {
        return id;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public int getLetterCount() {
        return letterCount;
    }

    public String getNickName() {
        return nickName;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getUserId() {
        return userId;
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

    public void setId(int id) {
        this.id = id;
    }


    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setLetterCount(int letterCount) {
        this.letterCount = letterCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }


    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Debug text only; nothing in these classes parses it back.
        return "Linkman{" +
                ", id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", avatarImg='" + avatarImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", content='" + content + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", type=" + type +
                ", letterCount=" + letterCount +
                ", ownerId=" + ownerId +
                ", lastMsgTime=" + lastMsgTime +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order here is the contract with CREATOR. If a new long were inserted after
        // userId, createFromParcel would read avatarImg from the bytes meant for that long, and
        // every later field would shift.
        dest.writeInt(this.id);
        dest.writeLong(this.userId);
        dest.writeString(this.avatarImg);
        dest.writeString(this.nickName);
        dest.writeString(this.content);
        dest.writeString(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.type);
        dest.writeInt(this.letterCount);
        dest.writeLong(this.ownerId);
        dest.writeLong(this.lastMsgTime);
    }
}
