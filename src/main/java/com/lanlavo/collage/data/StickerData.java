/*
 * Holds one sticker's label, color, string attribute map, category, type and timestamp, and moves
 * them across an Android Parcel. writeToParcel writes the base class fields first and then this
 * class's fields, including the inherited order and imagePath, in a fixed sequence. CREATOR reads
 * them back in exactly that sequence, so the two lists must always change together.
 */
package com.lanlavo.collage.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanlavo.base.data.BaseData;

import java.util.HashMap;

public class StickerData extends BaseData
{
	public String			label;
	public int				color	= 0xffffff;
	public HashMap<String, String> attributes = new HashMap<String, String>();

	public String			category;
	public int				type;
	public long				timestamp;

	public StickerData()
	{
		super(1);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);

		dest.writeString(label);
		dest.writeInt(order);
		dest.writeInt(color);
		dest.writeMap(attributes);
		dest.writeString(imagePath);
		dest.writeString(category);
		dest.writeInt(type);
		dest.writeLong(timestamp);
	}

	public static final Parcelable.Creator<StickerData> CREATOR = new Parcelable.Creator<StickerData>()
	{
		public StickerData createFromParcel(Parcel in)
		{
			StickerData data = new StickerData();
			// The base fields were written first, so they must be read first; otherwise every
			// later read would land on the wrong bytes.
			data.readFromParcel(in);
			data.label = in.readString();
			data.order = in.readInt();
			data.color = in.readInt();
			data.attributes = in.readHashMap(HashMap.class.getClassLoader());
			data.imagePath = in.readString();
			data.category = in.readString();
			data.type = in.readInt();
			data.timestamp = in.readLong();

			return data;
		}

		public StickerData[] newArray(int size)
		{
			return new StickerData[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}
}
