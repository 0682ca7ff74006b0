/*
 * Holds one comment on a feed, with its reply links and the author's display fields, and parcels
 * it between Android components. writeToParcel lets BaseEntity write first and then writes four
 * longs, five strings and an int. CREATOR reads that same sequence into a new instance. toString
 * lists every field and wraps the numeric ids and gender in quotes as well as the strings.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class FeedComment extends BaseEntity {
    private long id;
    private long creatorId;
    private long parentId;
    private long replyToUserId;
    private String content;
    private String createTime;
    private String replyToName;
    private String nickName;
    private String avatarImg;
    private int gender;

    public static final Parcelable.Creator<FeedComment> CREATOR = new Parcelable.Creator<FeedComment>() {
        @Override
        public FeedComment createFromParcel(Parcel source) {
            // Uses the implicit no-arg constructor, so any field left unread keeps its Java
            // default of 0 or null.
            FeedComment c = new FeedComment();
            // The ids are read in the order id, creatorId, parentId, replyToUserId, the same order
            // in which writeToParcel writes them.
            c.id = source.readLong();
            c.creatorId = source.readLong();
            c.parentId = source.readLong();
            c.replyToUserId = source.readLong();
            c.content = source.readString();
            c.createTime = source.readString();
            c.replyToName = source.readString();
            // avatarImg is read before nickName, the reverse of the field declarations, because
            // writeToParcel uses that order. Swapping only one side would exchange the two strings
            // without raising any error.
            c.avatarImg = source.readString();
            c.nickName = source.readString();
            c.gender = source.readInt();

            return c;
        }

        @Override
        public FeedComment[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new FeedComment[size];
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

    @Override
    public String toString() {
        // The numeric fields are printed inside quotes too, so id=5 and creatorId='5' appear in
        // different styles.
        return "FeedComment{" +
                "id=" + id +
                ", creatorId='" + creatorId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", replyToUserId='" + replyToUserId + '\'' +
                ", content='" + content + '\'' +
                ", createTime='" + createTime + '\'' +
                ", replyToName='" + replyToName + '\'' +
                ", avatarImg='" + avatarImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender='" + gender + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence must match the reads in CREATOR one for one, including avatarImg
        // coming before nickName.
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeLong(creatorId);
        dest.writeLong(parentId);
        dest.writeLong(replyToUserId);
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeString(replyToName);
        dest.writeString(avatarImg);
        dest.writeString(nickName);
        dest.writeInt(gender);
    }
}
