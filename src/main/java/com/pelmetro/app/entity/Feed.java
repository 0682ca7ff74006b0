/*
 * Parcelable feed post holding author details, text, image urls, an optional video, a type with a
 * target id, a place with latitude and longitude, like and comment counts, the viewer's like and
 * follow flags, and lists of comments and topics. writeToParcel and the Parcel constructor carry
 * every field in the same order. Nested comments and topics are parceled through their own
 * creators.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态
 */
public class Feed extends BaseEntity {
    private long id;
    private long userId;
    private String nickName;
    private int gender;
    private String avatarImg;
    private String createTime;
    private String content;
    /**
     * May be null; a null list is written and read back as null.
     */
    private List<String> imgUrls;
    private int contentType;  // 2 视频
    private String videoUrl;
    private int type;  // 0 普通，1 活动，2/3 游记
    private long targetId;
    private String address;
    private double locationBaiduLat;
    private double locationBaiduLng;
    private int likeCount;
    private int commentCount;
    private boolean isLiked;
    private boolean followed;
    /**
     * Starts empty for a newly built feed, but a feed read from a Parcel gets whatever list was
     * written, null included.
     */
    private List<FeedComment> comments = new ArrayList<FeedComment>();
    /**
     * Has no initial value, so it stays null until set or read from a Parcel.
     */
    private List<FeedTopic> feedTopic;

    public Feed() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLocationBaiduLat() {
        return locationBaiduLat;
    }

    public void setLocationBaiduLat(double locationBaiduLat) {
        this.locationBaiduLat = locationBaiduLat;
    }

    public double getLocationBaiduLng() {
        return locationBaiduLng;
    }

    public void setLocationBaiduLng(double locationBaiduLng) {
        this.locationBaiduLng = locationBaiduLng;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public List<FeedComment> getComments() {
        return comments;
    }

    public void setComments(List<FeedComment> comments) {
        this.comments = comments;
    }

    public List<FeedTopic> getFeedTopic() {
        return feedTopic;
    }

    public void setFeedTopic(List<FeedTopic> feedTopic) {
        this.feedTopic = feedTopic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeString(nickName);
        dest.writeInt(gender);
        dest.writeString(avatarImg);
        dest.writeString(createTime);
        dest.writeString(content);
        // Image urls go as a string list, which also handles a null list.
        dest.writeStringList(imgUrls);
        dest.writeInt(contentType);
        dest.writeString(videoUrl);
        dest.writeInt(type);
        dest.writeLong(targetId);
        dest.writeString(address);
        // Coordinates are written as doubles, latitude before longitude.
        dest.writeDouble(locationBaiduLat);
        dest.writeDouble(locationBaiduLng);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        // Booleans go as one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeByte((byte) (followed ? 1 : 0));
        // Comments and topics are written as typed lists, so each element writes itself through
        // its own writeToParcel.
        dest.writeTypedList(comments);
        dest.writeTypedList(feedTopic);
    }

    /**
     * Reads every field in the exact order and type that writeToParcel writes it; a mismatch
     * anywhere misreads everything after it.
     */
    protected Feed(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        nickName = in.readString();
        gender = in.readInt();
        avatarImg = in.readString();
        createTime = in.readString();
        content = in.readString();
        imgUrls = in.createStringArrayList();
        contentType = in.readInt();
        videoUrl = in.readString();
        type = in.readInt();
        targetId = in.readLong();
        address = in.readString();
        locationBaiduLat = in.readDouble();
        locationBaiduLng = in.readDouble();
        likeCount = in.readInt();
        commentCount = in.readInt();
        // Any nonzero byte reads as true, so the 1 written for true comes back as true.
        isLiked = in.readByte() != 0;
        followed = in.readByte() != 0;
        // FeedComment.CREATOR and FeedTopic.CREATOR rebuild the nested lists; these replace the
        // empty default list of comments.
        comments = in.createTypedArrayList(FeedComment.CREATOR);
        feedTopic = in.createTypedArrayList(FeedTopic.CREATOR);
    }

    /**
     * Creator that Android calls to rebuild a feed or an array of feeds from a Parcel.
     */
    public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel source) {
            return new Feed(source);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };
}
