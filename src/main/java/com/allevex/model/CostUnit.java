/*
 * Holds one payable unit under a business: a selection index that starts at -1 until setIndex
 * runs, and five strings that start empty. Several getters return a field under a different name,
 * so reading code must know which field each name maps to. It is Parcelable, writing the int first
 * and then the strings, and the Parcel constructor reads them back in that order.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 缴费单位（业务下的固定可缴费项目）
 */
public class CostUnit implements Parcelable {
    private int index = -1;             // 选中项的索引
    private String name = "";           // 缴费单位名称
    private String value = "";          // 是否增加便民服务（"0"为不增加）
    private String title = "";          // 缴费方式
    private String code = "";           // 缴费单位代码
    private String payload = "";        // 缴费号码

    public CostUnit() {
    }

    protected CostUnit(Parcel in) {
        index = in.readInt();
        name = in.readString();
        value = in.readString();
        title = in.readString();
        code = in.readString();
        payload = in.readString();
    }

    public void setIndex(int index) { this.index = index; }
    public int getIndex() { return this.index; }

    public void setName(String name) { this.name = name; }
    public String getName() { return this.name; }

    public void setValue(String value) { this.value = value; }
    public String getValue() { return this.value; }
    /**
     * Writes value, the same field as setValue.
     */
    public void setDisplayName(String value) { this.value = value; }

    public void setTitle(String title) { this.title = title; }
    /**
     * Returns title, the field set by setTitle.
     */
    public String getAmount() { return this.title; }

    public void setCode(String code) { this.code = code; }
    public String getCode() { return this.code; }
    /**
     * Returns code, same as getCode.
     */
    public String getId() { return this.code; }

    public void setPayload(String payload) { this.payload = payload; }
    /**
     * Returns payload, the field set by setPayload.
     */
    public String getDescription() { return this.payload; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(title);
        dest.writeString(code);
        dest.writeString(payload);
    }

    public static final Creator<CostUnit> CREATOR = new Creator<CostUnit>() {
        @Override
        public CostUnit createFromParcel(Parcel in) {
            return new CostUnit(in);
        }

        @Override
        public CostUnit[] newArray(int size) {
            return new CostUnit[size];
        }
    };
}
