/*
 * Groups filters into a set for display. The array constructor marks a set as local. The
 * no-argument constructor leaves mode at 0, so neither isLocalSet nor isCloudSet is true until
 * mode is read from a parcel or copied. copy() shares the selected filter and the filter array
 * instead of duplicating them, so element changes show in both objects. Parcelling writes
 * BaseData's fields first, then this class's fields, and CREATOR reads them back in that same
 * order.
 */
package com.lanlavo.image.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanlavo.base.data.BaseData;

import java.util.Arrays;
import java.util.List;

public class FilterSetData extends BaseData implements Cloneable {
    public int setType;
    public int subType;
    public String title;
    public int sortOrder;
    public int flags;
    public String description;

    /**
     * transient only keeps these out of Java serialization; writeToParcel still writes both of
     * them.
     */
    private transient IFilterInfo selectedFilter;
    protected transient IFilterInfo[] filters;
    private int mode;

    private static final int LOCAL_SET = 1;
    private static final int CLOUD_SET = 2;

    public FilterSetData() {
        super(4);
    }

    /**
     * The new object references the same filters array as this one, so a change to an element of
     * either array shows in both.
     */
    public FilterSetData copy() {
        FilterSetData result = new FilterSetData();
        result.setType = setType;
        result.order = order;
        result.subType = subType;
        result.title = title;
        result.key = key;
        result.sortOrder = sortOrder;
        result.flags = flags;
        result.description = description;
        result.selectedFilter = selectedFilter;
        result.filters = filters;
        result.mode = mode;
        return result;
    }

    public List<IFilterInfo> getFilters() {
        // Arrays.asList returns a fixed-size list backed by the array. Element writes change
        // filters, while add or remove throw UnsupportedOperationException.
        if (filters != null)
            return Arrays.asList(filters);
        else
            return null;
    }

    public boolean isLocalSet() {
        return mode == LOCAL_SET;
    }

    public IFilterInfo getSelectedFilter() {
        return selectedFilter;
    }

    public void setSelectedFilter(IFilterInfo selectedFilter) {
        this.selectedFilter = selectedFilter;
    }

    /**
     * The result depends on the selected filter's class, not on mode, and is false when no filter
     * is selected.
     */
    public boolean isCloudFilter() {
        return selectedFilter instanceof CloudFilterInfo;
    }

    public FilterSetData(IFilterInfo[] filters) {
        super(4);
        this.filters = filters;
        this.mode = LOCAL_SET;
    }

    public boolean isCloudSet() {
        return mode == CLOUD_SET;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(setType);
        dest.writeInt(order);
        dest.writeInt(subType);
        dest.writeString(title);
        dest.writeString(key);
        dest.writeInt(sortOrder);
        // this.flags is needed because the parameter named flags hides the field. That parameter
        // is passed on only as the parcelable write flags.
        dest.writeInt(this.flags);
        dest.writeString(description);
        // writeParcelable records the concrete class name, so the reader can rebuild either a
        // CloudFilterInfo or a LocalFilterInfo.
        dest.writeParcelable(selectedFilter, flags);
        dest.writeParcelableArray(filters, flags);
        dest.writeInt(mode);
    }

    public static final Parcelable.Creator<FilterSetData> CREATOR = new Parcelable.Creator<FilterSetData>() {

        @Override
        public FilterSetData createFromParcel(Parcel source) {
            FilterSetData result = new FilterSetData();
            // The base class's fields are read first, because writeToParcel wrote them first.
            result.readFromParcel(source);
            result.setType = source.readInt();
            result.order = source.readInt();
            result.subType = source.readInt();
            result.title = source.readString();
            result.key = source.readString();
            result.sortOrder = source.readInt();
            result.flags = source.readInt();
            result.description = source.readString();
            result.selectedFilter = source.readParcelable(IFilterInfo.class.getClassLoader());
            // readParcelableArray gives back a Parcelable[], which cannot be cast to
            // IFilterInfo[]. copyOf builds a correctly typed array. A null array leaves filters
            // null.
            Parcelable[] itemList = source.readParcelableArray(IFilterInfo.class.getClassLoader());
            if (itemList != null)
                result.filters = Arrays.copyOf(itemList, itemList.length, IFilterInfo[].class);
            result.mode = source.readInt();

            return result;
        }

        @Override
        public FilterSetData[] newArray(int size) {
            return new FilterSetData[size];
        }
    };

}
