/*
 * A Parcelable with no state: writeToParcel writes nothing and createFromParcel returns a fresh
 * Item without reading, so both sides stay matched only while the class has no fields.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 科目列表中的一项
 */
public class Item implements Parcelable {
    public Item() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item();
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
