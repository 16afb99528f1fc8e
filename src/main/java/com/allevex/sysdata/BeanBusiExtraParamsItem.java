/*
 * Holds one extra parameter (a position, a tag, a key and a value) and passes it through a Parcel
 * so that a list of these items can travel as a typed list. writeToParcel writes the int first and
 * the three strings after it, and the Parcel constructor reads them in that same order.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

public class BeanBusiExtraParamsItem implements Parcelable {
    /**
     * Stays -1 until setIndex is called. The container's hasKey works from list position and never
     * reads or updates this field.
     */
    private int index = -1;                                     // 索引
    public void setIndex(int index) { this.index=index; }
    public int getIndex() { return this.index; }
    private String tagParam = "";                               // 物理标识
    public void setTagParam(String tagParam) { this.tagParam=tagParam; }
    public String getTagParam() { return this.tagParam; }
    private String keyParam = "";                               // 参数关键字
    public void setKeyParam(String keyParam) { this.keyParam=keyParam; }
    public String getKeyParam() { return this.keyParam; }
    private String valueParam = "";                             // 参数值
    public void setValueParam(String valueParam) { this.valueParam=valueParam; }
    public String getValueParam() { return this.valueParam; }

    public BeanBusiExtraParamsItem() {
    }

    /**
     * Reads the int first and then the three strings, matching writeToParcel. Reading in a
     * different order would put values into the wrong fields.
     */
    protected BeanBusiExtraParamsItem(Parcel in) {
        index = in.readInt();
        tagParam = in.readString();
        keyParam = in.readString();
        valueParam = in.readString();
    }

    public static final Creator<BeanBusiExtraParamsItem> CREATOR = new Creator<BeanBusiExtraParamsItem>() {
        @Override
        public BeanBusiExtraParamsItem createFromParcel(Parcel in) {
            return new BeanBusiExtraParamsItem(in);
        }

        @Override
        public BeanBusiExtraParamsItem[] newArray(int size) {
            return new BeanBusiExtraParamsItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(tagParam);
        dest.writeString(keyParam);
        dest.writeString(valueParam);
    }
}
