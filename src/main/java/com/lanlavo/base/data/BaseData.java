/*
 * Shared base for parcelable records holding a type code, order, key, label and image path, with
 * the parcel order that subclasses build on.
 */
package com.lanlavo.base.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common part of the parcelable data records (stickers, filter sets). Subclasses write these
 * fields first through super.writeToParcel and read them back with readFromParcel.
 */
public abstract class BaseData implements Parcelable {

    public int type;
    public int order;
    public String key;
    public String label;
    public String imagePath;

    public BaseData(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type then label; readFromParcel reads them in that same order, so the two methods
        // must change together.
        dest.writeInt(type);
        dest.writeString(label);
    }

    public void readFromParcel(Parcel in) {
        type = in.readInt();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
