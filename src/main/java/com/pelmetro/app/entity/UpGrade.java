/*
 * Pairs a current level with a previous one and offers empty, direct and parcel-based
 * construction. writeToParcel adds both ints after BaseEntity's data, and the Parcel constructor
 * reads them back in the same order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class UpGrade extends BaseEntity {


  private int currentLevel;

  private int lastLevel;

  public int getCurrentLevel() {
    return currentLevel;
  }

  public void setCurrentLevel(int currentLevel) {
    this.currentLevel = currentLevel;
  }

  public int getLastLevel() {
    return lastLevel;
  }

  public void setLastLevel(int lastLevel) {
    this.lastLevel = lastLevel;
  }

  public UpGrade() {
  }

  public UpGrade(int currentLevel, int lastLevel) {
    this.currentLevel = currentLevel;
    this.lastLevel = lastLevel;
  }

  /**
   * CREATOR builds instances through this constructor. It reads currentLevel then lastLevel,
   * matching the write order.
   */
  protected UpGrade(Parcel in) {
    currentLevel = in.readInt();
    lastLevel = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(currentLevel);
    dest.writeInt(lastLevel);
  }

  public static final Parcelable.Creator<UpGrade> CREATOR = new Parcelable.Creator<UpGrade>() {
    @Override
    public UpGrade createFromParcel(Parcel in) {
      return new UpGrade(in);
    }

    @Override
    public UpGrade[] newArray(int size) {
      return new UpGrade[size];
    }
  };
}
