/*
 * Wraps a list of Item objects so the whole list can be passed between Android components as one
 * Parcelable.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 缴费科目列表
 *
 */
public class ItemList implements Parcelable {
    public List<Item> items = new ArrayList<Item>();	//科目列表

    /**
     * Recreates the list from the typed list written by writeToParcel, so both must stay limited
     * to that one field.
     */
    protected ItemList(Parcel in) {
        this.items = in.createTypedArrayList(Item.CREATOR);
    }

    public static final Creator<ItemList> CREATOR = new Creator<ItemList>() {
        @Override
        public ItemList createFromParcel(Parcel in) {
            return new ItemList(in);
        }

        @Override
        public ItemList[] newArray(int size) {
            return new ItemList[size];
        }
    };

    public ItemList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }
}
