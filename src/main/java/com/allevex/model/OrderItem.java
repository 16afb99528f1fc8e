/*
 * Holds a sub-account's name, amount and code as strings, all starting empty. It passes them
 * through a Parcel as name, amount, code in both writeToParcel and the Parcel constructor.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 卡的子账户：名称、代码与余额
 */
public class OrderItem implements Parcelable {
    private String name = "";
    private String amount = "";
    private String code = "";

    public OrderItem() {
    }

    /**
     * The read order must match writeToParcel, or values land in the wrong fields.
     */
    protected OrderItem(Parcel in) {
        name = in.readString();
        amount = in.readString();
        code = in.readString();
    }

    public void setName(String value) { this.name = value; }
    public String getName() { return this.name; }

    public void setAmount(String value) { this.amount = value; }
    public String getAmount() { return this.amount; }

    /**
     * code has no getter here, but it is still written to and read from the Parcel.
     */
    public void setCode(String value) { this.code = value; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(amount);
        dest.writeString(code);
    }

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };
}
