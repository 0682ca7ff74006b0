/*
 * Stores one GPS fix of a run record: the time, longitude and latitude, plus the distance and
 * speed at that point. xUtils maps the annotated fields to the GpsRecord table, using _id as the
 * key and runRecordId to link the fix to its local run record. runRecordRemoteId is transient, so
 * it lives only in memory and in parcels. Fields marked serialize=false are left out of fastjson
 * output. upStatus holds STATUS_DEFAULT or STATUS_UPLOADED to show whether the fix has been
 * uploaded.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.pelmetro.app.base.BaseEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "GpsRecord")
public class GpsRecord extends BaseEntity {

    /**
     * A new GpsRecord starts with upStatus 0, which equals STATUS_DEFAULT, because the constructor
     * leaves the int field unset.
     */
    public static final int STATUS_DEFAULT = 0;    // 初始状态，Gps数据还没有上传
    public static final int STATUS_UPLOADED = 1;   // 已经上传

    @JSONField(serialize = false)
    @Id
    @Column(column = "id")
    private long _id;   // 数据库ID

    @JSONField(serialize = false)
    @Column(column = "runRecordId")
    private long runRecordId;   // 对应的RunRecordID

    @Transient
    private long runRecordRemoteId; // 对应的远程行车记录ID，不保存到数据库

    @Column(column = "time")
    private long time;

    @Column(column = "longitude")
    private double longitude;

    @Column(column = "latitude")
    private double latitude;

    @JSONField(serialize = false)
    @Column(column = "distance")
    private double distance;

    @JSONField(serialize = false)
    @Column(column = "speed")
    private double speed;

    @JSONField(serialize = false)
    @Column(column = "upStatus")
    private int upStatus;    // 上传状态，取值 STATUS_DEFAULT / STATUS_UPLOADED

    public GpsRecord() {
    }

    public double getDistance() {
        return distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getRunRecordId() {
        return runRecordId;
    }

    public long getRunRecordRemoteId() {
        return runRecordRemoteId;
    }

    public double getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public int getUpStatus() {
        return upStatus;
    }

    public long get_id() {
        return _id;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRunRecordId(long runRecordId) {
        this.runRecordId = runRecordId;
    }

    public void setRunRecordRemoteId(long runRecordRemoteId) {
        this.runRecordRemoteId = runRecordRemoteId;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUpStatus(int upStatus) {
        this.upStatus = upStatus;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        return "GpsRecord{" +
                "_id=" + _id +
                ", runRecordId=" + runRecordId +
                ", runRecordRemoteId=" + runRecordRemoteId +
                ", time=" + time +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", distance=" + distance +
                ", speed=" + speed +
                ", upStatus=" + upStatus +
                '}';
    }

    /**
     * Reads all nine fields in the exact order writeToParcel writes them, including the transient
     * runRecordRemoteId; reading a double where a long was written would give wrong values for
     * that field and every field after it.
     */
    protected GpsRecord(Parcel in) {
        _id = in.readLong();
        runRecordId = in.readLong();
        runRecordRemoteId = in.readLong();
        time = in.readLong();
        longitude = in.readDouble();
        latitude = in.readDouble();
        distance = in.readDouble();
        speed = in.readDouble();
        upStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseEntity's data goes first, ahead of the nine GPS fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(_id);
        dest.writeLong(runRecordId);
        dest.writeLong(runRecordRemoteId);
        dest.writeLong(time);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeDouble(distance);
        dest.writeDouble(speed);
        dest.writeInt(upStatus);
    }

    public static final Parcelable.Creator<GpsRecord> CREATOR = new Parcelable.Creator<GpsRecord>() {
        @Override
        public GpsRecord createFromParcel(Parcel in) {
            return new GpsRecord(in);
        }

        @Override
        public GpsRecord[] newArray(int size) {
            return new GpsRecord[size];
        }
    };
}
