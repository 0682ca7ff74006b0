/*
 * Carries one travel post and makes it Parcelable so Android can pass it between components. A
 * post holds its author, text, media url, place and time, like and comment counts, coordinates and
 * tags. writeToParcel lets BaseEntity write first and then writes fourteen fields. CREATOR
 * rebuilds an instance through the implicit no-argument constructor and reads those fields back in
 * the same sequence.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class TravelsContent extends BaseEntity {

    private long id;
    private long creatorId;
    private String content;
    private String url;
    private String location;
    private String locationTime;
    private String avatarImg;
    private String nickName;
    /**
     * The getter is isLiked() but the setter is setIsLiked(), so the two accessor names do not
     * share one property name.
     */
    private boolean isLiked;
    /**
     * Both counts are plain ints set from outside. Nothing here keeps them in step with isLiked or
     * with any comment list, so toggling a like does not change likeCount by itself.
     */
    private int commentCount;
    private int likeCount;
    /**
     * Unlike TravelsComment, the coordinates here are declared lng then lat, and they are parceled
     * in that order too.
     */
    private double lng;
    private double lat;
    private String tags;

    public String getAvatarImg() {
        return avatarImg;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public double getLng() {
        return lng;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationTime() {
        return locationTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTags() {
        return tags;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "TravelsContent{" +
                "id=" + id +
                ", creatorId=" + creatorId +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", location='" + location + '\'' +
                ", locationTime='" + locationTime + '\'' +
                ", avatarImg='" + avatarImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", isLiked=" + isLiked +
                ", commentCount=" + commentCount +
                ", likeCount=" + likeCount +
                ", lng=" + lng +
                ", lat=" + lat +
                ", tags='" + tags + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeLong(this.creatorId);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeString(this.location);
        dest.writeString(this.locationTime);
        dest.writeString(this.avatarImg);
        dest.writeString(this.nickName);
        // Parcel has no boolean writer used here, so the flag goes out as one byte: 1 for true, 0
        // for false.
        dest.writeByte(this.isLiked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.likeCount);
        // lng is written before lat. Swapping this write order without swapping the reads in
        // CREATOR would silently exchange the coordinates.
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
        // tags is the last value in the parcel, after the two doubles. Any field added later has
        // to be read after it as well.
        dest.writeString(this.tags);
    }

    public static final Parcelable.Creator<TravelsContent> CREATOR = new Parcelable.Creator<TravelsContent>() {
        @Override
        public TravelsContent createFromParcel(Parcel source) {
            // The class declares no constructor, so this uses the implicit public one, and all
            // fields sit at Java defaults until they are read.
            TravelsContent content = new TravelsContent();
            content.id = source.readLong();
            content.creatorId = source.readLong();
            content.content = source.readString();
            content.url = source.readString();
            content.location = source.readString();
            content.locationTime = source.readString();
            content.avatarImg = source.readString();
            content.nickName = source.readString();
            // Any nonzero byte reads as true, which matches the 1/0 encoding in writeToParcel.
            content.isLiked = source.readByte() != 0;
            content.commentCount = source.readInt();
            content.likeCount = source.readInt();
            content.lng = source.readDouble();
            content.lat = source.readDouble();
            content.tags = source.readString();
            return content;
        }

        @Override
        public TravelsContent[] newArray(int size) {
            return new TravelsContent[size];
        }
    };
}
