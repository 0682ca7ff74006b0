/*
 * Holds one comment on a travel post and lets Android pass it between components as a Parcelable.
 * The comment covers its author, text and time, whom it replies to, the author's profile details
 * and a coordinate pair. writeToParcel first lets BaseEntity write its part, then writes the
 * thirteen fields in a fixed order. CREATOR builds a fresh instance through the empty constructor
 * and assigns the fields straight from the parcel in that same order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class TravelsComment extends BaseEntity {

    private long id;
    private long creatorId;
    /**
     * parentId and replyToUserId are plain longs that stay 0 when never set, and nothing in this
     * class validates them.
     */
    private long parentId;
    private long replyToUserId;
    private String content;
    private String createTime;
    private String replyToName;
    private String avatarImg;
    private String nickName;
    /**
     * The coordinates are doubles and are parceled with writeDouble, so they cross the parcel
     * without rounding.
     */
    private double locationBaiduLat;
    private double locationBaiduLng;
    private int gender;
    private int age;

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

    /**
     * CREATOR calls this constructor and then assigns each field directly, so it needs to stay
     * argument-free.
     */
    public TravelsComment() {
    }

    @Override
    public String toString() {
        // Numeric fields are quoted like strings, except id. For example, id 5 with creatorId 7
        // prints as TravelsComment{id=5, creatorId='7', ...}. A null string prints as 'null'.
        return "TravelsComment{" +
                "id=" + id +
                ", creatorId='" + creatorId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", replyToUserId='" + replyToUserId + '\'' +
                ", content='" + content + '\'' +
                ", createTime='" + createTime + '\'' +
                ", replyToName='" + replyToName + '\'' +
                ", avatarImg='" + avatarImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", locationBaiduLat='" + locationBaiduLat + '\'' +
                ", locationBaiduLng='" + locationBaiduLng + '\'' +
                ", gender='" + gender + '\'' +
                ", age='" + age + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseEntity's data goes first, so anything it writes comes before id in the parcel.
        super.writeToParcel(dest, flags);
        // Parcel values carry no names, so the write order from here down to age is the format.
        // CREATOR reads the same sequence, which means adding, removing or reordering a field has
        // to change both places together.
        dest.writeLong(this.id);
        dest.writeLong(this.creatorId);
        dest.writeLong(this.parentId);
        dest.writeLong(this.replyToUserId);
        dest.writeString(this.content);
        dest.writeString(this.createTime);
        dest.writeString(this.replyToName);
        dest.writeString(this.avatarImg);
        dest.writeString(this.nickName);
        dest.writeDouble(this.locationBaiduLat);
        dest.writeDouble(this.locationBaiduLng);
        dest.writeInt(this.gender);
        dest.writeInt(this.age);
    }

    public static final Parcelable.Creator<TravelsComment> CREATOR = new Parcelable.Creator<TravelsComment>() {
        @Override
        public TravelsComment createFromParcel(Parcel source) {
            // This local is the whole new comment even though it is named content; its own content
            // field is assigned a few lines below. The private fields can be set directly because
            // the anonymous class is nested in TravelsComment.
            TravelsComment content = new TravelsComment();
            content.id = source.readLong();
            content.creatorId = source.readLong();
            content.parentId = source.readLong();
            content.replyToUserId = source.readLong();
            // readString returns null for a string that was written as null, so null text and
            // names survive the round trip.
            content.content = source.readString();
            content.createTime = source.readString();
            content.replyToName = source.readString();
            content.avatarImg = source.readString();
            content.nickName = source.readString();
            content.locationBaiduLat = source.readDouble();
            content.locationBaiduLng = source.readDouble();
            content.gender = source.readInt();
            content.age = source.readInt();
            return content;
        }

        @Override
        public TravelsComment[] newArray(int size) {
            // The returned array holds nulls until the caller fills it.
            return new TravelsComment[size];
        }
    };

}
