/*
 * Holds a user's summary figures (drive count, feed count, travel note count, hours, mails and
 * level) and makes them Parcelable. The Parcel constructor and writeToParcel handle the same six
 * values in the same order: three ints, two doubles, then level.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class UserMine extends BaseEntity {

  private int driveNum;

  private int feedCount;

  private int travelNoteNum;

  /**
   * hours and mails are doubles, so fractional values are kept both in memory and across the
   * parcel.
   */
  private double hours;

  private double mails;

  private int level;

  public UserMine() {
  }

  /**
   * Reads driveNum, feedCount, travelNoteNum, hours, mails and level in that sequence. The
   * sequence has to stay aligned with writeToParcel at the end of the class.
   */
  protected UserMine(Parcel in) {
    driveNum = in.readInt();
    feedCount = in.readInt();
    travelNoteNum = in.readInt();
    hours = in.readDouble();
    mails = in.readDouble();
    level = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<UserMine> CREATOR = new Parcelable.Creator<UserMine>() {
    @Override
    public UserMine createFromParcel(Parcel in) {
      return new UserMine(in);
    }

    @Override
    public UserMine[] newArray(int size) {
      return new UserMine[size];
    }
  };

  public int getDriveNum() {
    return driveNum;
  }

  public int getFeedCount() {
    return feedCount;
  }

  public double getHours() {
    return hours;
  }

  public int getLevel() {
    return level;
  }

  public double getMails() {
    return mails;
  }

  public int getTravelNoteNum() {
    return travelNoteNum;
  }

  public void setDriveNum(int driveNum) {
    this.driveNum = driveNum;
  }

  public void setFeedCount(int feedCount) {
    this.feedCount = feedCount;
  }

  public void setHours(double hours) {
    this.hours = hours;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  /**
   * The parameter is named differently from the field it sets, but the value lands in mails and is
   * what getMails returns.
   */
  public void setMails(double drivingMileage) {
    this.mails = drivingMileage;
  }

  public void setTravelNoteNum(int travelNoteNum) {
    this.travelNoteNum = travelNoteNum;
  }

  @Override
  public String toString() {
    // level is not part of this string, so two instances that differ only in level print the same.
    return "UserMine{" +
            "driveNum=" + driveNum +
            ", feedCount=" + feedCount +
            ", travelNoteNum=" + travelNoteNum +
            ", hours=" + hours +
            ", mails=" + mails +
            '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // After BaseEntity's part come the three ints and the two doubles, and level is written last.
    super.writeToParcel(dest, flags);
    dest.writeInt(driveNum);
    dest.writeInt(feedCount);
    dest.writeInt(travelNoteNum);
    dest.writeDouble(hours);
    dest.writeDouble(mails);
    dest.writeInt(level);
  }
}
