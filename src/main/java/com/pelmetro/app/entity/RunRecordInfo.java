/*
 * Bundles a time value, an integer count and a long distance into a Parcelable entity. It offers
 * plain accessors, a debug toString, and a protected Parcel constructor that CREATOR calls.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class RunRecordInfo extends BaseEntity {
    private long time;
    private int count;
    private long distance;

    public RunRecordInfo() {}

    /**
     * Reads long, int, long in the same order writeToParcel writes time, count and distance.
     * Changing one side without the other shifts every later value.
     */
    protected RunRecordInfo(Parcel in) {
        time = in.readLong();
        count = in.readInt();
        distance = in.readLong();
    }

    /**
     * Returns 0: the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() { return this.count; }
    public long getDistance() { return this.distance; }
    public long getTime() { return this.time; }
    public void setCount(int count) { this.count = count; }
    public void setDistance(long distance) { this.distance = distance; }
    public void setTime(long time) { this.time = time;}

    @Override
    public String toString() {
        // Debug text built from the three fields; for example, time=5, count=2, distance=300 gives
        // RunRecordInfo{time=5, count=2, distance=300}.
        return "RunRecordInfo{" +
                "time=" + time +
                ", count=" + count +
                ", distance=" + distance +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(time);
        dest.writeInt(count);
        dest.writeLong(distance);
    }

    public static final Parcelable.Creator<RunRecordInfo> CREATOR = new Parcelable.Creator<RunRecordInfo>() {
        @Override
        public RunRecordInfo createFromParcel(Parcel in) {
            return new RunRecordInfo(in);
        }

        @Override
        public RunRecordInfo[] newArray(int size) {
            return new RunRecordInfo[size];
        }
    };
}
