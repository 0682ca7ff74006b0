/*
 * Carries a delivery address, the same receiver, tel and address trio that Order holds. It parcels
 * the three strings after the parent's data in a fixed order, which the protected constructor
 * reads back.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 收货地址
 */
public class UserAddress extends BaseEntity {
    /**
     * All three values are free text stored as given; tel is a String, so leading zeros or a plus
     * sign are kept.
     */
    private String receiver;
    private String tel;
    private String address;

    public UserAddress() {
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The fields are written in declaration order, and the constructor's reads must stay in
        // that same order.
        dest.writeString(receiver);
        dest.writeString(tel);
        dest.writeString(address);
    }

    protected UserAddress(Parcel in) {
        receiver = in.readString();
        tel = in.readString();
        address = in.readString();
    }

    public static final Parcelable.Creator<UserAddress> CREATOR = new Parcelable.Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel source) {
            return new UserAddress(source);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };
}
