/*
 * Represents one named setting as a string name and a string value under a numeric id. xUtils
 * column annotations map it to a table, and it travels through a Parcel in the field order id,
 * name, value.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class Setting extends BaseEntity {
    @Column(column = "id")
    @Id
    @NoAutoIncrement
    private long settingId;
    @Column(column = "name")
    private String settingName;
    /**
     * The value is kept as text, so callers must convert numeric or boolean settings themselves.
     */
    @Column(column = "value")
    private String settingValue;

    public long getSettingId() {
        return settingId;
    }

    public String getSettingName() {
        return settingName;
    }

    public String getSettingValue() {
        return settingValue;
    }

    public void setSettingId(long settingId) {
        this.settingId = settingId;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The three writes define the format that createFromParcel reads back: a long, then name,
        // then value.
        dest.writeLong(this.settingId);
        dest.writeString(this.settingName);
        dest.writeString(this.settingValue);
    }

    public static final Parcelable.Creator<Setting> CREATOR = new Parcelable.Creator<Setting>() {
        @Override
        public Setting createFromParcel(Parcel source) {
            // Fields are assigned directly after the no-argument constructor, read in the same id,
            // name, value order that writeToParcel uses.
            Setting setting = new Setting();
            setting.settingId = source.readLong();
            setting.settingName = source.readString();
            setting.settingValue = source.readString();

            return setting;
        }

        @Override
        public Setting[] newArray(int size) {
            return new Setting[size];
        }
    };
}
