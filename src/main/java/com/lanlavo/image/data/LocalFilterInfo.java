/*
 * Describes a filter whose image is a drawable resource bundled with the app, loaded through the
 * context's resources. Parcelling writes category, resourceId, name and id in that order, which
 * differs from both the field order and the constructor order. CREATOR reads in the same order,
 * and the two must stay in step.
 */
package com.lanlavo.image.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class LocalFilterInfo implements IFilterInfo {

    /**
     * Arguments come in the order category, resourceId, name, id. Unlike the fields, id comes last
     * here.
     */
    public LocalFilterInfo(int category, int resourceId, String name, int id) {
        this.id = id;
        this.category = category;
        this.resourceId = resourceId;
        this.name = name;
    }

    /**
     * Used by CREATOR. The fields stay 0 or null until they are read from the parcel.
     */
    public LocalFilterInfo() {
    }

    public int id;
    public int category;
    public int resourceId;
    public String name;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.category);
        dest.writeInt(this.resourceId);
        dest.writeString(this.name);
        dest.writeInt(this.id);
    }

    public static final Parcelable.Creator<IFilterInfo> CREATOR = new Parcelable.Creator<IFilterInfo>() {
        @Override
        public IFilterInfo createFromParcel(Parcel source) {
            LocalFilterInfo result = new LocalFilterInfo();
            result.category = source.readInt();
            result.resourceId = source.readInt();
            result.name = source.readString();
            result.id = source.readInt();
            return result;
        }

        @Override
        public IFilterInfo[] newArray(int size) {
            return new LocalFilterInfo[size];
        }

    };

    @Override
    public Drawable loadDrawable(Context context) {
        // Resources.getDrawable throws Resources.NotFoundException for an id that names no
        // resource. The file-based filter returns null instead.
        return context.getResources().getDrawable(resourceId);
    }

    @Override
    public int getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
