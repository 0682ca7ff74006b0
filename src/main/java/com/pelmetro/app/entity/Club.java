/*
 * Club record made Parcelable, plus a mapping from membership application status codes to the
 * label shown for the join or leave action. The static getClubAuditStatus turns a status and a
 * flag into that text, and the instance overload applies it to this club's status field.
 * writeToParcel and CREATOR move all seventeen fields in one fixed order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 俱乐部
 */
public class Club extends BaseEntity {
    /**
     * Codes -1 to 3 are the values getClubAuditStatus distinguishes. Only PENDING and PASSED
     * change the label; every other code, unknown values included, gets the same text as NORMAL.
     */
    public static final int APPLY_STATUS_NORMAL = -1;//申请加入
    public static final int APPLY_STATUS_PENDING = 0;//待审核
    public static final int APPLY_STATUS_PASSED = 1;//已加入
    public static final int APPLY_STATUS_REJECTED = 2;//拒绝加入
    public static final int APPLY_STATUS_CANCEL = 3;//取消申请

    /**
     * 根据状态和passOrApp参数，返回俱乐部审核状态的显示文字
     */
    public static String getClubAuditStatus(int status, boolean passOrApp) {
        // Worked cases: status 1 gives "退出" when passOrApp is true and "已加入" when it is false.
        // Status 0 gives "待审核" whatever the flag. Codes -1, 2 and 3, and any unlisted code, give
        // "申请加入" when true and "加入" when false.
        String auditStatus;
        switch (status) {
            case APPLY_STATUS_NORMAL:
                auditStatus = passOrApp ? "申请加入" : "加入";
                break;
            case APPLY_STATUS_PENDING:
                auditStatus = "待审核";
                break;
            case APPLY_STATUS_PASSED:
                auditStatus = passOrApp ? "退出" : "已加入";
                break;
            case APPLY_STATUS_REJECTED:
                auditStatus = passOrApp ? "申请加入" : "加入";
                break;
            case APPLY_STATUS_CANCEL:
                auditStatus = passOrApp ? "申请加入" : "加入";
                break;
            default:
                auditStatus = passOrApp ? "申请加入" : "加入";
        }

        return auditStatus;
    }

    private long id;
    private long creatorId;
    private String clubName;
    private String clubType;
    private String cityName;
    private String tags;
    private String logo;
    private String cover;
    private String avatarImg;
    private String des;
    private String clubSubject;
    private String clubCarModel;
    private int memberCount;

    private int starLevel;
    private int status;
    /**
     * appStatus is a separate int from status, and it plays no part in the audit label.
     */
    private int appStatus;
    private long cityId;

    public int getAppStatus() {
        return appStatus;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public long getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Uses the status field, not appStatus. For example, a club with status 0 returns "待审核" for
     * either value of p.
     */
    public String getClubAuditStatus(boolean p) {
        return getClubAuditStatus(status, p);
    }

    public String getClubCarModel() {
        return clubCarModel;
    }

    public String getClubName() {
        return clubName;
    }

    public String getClubSubject() {
        return clubSubject;
    }

    public String getClubType() {
        return clubType;
    }

    public String getCover() {
        return cover;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getDes() {
        return des;
    }

    public long getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public int getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setClubCarModel(String clubCarModel) {
        this.clubCarModel = clubCarModel;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public void setClubSubject(String clubSubject) {
        this.clubSubject = clubSubject;
    }

    public void setClubType(String clubType) {
        this.clubType = clubType;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Writes the seventeen fields as two longs, ten strings, four ints and a final long for
     * cityId. CREATOR reads the same sequence, so a new field must go in at the same position on
     * both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeLong(creatorId);
        dest.writeString(clubName);
        dest.writeString(clubType);
        dest.writeString(cityName);
        dest.writeString(tags);
        dest.writeString(logo);
        dest.writeString(cover);
        dest.writeString(avatarImg);
        dest.writeString(des);
        dest.writeString(clubSubject);
        dest.writeString(clubCarModel);
        dest.writeInt(memberCount);
        dest.writeInt(starLevel);
        dest.writeInt(status);
        dest.writeInt(appStatus);
        dest.writeLong(cityId);
    }

    /**
     * Builds a Club with the no-argument constructor and assigns its private fields directly. Each
     * read's type must match the write at the same position.
     */
    public static final Parcelable.Creator<Club> CREATOR = new Parcelable.Creator<Club>() {
        @Override
        public Club createFromParcel(Parcel source) {
            Club club = new Club();
            club.id = source.readLong();
            club.creatorId = source.readLong();
            club.clubName = source.readString();
            club.clubType = source.readString();
            club.cityName = source.readString();
            club.tags = source.readString();
            club.logo = source.readString();
            club.cover = source.readString();
            club.avatarImg = source.readString();
            club.des = source.readString();
            club.clubSubject = source.readString();
            club.clubCarModel = source.readString();
            club.memberCount = source.readInt();
            club.starLevel = source.readInt();
            club.status = source.readInt();
            club.appStatus = source.readInt();
            club.cityId = source.readLong();
            return club;
        }

        @Override
        public Club[] newArray(int size) {
            return new Club[size];
        }
    };
}
