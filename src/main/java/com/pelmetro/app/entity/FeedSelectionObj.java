/*
 * Pairs an int type with a string payload and parcels both after BaseEntity's data. The protected
 * constructor reads them back in the same order: the int first, then the string.
 */
package com.pelmetro.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmetro.app.base.BaseEntity;

public class FeedSelectionObj extends BaseEntity {
    private int type;
    /**
     * Holds the payload as a raw string; nothing in this class parses it.
     */
    private String object;

    public FeedSelectionObj() {
    }

    protected FeedSelectionObj(Parcel in) {
        type = in.readInt();
        object = in.readString();
    }

    public static final Parcelable.Creator<FeedSelectionObj> CREATOR = new Parcelable.Creator<FeedSelectionObj>() {
        @Override
        public FeedSelectionObj createFromParcel(Parcel in) {
            return new FeedSelectionObj(in);
        }

        @Override
        public FeedSelectionObj[] newArray(int size) {
            return new FeedSelectionObj[size];
        }
    };

    public String getObject() {
        return object;
    }

    public int getType() {
        return type;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writing the int before the string matches the reads in the Parcel constructor.
        dest.writeInt(type);
        dest.writeString(object);
    }
}
