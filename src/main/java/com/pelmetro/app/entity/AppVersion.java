/*
 * Parcelable holder for the version fields returned by the update endpoint: a version number,
 * version name, package url and update notes, copied field by field into and out of a Parcel.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

/**
 * 应用版本（/api/app/update 的 result）
 */
public class AppVersion extends BaseEntity {
    private int versionNum;
    private String versionName;
    private String url;  // 安装包地址
    private String des;  // 更新说明

    public AppVersion() {
    }

    public int getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, then the four fields in a fixed order.
        super.writeToParcel(dest, flags);
        dest.writeInt(versionNum);
        dest.writeString(versionName);
        dest.writeString(url);
        dest.writeString(des);
    }

    /**
     * Reads the fields in the same order and types that writeToParcel writes them; adding a field
     * means changing both places together.
     */
    protected AppVersion(Parcel in) {
        versionNum = in.readInt();
        versionName = in.readString();
        url = in.readString();
        des = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<AppVersion> CREATOR = new Parcelable.Creator<AppVersion>() {
        @Override
        public AppVersion createFromParcel(Parcel source) {
            return new AppVersion(source);
        }

        @Override
        public AppVersion[] newArray(int size) {
            return new AppVersion[size];
        }
    };
}
