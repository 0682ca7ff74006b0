/*
 * Holds one travel note with author details, counters, dates, route end points and per-user state,
 * and parcels it for passing between Android components. writeToParcel writes the BaseEntity part
 * first, then the twenty-seven fields in declaration order. CREATOR passes the parcel to the
 * protected constructor, which reads them back in that same order and with the same types.
 * onTheWay, userEdit, isEssence and onTheWayFlag are plain ints and userCollected is a long; none
 * is converted or checked here. toString lists every field.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 游记
 */
public class Travels extends BaseEntity {

    /**
     * A single string; nothing here splits it into separate tags.
     */
    private String tags;  //标签

    /**
     * Parcelled as a long, second after tags, so it must be read with readLong at that position.
     */
    private long id;

    private String logo; //标题图片

    /**
     * Raw text as received; no date parsing is done.
     */
    private String createTime;

    /**
     * A separate string from content; nothing here derives one from the other.
     */
    private String des;

    private String title;

    private String avatarImg; //头像

    private String nickName;

    /**
     * Stored as given, with no range check.
     */
    private int age;

    private int likeCount; //被赞量

    private int gender;

    /**
     * Set from outside; nothing here counts images or checks this against any image list.
     */
    private int imgNum;  //图片数量

    /**
     * A long, not a boolean; it is written and read with the long calls, so any change of type
     * must happen in both parcel methods together.
     */
    private long userCollected; //当前用户是否收藏过

    private String content; //内容

    /**
     * Stored and parcelled as an int, independent of any list of members.
     */
    private int memberNum;

    /**
     * A long, while userId is a string; the two are never compared or linked in this class.
     */
    private long creatorId;

    /**
     * A separate field from logo; both are stored and parcelled on their own.
     */
    private String cover;

    /**
     * An int flag kept exactly as received and parcelled with writeInt.
     */
    private int userEdit; //当前用户是否可编辑

    private int viewCount; //浏览量

    /**
     * Carried as a string and parcelled with writeString, unlike the long creatorId.
     */
    private String userId;

    /**
     * startDate and endDate are free text; nothing here checks that one comes before the other.
     */
    private String startDate;

    private String endDate;

    /**
     * Stored and parcelled independently of onTheWayFlag; nothing here keeps the two in step.
     */
    private int onTheWay; //是否在途中状态


    /**
     * Route end points are plain strings, written after onTheWay and before isEssence.
     */
    private String startLocation;

    private String endLocation;

    /**
     * An int, not a boolean, so any value set is kept and parcelled unchanged.
     */
    private int isEssence; //是否精华

    /**
     * The last field written and read, so new fields added after it must also be appended at the
     * end of both parcel methods.
     */
    private int onTheWayFlag;

    /**
     * Accessors only read or assign fields; no defaults are filled in for null strings and no
     * values are validated.
     */
    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public String getEndLocation() {
        return endLocation;
    }

    public int getOnTheWayFlag() {
        return onTheWayFlag;
    }

    /**
     * Route setters store the text as given; the constructor reads these back in the order
     * startLocation then endLocation.
     */
    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    public void setOnTheWayFlag(int onTheWayFlag) {
        this.onTheWayFlag = onTheWayFlag;
    }

    public int getAge() {
        return age;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getDes() {
        return des;
    }

    public String getEndDate() {
        return endDate;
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

    public int getIsEssence() {
        return isEssence;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getLogo() {
        return logo;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public String getNickName() {
        return nickName;
    }

    public int getOnTheWay() {
        return onTheWay;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    public long getUserCollected() {
        return userCollected;
    }

    public int getUserEdit() {
        return userEdit;
    }

    public String getUserId() {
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

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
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

    public void setIsEssence(int isEssence) {
        this.isEssence = isEssence;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOnTheWay(int onTheWay) {
        this.onTheWay = onTheWay;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserCollected(long userCollected) {
        this.userCollected = userCollected;
    }

    public void setUserEdit(int userEdit) {
        this.userEdit = userEdit;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order; null strings print as null, and the text
        // is meant for logs, not for parsing back.
        return "Travels{" +
                "tags='" + tags + '\'' +
                ", id=" + id +
                ", logo='" + logo + '\'' +
                ", createTime='" + createTime + '\'' +
                ", des='" + des + '\'' +
                ", title='" + title + '\'' +
                ", avatarImg='" + avatarImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", age=" + age +
                ", likeCount=" + likeCount +
                ", gender=" + gender +
                ", imgNum=" + imgNum +
                ", userCollected=" + userCollected +
                ", content='" + content + '\'' +
                ", memberNum=" + memberNum +
                ", creatorId=" + creatorId +
                ", cover='" + cover + '\'' +
                ", userEdit=" + userEdit +
                ", viewCount=" + viewCount +
                ", userId='" + userId + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", onTheWay=" + onTheWay +
                ", startLocation='" + startLocation + '\'' +
                ", endLocation='" + endLocation + '\'' +
                ", isEssence=" + isEssence +
                ", onTheWayFlag=" + onTheWayFlag +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part is written first, so the Travels fields follow it in the parcel.
        super.writeToParcel(dest, flags);
        // Write order follows the field declarations, and the Parcel constructor reads in the same
        // order; a new field must go into the same place on both sides.
        dest.writeString(this.tags);
        dest.writeLong(this.id);
        dest.writeString(this.logo);
        dest.writeString(this.createTime);
        dest.writeString(this.des);
        dest.writeString(this.title);
        dest.writeString(this.avatarImg);
        dest.writeString(this.nickName);
        dest.writeInt(this.age);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.gender);
        dest.writeInt(this.imgNum);
        // Written as a long to match its declared type; the constructor reads it with readLong at
        // the same position.
        dest.writeLong(this.userCollected);
        dest.writeString(this.content);
        dest.writeInt(this.memberNum);
        dest.writeLong(this.creatorId);
        dest.writeString(this.cover);
        dest.writeInt(this.userEdit);
        dest.writeInt(this.viewCount);
        // userId is written as a string even though creatorId, a few writes earlier, is a long.
        dest.writeString(this.userId);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        // onTheWay is written before the two locations, and onTheWayFlag only after isEssence, so
        // the two flags are not next to each other in the parcel.
        dest.writeInt(this.onTheWay);
        dest.writeString(this.startLocation);
        dest.writeString(this.endLocation);
        dest.writeInt(this.isEssence);
        dest.writeInt(this.onTheWayFlag);
    }

    /**
     * Each read has the same type as its write: for example userCollected uses readLong to match
     * writeLong, and reading it with readInt would misalign every field after it.
     */
    protected Travels(Parcel in) {
        this.tags = in.readString();
        this.id = in.readLong();
        this.logo = in.readString();
        this.createTime = in.readString();
        this.des = in.readString();
        this.title = in.readString();
        this.avatarImg = in.readString();
        this.nickName = in.readString();
        this.age = in.readInt();
        this.likeCount = in.readInt();
        this.gender = in.readInt();
        this.imgNum = in.readInt();
        // Matches writeLong for userCollected; this is the only long read between the ints and the
        // strings around it.
        this.userCollected = in.readLong();
        this.content = in.readString();
        this.memberNum = in.readInt();
        this.creatorId = in.readLong();
        this.cover = in.readString();
        this.userEdit = in.readInt();
        this.viewCount = in.readInt();
        // userId comes back through readString, the same way it was written.
        this.userId = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        // onTheWay is read here, before the two route strings, matching its place in
        // writeToParcel.
        this.onTheWay = in.readInt();
        this.startLocation = in.readString();
        this.endLocation = in.readString();
        this.isEssence = in.readInt();
        // The final read, matching the final write of onTheWayFlag.
        this.onTheWayFlag = in.readInt();
    }

    /**
     * Needed for building instances directly, because declaring the Parcel constructor removes the
     * implicit no-arg one.
     */
    public Travels() {
    }

    /**
     * Android looks up this field by the name CREATOR; it delegates to the protected constructor
     * so that the read order is defined in one place only.
     */
    public static final Parcelable.Creator<Travels> CREATOR = new Parcelable.Creator<Travels>() {
        @Override
        public Travels createFromParcel(Parcel source) {
            return new Travels(source);
        }

        @Override
        public Travels[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for Parcel to fill when
            // reading typed arrays.
            return new Travels[size];
        }
    };


}
