/*
 * Describes another user as shown in friend lists: profile data, a location in Baidu map
 * coordinates, travel counts and a relationship status. The status holds APPLY_STATUS_* codes, and
 * getFriendApplyStatus turns it into the text for the relationship button, working either from an
 * instance or from a bare status number. writeToParcel writes BaseEntity's part and then fourteen
 * fields in a fixed order. CREATOR builds a Friend with the no-argument constructor and reads
 * those fields back one by one in the same order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 好友
 */
public class Friend extends BaseEntity {
    /**
     * APPLY_STATUS_NORMAL (-1) stands for no request at all; the other codes follow a request from
     * pending through passed, rejected or cancelled, and these are the values status holds.
     */
    public static final int APPLY_STATUS_NORMAL = -1;
    public static final int APPLY_STATUS_PENDING = 0;   // 待审核
    public static final int APPLY_STATUS_PASSED = 1;    // 通过
    public static final int APPLY_STATUS_REJECTED = 2;  // 拒绝
    public static final int APPLY_STATUS_CANCEL = 3;    // 取消


    private long id;
    private String avatarImg;
    private String nickName;
    private int gender;
    private int age;
    private String userCity;
    /**
     * Latitude and longitude in Baidu map coordinates, written to and read from the parcel as
     * doubles.
     */
    private double locationBaiduLat;
    private double locationBaiduLng;
    private int travelNoteNum;
    private int driveNum;
    private String wantGo;
    private String interest;
    /**
     * Holds one of the APPLY_STATUS_* codes; any other value still works and gets the default
     * button text.
     */
    private int status;
    private String createTime;
    /**
     * isAdded and isInvited change only through their setters and are not written to the parcel,
     * so a Friend rebuilt by CREATOR has both false.
     */
    private boolean isAdded;
    private boolean isInvited;

    public int getAge() {
        return age;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDriveNum() {
        return driveNum;
    }

    /**
     * Uses this friend's current status; the static overload holds the mapping.
     */
    public String getFriendApplyStatus(boolean isApply) {
        return getFriendApplyStatus(status, isApply);
    }

    // 根据关系状态返回按钮文字
    public static String getFriendApplyStatus(int status, boolean isApply) {
        // Only PENDING and PASSED have their own text. NORMAL, REJECTED, CANCEL and any unknown
        // code all give the join text: "申请加入" when isApply is true and "加入" otherwise. Example:
        // status 1 with isApply true gives "取消关注", and with isApply false gives "已关注"; status 0
        // gives "+关注" whatever isApply is.
        String result;
        switch (status) {
            case APPLY_STATUS_NORMAL:
                result = isApply ? "申请加入" : "加入";
                break;
            case APPLY_STATUS_PENDING:         // 待审核
                result = "+关注";
                break;
            case APPLY_STATUS_PASSED:         // 通过
                result = isApply ? "取消关注" : "已关注";
                break;
            case APPLY_STATUS_REJECTED:         // 拒绝
                result = isApply ? "申请加入" : "加入";
                break;
            case APPLY_STATUS_CANCEL:           // 取消
                result = isApply ? "申请加入" : "加入";
                break;
            // Catches codes outside -1..3, so every status yields a non-null string.
            default:
                result = isApply ? "申请加入" : "加入";
                break;
        }
        return result;
    }

    public int getGender() {
        return gender;
    }

    public long getId() {
        return id;
    }

    public String getInterest() {
        return interest;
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

    public int getStatus() {
        return status;
    }

    public int getTravelNoteNum() {
        return travelNoteNum;
    }

    public String getUserCity() {
        return userCity;
    }

    public String getWantGo() {
        return wantGo;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public boolean isInvited() {
        return isInvited;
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

    public void setDriveNum(int driveNum) {
        this.driveNum = driveNum;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public void setIsAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    public void setIsInvited(boolean isInvited) {
        this.isInvited = isInvited;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTravelNoteNum(int travelNoteNum) {
        this.travelNoteNum = travelNoteNum;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public void setWantGo(String wantGo) {
        this.wantGo = wantGo;
    }

    @Override
    public String toString() {
        return "Friend{" +
                "id=" + id +
                ", avatarImg='" + avatarImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender=" + gender +
                ", age=" + age +
                ", userCity='" + userCity + '\'' +
                ", locationBaiduLat=" + locationBaiduLat +
                ", locationBaiduLng=" + locationBaiduLng +
                ", travelNoteNum=" + travelNoteNum +
                ", driveNum=" + driveNum +
                ", wantGo='" + wantGo + '\'' +
                ", interest='" + interest + '\'' +
                ", status=" + status +
                ", createTime='" + createTime + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseEntity writes first; the friend fields follow, and the order here is the order
        // CREATOR reads them in.
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(avatarImg);
        dest.writeString(nickName);
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeString(userCity);
        dest.writeDouble(locationBaiduLat);
        dest.writeDouble(locationBaiduLng);
        dest.writeInt(travelNoteNum);
        dest.writeInt(driveNum);
        dest.writeString(wantGo);
        dest.writeString(interest);
        dest.writeInt(status);
        dest.writeString(createTime);
    }

    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            // Fields are set directly in the order writeToParcel writes them: id, avatar,
            // nickname, gender, age, city, latitude, longitude, note count, drive count, wantGo,
            // interest, status and creation time.
            Friend friend = new Friend();
            friend.id = in.readLong();
            friend.avatarImg = in.readString();
            friend.nickName = in.readString();
            friend.gender = in.readInt();
            friend.age = in.readInt();
            friend.userCity = in.readString();
            friend.locationBaiduLat = in.readDouble();
            friend.locationBaiduLng = in.readDouble();
            friend.travelNoteNum = in.readInt();
            friend.driveNum = in.readInt();
            friend.wantGo = in.readString();
            friend.interest = in.readString();
            friend.status = in.readInt();
            friend.createTime = in.readString();

            return friend;
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

}
