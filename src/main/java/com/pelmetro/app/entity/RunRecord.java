/*
 * Describes one run: start and end times, duration, distance, average and top speed, start and end
 * coordinates, the owning user, a remote id, an upload state and an end flag. xUtils maps it to
 * the RunRecord table, where the @Column fields become columns. The @Transient fields (current
 * speed, the GPS point list and a checked flag) exist only in memory. For Parcel transport, every
 * field, transient ones included, is written and read in one shared order. GpsRecord items travel
 * as a typed list and booleans as single bytes.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.List;

@Table(name = "RunRecord")
public class RunRecord extends BaseEntity {

    /**
     * These upload state codes are held in upStatus and saved in its column. The shown code
     * defines them but enforces no order of transitions between them.
     */
    public static final int UP_STATUS_DEFAULT = 0;  // 未上传
    public static final int UP_STATUS_WAIT = 1;     // 等待上传
    public static final int UP_STATUS_PROCESS = 2;  // 上传中
    public static final int UP_STATUS_SUCCESS = 3;  // 已上传
    public static final int UP_STATUS_FAILED = 4;   // 上传失败


    /**
     * Primary key mapped to column id; it is 0 on a fresh object. remoteId is a separate long that
     * nothing here ties to it.
     */
    @Id (column = "id")
    private  long _id;
    @Column (column = "remoteId")
    private  long remoteId;
    @Column (column = "startTime")
    private  long startTime;
    @Column (column = "endTime")
    private  long endTime;
    @Column (column = "duration")
    private  long duration;
    @Column (column = "distance")
    private  double distance;
    /**
     * Not a column, so a record loaded from the table does not get this filled from the database.
     * It does travel through a Parcel.
     */
    @Transient
    private  double speed;
    @Column (column = "speedAvg")
    private  double speedAvg;
    @Column (column = "speedHigher")
    private  double speedHigher;
    @Column (column = "userID")
    private  long userId;
    @Column (column = "startLongitude")
    private  double startLongitude;
    @Column (column = "startLatitude")
    private  double startLatitude;
    @Column (column = "endLongitude")
    private  double endLongitude;
    @Column (column = "endLatitude")
    private  double endLatitude;
    /**
     * Transient, so the GPS points are neither saved with the row nor loaded with it; callers must
     * fill this list themselves. It may be null, and writeTypedList and createTypedArrayList both
     * carry null across.
     */
    @Transient
    private List<GpsRecord> gpsRecordList;
    @Transient
    private boolean isChecked;
    @Column (column = "upStatus")
    private  int upStatus;
    /**
     * Stored as a column. In the Parcel form it is encoded as one byte, 1 for true and 0 for
     * false.
     */
    @Column (column = "isEnd")
    private boolean isEnd;


    /**
     * Public no-argument constructor, so an instance can be created without a Parcel and then
     * filled through setters.
     */
    public RunRecord() {

    }

    /**
     * Reads fields in exactly the order the field writes in writeToParcel use: five longs, three
     * speed doubles after distance, userId, four coordinates, the GPS list, then the checked byte,
     * the status int and the end byte. Any new field must be added at the same position on both
     * sides.
     */
    protected RunRecord(Parcel in) {
        _id = in.readLong();
        remoteId = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readLong();
        distance = in.readDouble();
        speed = in.readDouble();
        speedAvg = in.readDouble();
        speedHigher = in.readDouble();
        userId = in.readLong();
        startLongitude = in.readDouble();
        startLatitude = in.readDouble();
        endLongitude = in.readDouble();
        endLatitude = in.readDouble();
        // Returns null when a null list was written. Otherwise it returns a new ArrayList of
        // GpsRecord items, each built by GpsRecord.CREATOR.
        gpsRecordList = in.createTypedArrayList(GpsRecord.CREATOR);
        // Any non-zero byte counts as true, matching the 1/0 encoding in writeToParcel.
        isChecked = in.readByte() != 0;
        upStatus = in.readInt();
        isEnd = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RunRecord> CREATOR = new Parcelable.Creator<RunRecord>() {
        @Override
        public RunRecord createFromParcel(Parcel in) {
            return new RunRecord(in);
        }

        @Override
        public RunRecord[] newArray(int size) {
            return new RunRecord[size];
        }
    };

    /**
     * Returns 0, declaring that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public double getDistance() { return this.distance; }
    public long getDuration() { return this.duration; }
    public double getEndLatitude() { return this.endLatitude; }
    public double getEndLongitude() {return this.endLongitude; }
    public long getEndTime() { return this.endTime; }
    public List<GpsRecord> getGpsRecordList() { return this.gpsRecordList; }
    public long getRemoteId() { return this.remoteId; }
    public double getSpeed() { return this.speed; }
    public double getSpeedAvg() { return this.speedAvg; }
    public double getSpeedHigher() { return this.speedHigher; }
    public double getStartLatitude() { return this.startLatitude; }
    public double getStartLongitude() { return this.startLongitude; }
    public long getStartTime() { return this.startTime; }
    public int getUpStatus() { return this.upStatus; }
    public long getUserId() { return this.userId; }
    public long get_id() { return this._id; }
    public boolean isChecked() { return this.isChecked; }
    public boolean isEnd() { return this.isEnd; }
    public void setChecked(boolean isChecked) { this.isChecked = isChecked; }
    public void setDistance(double distance) { this.distance = distance; }
    public void setDuration(long duration) { this.duration = duration; }
    public void setEnd(boolean isEnd) { this.isEnd = isEnd; }
    public void setEndLatitude(double endLatitude) { this.endLatitude = endLatitude; }
    public void setEndLongitude(double endLongitude) { this.endLongitude = endLongitude; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setGpsRecordList(List<GpsRecord> gpsRecordList) { this.gpsRecordList = gpsRecordList; }
    public void setRemoteId(long remoteId) { this.remoteId = remoteId; }
    public void setSpeed(double speed) { this.speed = speed; }
    public void setSpeedAvg(double speedAvg) { this.speedAvg = speedAvg; }
    public void setSpeedHigher(double speedHigher) { this.speedHigher = speedHigher; }
    public void setStartLatitude(double startLatitude) { this.startLatitude = startLatitude; }
    public void setStartLongitude(double startLongitude) { this.startLongitude = startLongitude; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setUpStatus(int upStatus) { this.upStatus = upStatus; }
    public void setUserId(long userId) { this.userId = userId; }
    public void set_id(long _id) { this._id = _id; }

    /**
     * Writes every field, including the transient ones. A parcelled copy therefore keeps speed,
     * GPS points and the checked flag, even though the database row does not.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(_id);
        dest.writeLong(remoteId);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeDouble(distance);
        dest.writeDouble(speed);
        dest.writeDouble(speedAvg);
        dest.writeDouble(speedHigher);
        dest.writeLong(userId);
        dest.writeDouble(startLongitude);
        dest.writeDouble(startLatitude);
        dest.writeDouble(endLongitude);
        dest.writeDouble(endLatitude);
        // A null list is written as a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(gpsRecordList);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeInt(upStatus);
        dest.writeByte((byte) (isEnd ? 1 : 0));
    }
}
