/*
 * Holds one sub-account's name, balance and code, all as strings that default to empty, and moves
 * them between processes as a Parcelable. The balance is a string, so no arithmetic or formatting
 * is done here. writeToParcel and the Parcel constructor must keep the same order (name, balance,
 * code), because the strings are read back in exactly the order they were written.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

public class CardSubAccount implements Parcelable {
    private String subAccName = "";
    private String subAccBalance = "";
    private String subAccCode = "";

    protected CardSubAccount(Parcel in) {
        subAccName = in.readString();
        subAccBalance = in.readString();
        // Same order as writeToParcel; changing only one side mixes up the fields.
        subAccCode = in.readString();
    }

    public CardSubAccount() {

    }

    public void setSubAccName(String value) {
        subAccName = value;
    }

    public String getSubAccName() {
        return subAccName;
    }

    public void setSubAccBalance(String value) {
        subAccBalance = value;
    }

    public String getSubAccBalance() {
        return subAccBalance;
    }

    public void setSubAccCode(String value) {
        subAccCode = value;
    }

    public String getSubAccCode() {
        return subAccCode;
    }

    public static final Creator<CardSubAccount> CREATOR = new Creator<CardSubAccount>() {
        @Override
        public CardSubAccount createFromParcel(Parcel in) {
            return new CardSubAccount(in);
        }

        @Override
        public CardSubAccount[] newArray(int size) {
            return new CardSubAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(subAccName);
        dest.writeString(subAccBalance);
        dest.writeString(subAccCode);
    }
}
