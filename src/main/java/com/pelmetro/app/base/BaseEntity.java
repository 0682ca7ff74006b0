/*
 * Parcelable base that reports 0 content flags and writes nothing to the parcel.
 */
package com.pelmetro.app.base;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseEntity  implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
