/*
 * Parcelable car model entry with its id, the id of its brand and the model name.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 车型
 */
public class CarModel extends BaseEntity {
    private long id;
    private long brandId;
    private String model;

    public CarModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBrandId() {
        return brandId;
    }

    public void setBrandId(long brandId) {
        this.brandId = brandId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two longs, then a string; the Parcel constructor must read them back in this order.
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeLong(brandId);
        dest.writeString(model);
    }

    /**
     * Reading brandId before id, for example, would swap the two values silently, since both are
     * longs.
     */
    protected CarModel(Parcel in) {
        id = in.readLong();
        brandId = in.readLong();
        model = in.readString();
    }

    /**
     * Required by Parcelable so the model can travel in Intents and Bundles.
     */
    public static final Parcelable.Creator<CarModel> CREATOR = new Parcelable.Creator<CarModel>() {
        @Override
        public CarModel createFromParcel(Parcel source) {
            return new CarModel(source);
        }

        @Override
        public CarModel[] newArray(int size) {
            return new CarModel[size];
        }
    };
}
