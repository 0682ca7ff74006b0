/*
 * Holds one subject record as plain fields with getters and setters, and moves it between Android
 * components through a Parcel. writeToParcel lets BaseEntity write its part first, then writes the
 * thirteen fields in a fixed order. CREATOR builds an instance with the implicit no-arg
 * constructor and reads the same fields back in that same order. Dates and image references are
 * kept as the strings they were given, with no parsing or checking. toString lists every field for
 * logging.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class Subject extends BaseEntity {
    /**
     * Parcelled as a long, so it is read back with readLong; changing its type means changing both
     * parcel methods together.
     */
    private long id;

    private String title;

    private String subName;

    private String coverImg;

    private String detailImg;

    /**
     * Stored exactly as set; nothing in this class sorts by it or limits its range.
     */
    private int sort;

    private String des;

    private int status;

    private int type;

    /**
     * Raw text with no enforced format; a null value survives a parcel round trip, because
     * writeString and readString both carry null.
     */
    private String startDate;

    private String endDate;

    /**
     * Parcelled like the other ints; nothing here updates it when the record's place in a list
     * changes.
     */
    private int position;

    private int itemCount;

    public String getCoverImg() {
        return coverImg;
    }

    public String getDes() {
        return des;
    }

    public String getDetailImg() {
        return detailImg;
    }

    public String getEndDate() {
        return endDate;
    }

    public long getId() {
        return id;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getPosition() {
        return position;
    }

    public int getSort() {
        return sort;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getStatus() {
        return status;
    }

    public String getSubName() {
        return subName;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setDetailImg(String detailImg) {
        this.detailImg = detailImg;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so null strings print as the word null; the result is for
        // reading in logs, not for parsing back.
        return "Subject{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", subName='" + subName + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", detailImg='" + detailImg + '\'' +
                ", sort=" + sort +
                ", des='" + des + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", position=" + position +
                ", itemCount=" + itemCount +
                '}';
    }


    /**
     * Android looks up this public static final field by the name CREATOR to rebuild Subject
     * objects, so its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<Subject> CREATOR = new Parcelable.Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel in) {
            // No Parcel constructor is declared, so the implicit no-arg constructor is used and
            // the private fields are set directly, which this anonymous class may do because it is
            // nested inside Subject.
            Subject subject = new Subject();
            // Reads follow the writes in writeToParcel exactly: a long, four strings, an int, a
            // string, two ints, two strings, then two ints. A change on one side must be mirrored
            // on the other, or every later field is read from the wrong bytes.
            subject.id = in.readLong();
            subject.title = in.readString();
            subject.subName = in.readString();
            subject.coverImg = in.readString();
            subject.detailImg = in.readString();
            subject.sort = in.readInt();
            subject.des = in.readString();
            subject.status = in.readInt();
            subject.type = in.readInt();
            subject.startDate = in.readString();
            subject.endDate = in.readString();
            subject.position = in.readInt();
            subject.itemCount = in.readInt();
            return subject;
        }

        @Override
        public Subject[] newArray(int size) {
            // Returns an array of the requested size with every slot null, which Parcel fills when
            // it reads typed arrays.
            return new Subject[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes into the parcel before any Subject field.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subName);
        dest.writeString(this.coverImg);
        dest.writeString(this.detailImg);
        dest.writeInt(this.sort);
        dest.writeString(this.des);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeInt(this.position);
        dest.writeInt(this.itemCount);
    }
}
