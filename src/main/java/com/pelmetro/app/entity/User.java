/*
 * Represents an app user, from account data and profile text to counters, follow state and a last
 * known position, and moves that user between components through a Parcel. Plain setters and
 * getters store values without checks. writeToParcel writes the parent's data and then every field
 * in declaration order, and the protected constructor reads the same sequence. Because both lists
 * are long, a field added to one must be added to the other at the same position with the same
 * read and write type. toString reports only id, userName and nickName.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 用户
 */
public class User extends BaseEntity {
    private long id;
    private String userName;
    private String nickName;
    /**
     * The login key is parceled along with the profile, so any component that receives a User gets
     * it too, while toString leaves it out of the log text.
     */
    private String loginKey;
    private String avatarImg;
    private String backgroundImg;
    /**
     * gender, age and emotionStatus are bare ints whose meanings are not defined in this class; 0
     * is also what a field that was never set holds.
     */
    private int gender;
    private int age;
    private String telPhone;
    private String email;
    /**
     * birthday is kept as text and never parsed here; age is a separate field and is not derived
     * from it.
     */
    private String birthday;
    private String personalSign;
    private int emotionStatus;
    /**
     * Although this holds an id, the field is a String, so comparing it with numeric ids requires
     * a conversion.
     */
    private String userCity;  // 城市 id
    /**
     * For example, a value like "a_b" holds two entries. hadGo and interest are plain strings too,
     * but this class does not define their format.
     */
    private String wantGo;  // 以 _ 分隔
    private String hadGo;
    private String interest;
    /**
     * level and the three count fields are plain ints with no range check; they change only
     * through their setters and are never incremented here.
     */
    private int level;
    private int feedNum;
    private int driveNum;
    private int travelNoteNum;
    /**
     * The flag is stored as an int rather than a boolean, so it is parceled with writeInt like the
     * counters.
     */
    private int followed;  // 1 已关注
    /**
     * The coordinate pair is 0.0, 0.0 when never set, and nothing here converts between coordinate
     * systems.
     */
    private double locationBaiduLat;
    private double locationBaiduLng;

    public User() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPersonalSign() {
        return personalSign;
    }

    public void setPersonalSign(String personalSign) {
        this.personalSign = personalSign;
    }

    public int getEmotionStatus() {
        return emotionStatus;
    }

    public void setEmotionStatus(int emotionStatus) {
        this.emotionStatus = emotionStatus;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public String getWantGo() {
        return wantGo;
    }

    public void setWantGo(String wantGo) {
        this.wantGo = wantGo;
    }

    public String getHadGo() {
        return hadGo;
    }

    public void setHadGo(String hadGo) {
        this.hadGo = hadGo;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFeedNum() {
        return feedNum;
    }

    public void setFeedNum(int feedNum) {
        this.feedNum = feedNum;
    }

    public int getDriveNum() {
        return driveNum;
    }

    public void setDriveNum(int driveNum) {
        this.driveNum = driveNum;
    }

    public int getTravelNoteNum() {
        return travelNoteNum;
    }

    public void setTravelNoteNum(int travelNoteNum) {
        this.travelNoteNum = travelNoteNum;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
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

    @Override
    public String toString() {
        // Only id and the two names are printed, which keeps contact data and the login key out of
        // log output.
        return "User{id=" + id +
                ", userName='" + userName + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the Parcel constructor below. A Parcel carries no
        // field names, so each writeString must pair with a readString and each writeInt with a
        // readInt at the same step.
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(loginKey);
        dest.writeString(avatarImg);
        dest.writeString(backgroundImg);
        dest.writeInt(gender);
        dest.writeInt(age);
        dest.writeString(telPhone);
        dest.writeString(email);
        dest.writeString(birthday);
        dest.writeString(personalSign);
        dest.writeInt(emotionStatus);
        dest.writeString(userCity);
        dest.writeString(wantGo);
        dest.writeString(hadGo);
        dest.writeString(interest);
        dest.writeInt(level);
        dest.writeInt(feedNum);
        dest.writeInt(driveNum);
        dest.writeInt(travelNoteNum);
        dest.writeInt(followed);
        // The two coordinates are written last, so any new field appended after them must also be
        // read after locationBaiduLng.
        dest.writeDouble(locationBaiduLat);
        dest.writeDouble(locationBaiduLng);
    }

    protected User(Parcel in) {
        id = in.readLong();
        userName = in.readString();
        nickName = in.readString();
        loginKey = in.readString();
        avatarImg = in.readString();
        backgroundImg = in.readString();
        gender = in.readInt();
        age = in.readInt();
        telPhone = in.readString();
        email = in.readString();
        birthday = in.readString();
        personalSign = in.readString();
        emotionStatus = in.readInt();
        userCity = in.readString();
        wantGo = in.readString();
        hadGo = in.readString();
        interest = in.readString();
        level = in.readInt();
        feedNum = in.readInt();
        driveNum = in.readInt();
        travelNoteNum = in.readInt();
        followed = in.readInt();
        locationBaiduLat = in.readDouble();
        locationBaiduLng = in.readDouble();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
