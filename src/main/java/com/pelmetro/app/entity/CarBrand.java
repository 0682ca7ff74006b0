/*
 * Car brand record with an id, name, letter index and logo, made Parcelable so it can travel in
 * Intents or Bundles.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 车型品牌
 */
public class CarBrand extends BaseEntity {
    private long id;
    private String name;
    private String letterIndex;
    private String logo;

    public long getId() {
        return id;
    }

    public String getLetterIndex() {
        return letterIndex;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLetterIndex(String letterIndex) {
        this.letterIndex = letterIndex;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes id, name, letterIndex and logo in that order, and CREATOR reads the same sequence. A
     * field added here needs a matching read at the same position, or every later read gets the
     * wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(letterIndex);
        dest.writeString(logo);
    }

    public static final Parcelable.Creator<CarBrand> CREATOR = new Parcelable.Creator<CarBrand>() {
        @Override
        public CarBrand createFromParcel(Parcel source) {
            CarBrand brand = new CarBrand();
            brand.id = source.readLong();
            brand.name = source.readString();
            brand.letterIndex = source.readString();
            brand.logo = source.readString();
            return brand;
        }

        @Override
        public CarBrand[] newArray(int size) {
            return new CarBrand[size];
        }
    };
}
