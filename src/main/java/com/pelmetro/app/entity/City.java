/*
 * City record that works both as a database row and as a Parcelable. The xUtils Table annotation
 * maps it to the table AllCity, and fields marked Column go to the named columns. Fields marked
 * Transient are skipped by the database layer. id is the primary key, supplied by the caller
 * rather than generated. writeToParcel and CREATOR carry every field declared here, transient ones
 * included, in one fixed order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "AllCity")
public class City extends BaseEntity {
    /**
     * NoAutoIncrement stops the database from assigning ids, so id has to be set before the row is
     * saved. The boxed Long lets it stay null until then.
     */
    @Id
    @NoAutoIncrement
    @Column(column = "id")
    private Long id;
    /**
     * provinceId is also a boxed Long, so a city with no known province can keep a null value.
     */
    @Column(column = "province_id")
    private Long provinceId;
    @Column(column = "name")
    private String name;
    @Column(column = "en_name")
    private String enName;
    @Column(column = "full_code")
    private String fullCode;
    @Column(column = "short_code")
    private String shortCode;
    @Column(column = "bd_code")
    private String baiduCode;
    @Column(column = "gd_code")
    private String gaodeCode;
    /**
     * areaCode and the other Transient fields below are not stored in AllCity. They exist only in
     * memory and in parcels, so a City loaded from the table has them at their defaults (null or
     * 0).
     */
    @Transient
    private String areaCode;
    private String coverImg;
    /**
     * Declared longitude first, but the parcel code writes and reads latitude first; what must
     * match is the parcel order, not the declaration order.
     */
    private double locationBaiduLng;
    private double locationBaiduLat;
    @Transient
    private int tourNum;
    @Transient
    private int likeNum;
    private int isHot;
    @Transient
    private int strategyNum;
    @Transient
    private int travelNoteNum;
    @Transient
    private int carClubNum;
    @Transient
    private int specialNum;
    private int sort;
    @Transient
    private String detailImg;
    @Transient
    private int isHasGo;
    @Transient
    private int isWantGo;
    /**
     * userCollected is a transient long, unlike the other counters, which are ints.
     */
    @Transient
    private long userCollected;
    private String des;

    public String getAreaCode() {
        return areaCode;
    }

    public String getBaiduCode() {
        return baiduCode;
    }

    public int getCarClubNum() {
        return carClubNum;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getDes() {
        return des;
    }

    public String getDetailImg() {
        return detailImg;
    }

    public String getEnName() {
        return enName;
    }

    public String getFullCode() {
        return fullCode;
    }

    public String getGaodeCode() {
        return gaodeCode;
    }

    public Long getId() {
        return id;
    }

    public int getIsHasGo() {
        return isHasGo;
    }

    public int getIsHot() {
        return isHot;
    }

    public int getIsWantGo() {
        return isWantGo;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public double getLocationBaiduLat() {
        return locationBaiduLat;
    }

    public double getLocationBaiduLng() {
        return locationBaiduLng;
    }

    public String getName() {
        return name;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public String getShortCode() {
        return shortCode;
    }

    public int getSort() {
        return sort;
    }

    public int getSpecialNum() {
        return specialNum;
    }

    public int getStrategyNum() {
        return strategyNum;
    }

    public int getTourNum() {
        return tourNum;
    }

    public int getTravelNoteNum() {
        return travelNoteNum;
    }

    public long getUserCollected() {
        return userCollected;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setBaiduCode(String baiduCode) {
        this.baiduCode = baiduCode;
    }

    public void setCarClubNum(int carClubNum) {
        this.carClubNum = carClubNum;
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

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setFullCode(String fullCode) {
        this.fullCode = fullCode;
    }

    public void setGaodeCode(String gaodeCode) {
        this.gaodeCode = gaodeCode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsHasGo(int isHasGo) {
        this.isHasGo = isHasGo;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setIsWantGo(int isWantGo) {
        this.isWantGo = isWantGo;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setLocationBaiduLat(double locationBaiduLat) {
        this.locationBaiduLat = locationBaiduLat;
    }

    public void setLocationBaiduLng(double locationBaiduLng) {
        this.locationBaiduLng = locationBaiduLng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSpecialNum(int specialNum) {
        this.specialNum = specialNum;
    }

    public void setStrategyNum(int strategyNum) {
        this.strategyNum = strategyNum;
    }

    public void setTourNum(int tourNum) {
        this.tourNum = tourNum;
    }

    public void setTravelNoteNum(int travelNoteNum) {
        this.travelNoteNum = travelNoteNum;
    }

    public void setUserCollected(long userCollected) {
        this.userCollected = userCollected;
    }

    /**
     * Lists the fields up to isWantGo, leaving out userCollected and des. Strings are wrapped in
     * single quotes, so a city with only a name set prints as City{id=null, provinceId=null,
     * name='X', enName='null', ...}.
     */
    @Override
    public String toString() {
        return "City{" +
                "id=" + id +
                ", provinceId=" + provinceId +
                ", name='" + name + '\'' +
                ", enName='" + enName + '\'' +
                ", fullCode='" + fullCode + '\'' +
                ", shortCode='" + shortCode + '\'' +
                ", baiduCode='" + baiduCode + '\'' +
                ", gaodeCode='" + gaodeCode + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", locationBaiduLat=" + locationBaiduLat +
                ", locationBaiduLng=" + locationBaiduLng +
                ", tourNum=" + tourNum +
                ", likeNum=" + likeNum +
                ", isHot=" + isHot +
                ", strategyNum=" + strategyNum +
                ", travelNoteNum=" + travelNoteNum +
                ", carClubNum=" + carClubNum +
                ", specialNum=" + specialNum +
                ", sort=" + sort +
                ", detailImg='" + detailImg + '\'' +
                ", isHasGo=" + isHasGo +
                ", isWantGo=" + isWantGo +
                '}';
    }

    /**
     * Fields are written in a fixed sequence: two boxed values, eight strings, two doubles, eight
     * ints, one string, two ints, one long and one string. CREATOR reads these fields in the same
     * sequence. Changing a type or position on only one side shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // id and provinceId are boxed Long fields that may be null, so they are written with writeValue.
        dest.writeValue(this.id);
        dest.writeValue(this.provinceId);
        dest.writeString(this.name);
        dest.writeString(this.enName);
        dest.writeString(this.fullCode);
        dest.writeString(this.shortCode);
        dest.writeString(this.baiduCode);
        dest.writeString(this.gaodeCode);
        dest.writeString(this.areaCode);
        dest.writeString(this.coverImg);
        // Latitude goes before longitude here, the reverse of the field declarations; CREATOR
        // keeps the same lat-then-lng order.
        dest.writeDouble(this.locationBaiduLat);
        dest.writeDouble(this.locationBaiduLng);
        dest.writeInt(this.tourNum);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.isHot);
        dest.writeInt(this.strategyNum);
        dest.writeInt(this.travelNoteNum);
        dest.writeInt(this.carClubNum);
        dest.writeInt(this.specialNum);
        dest.writeInt(this.sort);
        dest.writeString(this.detailImg);
        dest.writeInt(this.isHasGo);
        dest.writeInt(this.isWantGo);
        dest.writeLong(this.userCollected);
        dest.writeString(this.des);
    }

    /**
     * Each read must match the type written at that position; for example, reading an int where a
     * double was written would misalign every value after it.
     */
    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            City city = new City();
            // id and provinceId are read back as boxed values, so a null that was written stays
            // null.
            city.id = (Long) source.readValue(Long.class.getClassLoader());
            city.provinceId = (Long) source.readValue(Long.class.getClassLoader());
            city.name = source.readString();
            city.enName = source.readString();
            city.fullCode = source.readString();
            city.shortCode = source.readString();
            city.baiduCode = source.readString();
            city.gaodeCode = source.readString();
            city.areaCode = source.readString();
            city.coverImg = source.readString();
            city.locationBaiduLat = source.readDouble();
            city.locationBaiduLng = source.readDouble();
            city.tourNum = source.readInt();
            city.likeNum = source.readInt();
            city.isHot = source.readInt();
            city.strategyNum = source.readInt();
            city.travelNoteNum = source.readInt();
            city.carClubNum = source.readInt();
            city.specialNum = source.readInt();
            city.sort = source.readInt();
            city.detailImg = source.readString();
            city.isHasGo = source.readInt();
            city.isWantGo = source.readInt();
            city.userCollected = source.readLong();
            city.des = source.readString();
            return city;
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
