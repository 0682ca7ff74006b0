/*
 * Stores an accumulated duration and a last-time string for each id, both as an xUtils database
 * row and as a Parcelable. The annotations map each field to a table column. On the parcel side,
 * BaseEntity's part is written first, followed by id, duration and lastTime, and the Parcel
 * constructor reads those three back in that order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class UserDuration extends BaseEntity {

  /**
   * id is the primary key with auto-increment switched off. The database does not generate it, so
   * it has to be set before the row is saved.
   */
  @Id
  @NoAutoIncrement
  @Column(column = "id")
  private long id;

  @Column(column = "duration")
  private long duration;

  /**
   * lastTime is kept as a String, and no format is enforced on it here.
   */
  @Column(column = "lastTime")
  private String lastTime;

  public UserDuration() {
  }

  /**
   * CREATOR builds instances through this constructor, reading the three fields in their write
   * order.
   */
  protected UserDuration(Parcel in) {
    id = in.readLong();
    duration = in.readLong();
    lastTime = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeLong(id);
    dest.writeLong(duration);
    dest.writeString(lastTime);
  }

  public static final Parcelable.Creator<UserDuration> CREATOR = new Parcelable.Creator<UserDuration>() {
    @Override
    public UserDuration createFromParcel(Parcel in) {
      return new UserDuration(in);
    }

    @Override
    public UserDuration[] newArray(int size) {
      return new UserDuration[size];
    }
  };

  public long getDuration() {
    return duration;
  }

  public long getId() {
    return id;
  }

  public String getLastTime() {
    return lastTime;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setLastTime(String lastTime) {
    this.lastTime = lastTime;
  }

  @Override
  public String toString() {
    return "UserDuration{" +
            "id=" + id +
            ", duration=" + duration +
            ", lastTime='" + lastTime + '\'' +
            '}';
  }

}
