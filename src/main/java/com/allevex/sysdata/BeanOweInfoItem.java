/*
 * Holds one owed-amount entry: the amount, the contract number and the fee, all as strings. It
 * moves between components as a Parcelable and can total the amount plus the fee.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldetec.asch.universalkit.convertor.MoneyUtils;

public class BeanOweInfoItem  implements Parcelable {
    private String money = "";
    private String contractNumber = "";
    private String feeMoney = "";
    public BeanOweInfoItem()
    {
    }

    /**
     * The read order must match writeToParcel: money, then contract number, then fee.
     */
    protected BeanOweInfoItem(Parcel in) {
        money = in.readString();
        contractNumber = in.readString();
        feeMoney = in.readString();
    }

    public void setMoney(String _money)
    {
        money = _money;
    }

    public String getMoney()
    {
        return  money;
    }

    public void setContractNumber(String _contractNumber)
    {
        contractNumber  = _contractNumber;
    }

    public String getContractNumber()
    {
        return contractNumber;
    }

    public void setFeeMoney(String _feeMoney)
    {
        feeMoney = _feeMoney;
    }

    public String getFeeMoney()
    {
        return feeMoney;
    }

    /**
     * Parses money and feeMoney with MoneyUtils.String2Money_yuan, adds the two results and
     * formats the sum back with Money2String_yuan. The total is therefore in the converter's yuan
     * string form, whatever form the two inputs were in.
     */
    public  String getTotalPayMoney()
    {
        return MoneyUtils.Money2String_yuan(MoneyUtils.String2Money_yuan(getMoney()) + MoneyUtils.String2Money_yuan(getFeeMoney()));

    }
    public static final Creator<BeanOweInfoItem> CREATOR = new Creator<BeanOweInfoItem>() {
        @Override
        public BeanOweInfoItem createFromParcel(Parcel in) {
            return new BeanOweInfoItem(in);
        }

        @Override
        public BeanOweInfoItem[] newArray(int size) {
            return new BeanOweInfoItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(money);
        dest.writeString(contractNumber);
        dest.writeString(feeMoney);
    }
}
