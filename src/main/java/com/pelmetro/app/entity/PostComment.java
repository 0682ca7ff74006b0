/*
 * Represents one comment on a post: who wrote it, the post and user it answers, its text and
 * images, the author's profile data and a map position, and carries it through an Android Parcel.
 * writeToParcel writes the fields in a fixed sequence, then a count of imgUrls followed by the
 * array only when that count is positive; CREATOR reads back in the same sequence and rebuilds the
 * array from the count. Images exist in two forms, the single imgUrl string and the imgUrls array,
 * and nothing here converts one into the other.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 帖子评论
 */
public class PostComment extends BaseEntity {

    private long id;             // 平台自编号
    private long creatorId;     // 评论人平台自编号
    private long parentId;      // 楼主被评人平台自编号
    private long replyToUserId; // 被评人平台自编号
    private long postId;         // 帖子平台自编号
    private String content;     // 内容
    /**
     * Kept as one string; this class never splits it into imgUrls, which is set separately.
     */
    private String imgUrl;      // 图片逗号分割
    private String createTime;  // 添加时间
    private String updateTime;  // 最后一次修改时间
    private String replyToName; // 被评人昵称
    private String avatarImg;   // 用户头像
    private String nickName;    // 用户昵称
    private double locationBaiduLat;   // 百度地图纬度
    private double locationBaiduLng;   // 百度地图经度
    private int status;                 // 状态：0:.删除,1.正常
    private int gender;                 // 用户性别
    private int age;                    // 用户年龄

    /**
     * A flag that is only stored, printed by toString and parceled; no code in this class reads it
     * to decide anything.
     */
    private boolean parseImgUrl;

    /**
     * Can be null; after a round trip through a Parcel, both null and an empty array come back as
     * null because each is written as count 0.
     */
    private String[] imgUrls;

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

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getImgUrls() {
        return imgUrls;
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

    public long getPostId() {
        return postId;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public long getReplyToUserId() {
        return replyToUserId;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isParseImgUrl() {
        return parseImgUrl;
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

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgUrls(String[] imgUrls) {
        this.imgUrls = imgUrls;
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

    public void setParseImgUrl(boolean parseImgUrl) {
        this.parseImgUrl = parseImgUrl;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    public void setReplyToUserId(long replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Lists every field except imgUrls; numeric values are shown inside quotes like the
        // strings.
        return "PostComment{" +
                "id=" + id +
                ", creatorId='" + creatorId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", replyToUserId='" + replyToUserId + '\'' +
                ", postId='" + postId + '\'' +
                ", content='" + content + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", replyToName='" + replyToName + '\'' +
                ", avatarImg='" + avatarImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", locationBaiduLat='" + locationBaiduLat + '\'' +
                ", locationBaiduLng='" + locationBaiduLng + '\'' +
                ", status='" + status + '\'' +
                ", gender='" + gender + '\'' +
                ", age='" + age + '\'' +
                ", parseImgUrl='" + parseImgUrl + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class data goes first, ahead of this class's fields.
        super.writeToParcel(dest, flags);
        // Writes from here on must stay in the same order as the reads in CREATOR, since the
        // Parcel carries no field names.
        dest.writeLong(id);
        dest.writeLong(creatorId);
        dest.writeLong(parentId);
        dest.writeLong(replyToUserId);
        dest.writeLong(postId);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(replyToName);
        dest.writeString(avatarImg);
        dest.writeString(nickName);
        dest.writeDouble(locationBaiduLat);
        dest.writeDouble(locationBaiduLng);
        dest.writeInt(status);
        dest.writeInt(gender);
        dest.writeInt(age);
        // parseImgUrl becomes one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (parseImgUrl ? 1 : 0));

        // The length is always written, with 0 standing for both null and empty, so the reader
        // knows whether an array follows; for imgUrls = {a, b} this writes 2 and then the two
        // strings.
        if (imgUrls == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(imgUrls.length);
        }
        // the reader only reads the array when the count is positive
        if (imgUrls != null && imgUrls.length > 0) {
            dest.writeStringArray(imgUrls);
        }
    }

    public static final Parcelable.Creator<PostComment> CREATOR = new Parcelable.Creator<PostComment>() {
        public PostComment createFromParcel(Parcel in) {
            // A new empty comment is filled field by field straight from the Parcel.
            PostComment result = new PostComment();
            result.id = in.readLong();
            result.creatorId = in.readLong();
            result.parentId = in.readLong();
            result.replyToUserId = in.readLong();
            result.postId = in.readLong();
            result.content = in.readString();
            result.imgUrl = in.readString();
            result.createTime = in.readString();
            result.updateTime = in.readString();
            result.replyToName = in.readString();
            result.avatarImg = in.readString();
            result.nickName = in.readString();
            result.locationBaiduLat = in.readDouble();
            result.locationBaiduLng = in.readDouble();
            result.status = in.readInt();
            result.gender = in.readInt();
            result.age = in.readInt();
            result.parseImgUrl = in.readByte() == 1;

            // The count written by writeToParcel decides whether an array follows.
            int size = in.readInt();
            String[] urls = null;
            // A count of 0 skips the array read entirely and leaves imgUrls null.
            if (size > 0) {
                urls = new String[size];
                // readStringArray fills a preallocated array and expects its length to equal the
                // length stored in the Parcel, which is why the array is sized from the count
                // first; with a count of 2 a two-slot array receives both strings.
                in.readStringArray(urls);
            }
            result.imgUrls = urls;
            return result;
        }

        public PostComment[] newArray(int size) {
            return new PostComment[size];
        }
    };

}
