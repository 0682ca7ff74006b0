/*
 * Record of one applicant to a club: its own id, the club id and the applicant id, the applicant's
 * avatar, nickname and remark, and int codes for status and gender. It is made Parcelable so it
 * can be passed between Android components.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 俱乐部申请人
 */
public class ClubApplications extends BaseEntity {
    private long id;
    private long clubId;
    private long applicantId;
    private String avatarImg;
    private String nickName;
    private String remark;
    /**
     * status and gender are plain ints. This class neither checks them nor ties status to the
     * APPLY_STATUS codes in Club.
     */
    private int status;
    private int gender;

    public long getApplicantId() {
        return applicantId;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public long getClubId() {
        return clubId;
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

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public void setApplicantId(long applicantId) {
        this.applicantId = applicantId;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setClubId(long clubId) {
        this.clubId = clubId;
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

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Writes three longs, three strings and two ints, in this order. CREATOR reads them in the
     * same order. If id became an int on one side only, clubId and every value after it would be
     * read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeLong(clubId);
        dest.writeLong(applicantId);
        dest.writeString(avatarImg);
        dest.writeString(nickName);
        dest.writeString(remark);
        dest.writeInt(status);
        dest.writeInt(gender);
    }

    /**
     * Recreates the applicant with the no-argument constructor and fills the private fields
     * directly, in the same order writeToParcel used.
     */
    public static final Parcelable.Creator<ClubApplications> CREATOR = new Parcelable.Creator<ClubApplications>() {
        @Override
        public ClubApplications createFromParcel(Parcel source) {
            ClubApplications clubApplications = new ClubApplications();
            clubApplications.id = source.readLong();
            clubApplications.clubId = source.readLong();
            clubApplications.applicantId = source.readLong();
            clubApplications.avatarImg = source.readString();
            clubApplications.nickName = source.readString();
            clubApplications.remark = source.readString();
            clubApplications.status = source.readInt();
            clubApplications.gender = source.readInt();
            return clubApplications;
        }

        @Override
        public ClubApplications[] newArray(int size) {
            return new ClubApplications[size];
        }
    };
}
