/*
 * A common contract for parcelable filters: each one supplies its id, category, name and preview
 * drawable.
 */
package com.lanlavo.image.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

public interface IFilterInfo extends Parcelable {

    public Drawable loadDrawable(Context context);

    public int getCategory();

    public int getId();

    public String getName();
}
