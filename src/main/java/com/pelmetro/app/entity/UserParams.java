/*
 * Collects a user's profile and car settings in one Parcelable object: names, images, personal
 * details, city, travel interests and vehicle data. Numeric fields start at -1 instead of 0, while
 * strings stay null until set. writeToParcel writes twenty fields after BaseEntity's part in a
 * fixed order, and CREATOR reads them back into a fresh instance in that order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class UserParams extends BaseEntity {

  private String userName;
  private String avatarImg;
  private String nickName;
  /**
   * Because -1 is the initial value, a fresh UserParams reports -1 rather than 0 until a setter
   * runs. This holds for gender, age, emotionStatus, constellation, both car ids, driveYears and
   * carType.
   */
  private int gender = -1;
  private int age = -1;
  private String birthday;
  private String backgroundImg;
  private int emotionStatus = -1;
  private int constellation = -1;
  private String userCity;
  private String personalSign;
  private String wantGo;
  private String interest;
  /**
   * These two ids are longs that also default to -1. UserCar holds the same ids but leaves them at
   * Java's default 0.
   */
  private long carBrandId = -1;
  private long carModelId = -1;
  private String carNo;
  /**
   * driveYears is an int here, whereas UserCar stores it as a String, so moving a value between
   * the two needs a conversion.
   */
  private int driveYears = -1;
  private String engineNo;
  private int carType = -1;
  /**
   * hadGo is declared after carType and is the last value written to the parcel.
   */
  private String hadGo;

  public int getAge() {
    return age;
  }

  public String getAvatarImg() {
    return avatarImg;
  }

  public String getBackgroundImg() {
    return backgroundImg;
  }

  public String getBirthday() {
    return birthday;
  }

  public long getCarBrandId() {
    return carBrandId;
  }

  public long getCarModelId() {
    return carModelId;
  }

  public String getCarNo() {
    return carNo;
  }

  public int getCarType() {
    return carType;
  }

  public int getConstellation() {
    return constellation;
  }

  public int getDriveYears() {
    return driveYears;
  }

  public int getEmotionStatus() {
    return emotionStatus;
  }

  public String getEngineNo() {
    return engineNo;
  }

  public int getGender() {
    return gender;
  }

  public String getHadGo() {
    return hadGo;
  }

  public String getInterest() {
    return interest;
  }

  public String getNickName() {
    return nickName;
  }

  public String getPersonalSign() {
    return personalSign;
  }

  public String getUserCity() {
    return userCity;
  }

  public String getUserName() {
    return userName;
  }

  public String getWantGo() {
    return wantGo;
  }

  public void setAge(int age) {
    this.age = age;
  }

  public void setAvatarImg(String avatarImg) {
    this.avatarImg = avatarImg;
  }

  public void setBackgroundImg(String backgroundImg) {
    this.backgroundImg = backgroundImg;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public void setCarBrandId(long carBrandId) {
    this.carBrandId = carBrandId;
  }

  public void setCarModelId(long carModelId) {
    this.carModelId = carModelId;
  }

  public void setCarNo(String carNo) {
    this.carNo = carNo;
  }

  public void setCarType(int carType) {
    this.carType = carType;
  }

  public void setConstellation(int constellation) {
    this.constellation = constellation;
  }

  public void setDriveYears(int driveYears) {
    this.driveYears = driveYears;
  }

  public void setEmotionStatus(int emotionStatus) {
    this.emotionStatus = emotionStatus;
  }

  public void setEngineNo(String engineNo) {
    this.engineNo = engineNo;
  }

  public void setGender(int gender) {
    this.gender = gender;
  }

  public void setHadGo(String hadGo) {
    this.hadGo = hadGo;
  }

  public void setInterest(String interest) {
    this.interest = interest;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public void setPersonalSign(String personalSign) {
    this.personalSign = personalSign;
  }

  public void setUserCity(String userCity) {
    this.userCity = userCity;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setWantGo(String wantGo) {
    this.wantGo = wantGo;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The parcel order is the format: strings and numbers interleave exactly as listed. CREATOR
    // has to read the same types in the same positions, because reading an int where a string was
    // written would shift every later value.
    dest.writeString(this.userName);
    dest.writeString(this.avatarImg);
    dest.writeString(this.nickName);
    dest.writeInt(this.gender);
    dest.writeInt(this.age);
    dest.writeString(this.birthday);
    dest.writeString(this.backgroundImg);
    dest.writeInt(this.emotionStatus);
    dest.writeInt(this.constellation);
    dest.writeString(this.userCity);
    dest.writeString(this.personalSign);
    dest.writeString(this.wantGo);
    dest.writeString(this.interest);
    // From here the sequence runs as two longs, then string, int, string, int, string. Each read
    // in CREATOR uses the matching readLong, readString or readInt.
    dest.writeLong(this.carBrandId);
    dest.writeLong(this.carModelId);
    dest.writeString(this.carNo);
    dest.writeInt(this.driveYears);
    dest.writeString(this.engineNo);
    dest.writeInt(this.carType);
    dest.writeString(this.hadGo);
  }

  public static final Parcelable.Creator<UserParams> CREATOR = new Parcelable.Creator<UserParams>() {
    @Override
    public UserParams createFromParcel(Parcel source) {
      // The new instance starts with the -1 defaults, but every numeric field is then overwritten
      // from the parcel. The result therefore holds whatever was written.
      UserParams params = new UserParams();
      params.userName = source.readString();
      params.avatarImg = source.readString();
      params.nickName = source.readString();
      // A field that was still -1 when written comes back as -1, so the default survives a round
      // trip. For example, a never-set gender is written as -1 and read back as -1.
      params.gender = source.readInt();
      params.age = source.readInt();
      params.birthday = source.readString();
      params.backgroundImg = source.readString();
      params.emotionStatus = source.readInt();
      params.constellation = source.readInt();
      params.userCity = source.readString();
      params.personalSign = source.readString();
      params.wantGo = source.readString();
      params.interest = source.readString();
      params.carBrandId = source.readLong();
      params.carModelId = source.readLong();
      params.carNo = source.readString();
      params.driveYears = source.readInt();
      params.engineNo = source.readString();
      params.carType = source.readInt();
      params.hadGo = source.readString();
      return params;
    }

    @Override
    public UserParams[] newArray(int size) {
      return new UserParams[size];
    }
  };
}
