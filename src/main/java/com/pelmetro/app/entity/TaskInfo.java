/*
 * Holds one task entry with a score, isFinish and isRule values, three text fields and three type
 * codes, and parcels it for passing between Android components. writeToParcel writes the
 * BaseEntity part, then ten fields: ints, apart from three strings. CREATOR hands the parcel to
 * the protected constructor, which reads the fields in that same order. isFinish and isRule are
 * stored as ints and are never checked or converted to booleans.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class TaskInfo extends BaseEntity implements Parcelable {

    private int score;
    /**
     * An int rather than a boolean; any value that is set is stored and parcelled unchanged.
     */
    private int isFinish;
    /**
     * Unlike the long ids in the other entities here, this id is an int and is parcelled with
     * writeInt, so changing its type means changing both parcel methods.
     */
    private int id;
    private int isRule;
    private String desc;
    private String shortDesc;
    private String name;
    private int actionType;
    private int type;
    private int code;

    public int getActionType() {
        return actionType;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public int getIsRule() {
        return isRule;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public int getType() {
        return type;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public void setIsRule(int isRule) {
        this.isRule = isRule;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR; it delegates to the protected constructor.
     */
    public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel source) {
            return new TaskInfo(source);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };

    /**
     * Kept because declaring the Parcel constructor removes the implicit no-arg constructor.
     */
    public TaskInfo() {
    }

    /**
     * Reads mirror writeToParcel: four ints, three strings, then three ints. Any change to one
     * order must be made to the other.
     */
    protected TaskInfo(Parcel in) {
        this.score = in.readInt();
        this.isFinish = in.readInt();
        this.id = in.readInt();
        this.isRule = in.readInt();
        this.desc = in.readString();
        this.shortDesc = in.readString();
        this.name = in.readString();
        this.actionType = in.readInt();
        this.type = in.readInt();
        this.code = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part is written before score, at the front of the parcel.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.score);
        dest.writeInt(this.isFinish);
        dest.writeInt(this.id);
        dest.writeInt(this.isRule);
        dest.writeString(this.desc);
        dest.writeString(this.shortDesc);
        dest.writeString(this.name);
        dest.writeInt(this.actionType);
        dest.writeInt(this.type);
        dest.writeInt(this.code);
    }
}
