/*
 * Maps a province to a row of the local Province table through xUtils annotations and lets it
 * travel in a Parcel. Both the table columns and the parcel carry just id and name, in that order.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 省份，存于本地库 Province 表
 */
@Table(name = "Province")
public class Province extends BaseEntity {
    /**
     * The id column is the key and the database does not generate it, so each Province needs its
     * id set by the caller before it is saved.
     */
    @Id
    @NoAutoIncrement
    @Column(column = "id")
    private long id;
    @Column(column = "name")
    private String name;

    public Province() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(name);
    }

    protected Province(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    public static final Parcelable.Creator<Province> CREATOR = new Parcelable.Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel source) {
            return new Province(source);
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
}
