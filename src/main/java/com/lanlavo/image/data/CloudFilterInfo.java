/*
 * Describes a filter whose image is a file on disk: loadDrawable builds the path from folder,
 * version and fileName, then decodes that file. The object moves between components as a
 * Parcelable, so writeToParcel and CREATOR must handle the eight fields in one fixed order. A
 * Parcel carries no field names, and any mismatch in that order shifts every later value.
 */
package com.lanlavo.image.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileInputStream;
import java.io.IOException;

import unnamed.FilterPaths;

public class CloudFilterInfo implements IFilterInfo {
    public int id;
    public int category;
    public int version;
    public String name;
    public String folder;
    public String fileName;
    public Bundle extras;
    public String extra;

    @Override
    public Drawable loadDrawable(Context context) {
        // fileName is appended by plain string concatenation, and no separator is added here.
        String filterPath = FilterPaths.getFilterDirectory(folder, version) + fileName;
        try (FileInputStream in = new FileInputStream(filterPath)) {
            // Drawable.createFromStream returns null when the bytes cannot be decoded. Callers
            // therefore get null both for an undecodable image and for a file that cannot be
            // opened or read.
            return Drawable.createFromStream(in, null);
        } catch (IOException e) {
            return null;
        }
    }

    public static final Parcelable.Creator<IFilterInfo> CREATOR = new Parcelable.Creator<IFilterInfo>() {
        @Override
        public IFilterInfo createFromParcel(Parcel source) {
            // Reads must match writeToParcel exactly: three ints, three strings, the Bundle, then
            // the last string.
            CloudFilterInfo result = new CloudFilterInfo();
            result.id = source.readInt();
            result.category = source.readInt();
            result.version = source.readInt();
            result.name = source.readString();
            result.folder = source.readString();
            result.fileName = source.readString();
            // A null extras written by writeBundle comes back as null here.
            result.extras = source.readBundle();
            result.extra = source.readString();

            return result;
        }

        @Override
        public IFilterInfo[] newArray(int size) {
            return new CloudFilterInfo[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(category);
        dest.writeInt(version);
        dest.writeString(name);
        dest.writeString(folder);
        dest.writeString(fileName);
        dest.writeBundle(extras);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getCategory() {
        return category;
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
