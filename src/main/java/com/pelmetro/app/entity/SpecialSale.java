/*
 * Carries one sale item: id, name, unit price, a degree value, browse, sale and like counters, a
 * cover image, a creation time string, a creator id and a status code. It has plain accessors and
 * a debug toString. For Parcel support, writeToParcel and CREATOR walk the fields in declaration
 * order, so the two must change together.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class SpecialSale extends BaseEntity {

    private long id;
    private String name;
    /**
     * unitPrice and degree are doubles, so values such as 0.1 are held as binary approximations;
     * nothing in this class rounds them.
     */
    private double unitPrice;
    private double degree;
    /**
     * browseNum, saleNum and likeNum are ints set only through setters or the parcel; nothing here
     * increments them or keeps them non-negative.
     */
    private int browseNum;
    private int saleNum;
    private int likeNum;
    private String coverImg;
    /**
     * Kept as the raw string and never parsed into a date, so its format is whatever the setter or
     * the parcel supplied.
     */
    private String createTime;
    private long creatorId;
    /**
     * Integer status code; no values are defined in the shown code.
     */
    private int status;

    public int getBrowseNum() {
        return browseNum;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public double getDegree() {
        return degree;
    }

    public long getId() {
        return id;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public String getName() {
        return name;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public int getStatus() {
        return status;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setBrowseNum(int browseNum) {
        this.browseNum = browseNum;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setDegree(double degree) {
        this.degree = degree;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSaleNum(int saleNum) {
        this.saleNum = saleNum;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    @Override
    public String toString() {
        // Quotes only the string fields. A null name prints as name='null', while an id of 7
        // prints bare as id=7.
        return "SpecialSale{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", unitPrice=" + unitPrice +
                ", degree=" + degree +
                ", browseNum=" + browseNum +
                ", saleNum=" + saleNum +
                ", likeNum=" + likeNum +
                ", coverImg='" + coverImg + '\'' +
                ", createTime='" + createTime + '\'' +
                ", creatorId=" + creatorId +
                ", status=" + status +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write sequence is long, string, two doubles, three ints, two strings, long, int.
        // createFromParcel expects exactly this sequence.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeDouble(this.unitPrice);
        dest.writeDouble(this.degree);
        dest.writeInt(this.browseNum);
        dest.writeInt(this.saleNum);
        dest.writeInt(this.likeNum);
        dest.writeString(this.coverImg);
        dest.writeString(this.createTime);
        dest.writeLong(this.creatorId);
        dest.writeInt(this.status);
    }

    public static final Parcelable.Creator<SpecialSale> CREATOR = new Parcelable.Creator<SpecialSale>() {
        @Override
        public SpecialSale createFromParcel(Parcel source) {
            // Built with the no-argument constructor and filled directly. Each read type must
            // match the write at the same position: a readInt where a double was written would
            // shift every later field.
            SpecialSale special = new SpecialSale();
            special.id = source.readLong();
            special.name = source.readString();
            special.unitPrice = source.readDouble();
            special.degree = source.readDouble();
            special.browseNum = source.readInt();
            special.saleNum = source.readInt();
            special.likeNum = source.readInt();
            special.coverImg = source.readString();
            special.createTime = source.readString();
            special.creatorId = source.readLong();
            special.status = source.readInt();
            return special;
        }

        @Override
        public SpecialSale[] newArray(int size) {
            return new SpecialSale[size];
        }
    };
}
