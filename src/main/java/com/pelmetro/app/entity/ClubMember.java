/*
 * Holds one club member's profile and rank and passes it between Android components as a
 * Parcelable. The three rank constants are what getMemberTitle switches on to pick a display
 * title. writeToParcel and CREATOR must agree on field order, so a member rebuilt from a parcel
 * gets back the values that were written.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class ClubMember extends BaseEntity {

    /**
     * Rank values stored in level. A new rank needs its own case in getMemberTitle, or it gets no
     * title.
     */
    public static final int MEMBER_LEVEL_CREATOR=2;
    public static final int MEMBER_LEVEL_MANAGER=1;
    public static final int MEMBER_LEVEL_MEMBER=0;
    /**
     * Returns a fixed title string for the creator and manager ranks. MEMBER_LEVEL_MEMBER and any
     * value outside 0-2 fall through the switch and yield the empty string, never null. For
     * example, getMemberTitle(1) returns the manager title and getMemberTitle(5) returns "".
     */
    public static String getMemberTitle(int level){
        String title="";
        switch (level){
            case MEMBER_LEVEL_CREATOR:
                title="会长";
                break;
            case MEMBER_LEVEL_MANAGER:
                title="副会长";
                break;
        }
        return title;
    }
	private long memberId; // 成员Id
    private int level; // 等级：0：成员 1:管理员 2:创建者
    private int gender; // 性别
    private int age; // 年龄
    private int status; // 状态

    private String avatarImg; // 头像链接
    private String cardName;
    private String nickName; // 昵称
    private String birthday; //生日
    public int getAge() {
        return age;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCardName() {
        return cardName;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getStatus() {
        return status;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Does not call super.toString, so it shows only the fields declared in this class.
        return "ClubMember{" +
                "memberId=" + memberId +
                ", level=" + level +
                ", gender=" + gender +
                ", age=" + age +
                ", status=" + status +
                ", avatarImg='" + avatarImg + '\'' +
                ", cardName='" + cardName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", birthday='" + birthday + '\'' +
                '}';
    }

    /**
     * Rebuilds a member by reading one long, four ints and then four strings, in exactly the order
     * writeToParcel writes them. Reading in any other order puts values into the wrong fields.
     */
    public static final Parcelable.Creator<ClubMember> CREATOR = new Parcelable.Creator<ClubMember>() {
        public ClubMember createFromParcel(Parcel source) {
            // Uses the implicit no-arg constructor and assigns the private fields directly,
            // without going through the setters.
            ClubMember m = new ClubMember();

            m.memberId = source.readLong();
            m.level = source.readInt();
            m.gender = source.readInt();
            m.age = source.readInt();
            m.status = source.readInt();
            m.avatarImg = source.readString();
            m.cardName = source.readString();
            m.nickName = source.readString();
            m.birthday = source.readString();

            return m;
        }

        // Required by Parcelable.Creator so typed arrays of members can be unparceled; every slot
        // starts null.
        public ClubMember[] newArray(int size) {
            return new ClubMember[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Whatever BaseEntity writes goes into the parcel ahead of this class's fields.
        super.writeToParcel(dest, flags);

        // This order is the contract with CREATOR: memberId as a long, then level, gender, age and
        // status as ints, then the four strings, each of which may be null.
        dest.writeLong(memberId);
        dest.writeInt(level);
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeInt(status);
        dest.writeString(avatarImg);
        dest.writeString(cardName);
        dest.writeString(nickName);
        dest.writeString(birthday);

    }
}
