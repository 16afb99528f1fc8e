/*
 * A parcelable value holding a count, a currency string, an integer amount and a discount, with
 * formatAmount rendering the amount for display. The Parcel constructor reads the four fields in
 * the same order writeToParcel writes them, so both must change together.
 */
package com.allevex.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

public class AmountInfo implements Parcelable {
	private int count = 0;
	/**
	 * Defaults to "0"; there is no getter, so this value is only carried through parceling.
	 */
	private String currency = "0";
	private int amount = 0;
	private int discount = 0;
    
	public AmountInfo() {
	}

    protected AmountInfo(Parcel in) {
        count = in.readInt();
        currency = in.readString();
        amount = in.readInt();
        discount = in.readInt();
    }
    
	public int getCount() {
		return count;
	}
	
	public void setCount(int value) {
		count = value;
	}
	
	public void setCurrency(String c) {
		currency = c;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public void setAmount(int value) {
		amount = value;
	}

	@SuppressLint("DefaultLocale")
	public String formatAmount() {
        // Appends the character 元 to the integer amount, so an amount of 25 renders as "25元"; the
        // discount is not applied.
        return String.format("%d元", getAmount());
    }
	
	public void setDiscount(int value)
	{
		discount = value;
	}
	
	public int getDiscount()
	{
		return discount;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AmountInfo> CREATOR = new Creator<AmountInfo>() {
        @Override
        public AmountInfo createFromParcel(Parcel in) {
            return new AmountInfo(in);
        }

        @Override
        public AmountInfo[] newArray(int size) {
            return new AmountInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(currency);
        dest.writeInt(amount);
        dest.writeInt(discount);
    }    
}
