/*
 * Describes one selectable money amount: its position, a selected flag kept as a string, the
 * whole-number amount and an int enable flag. It moves between components as a Parcelable.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

public class BeanMoneyChoose implements Parcelable {
    private int index = 0;
    /**
     * Selection is kept as a string that defaults to "0", not as a boolean.
     */
    private String selected = "0";
    private int money = 0;
    private int enableChoose = 0;

    public BeanMoneyChoose()
    {
    }

    /**
     * Reads index, selected, money and enableChoose in the same order that writeToParcel writes
     * them. Changing the order in only one place would shift every value after it.
     */
    protected BeanMoneyChoose(Parcel in) {
        index = in.readInt();
        selected = in.readString();
        money = in.readInt();
        enableChoose = in.readInt();
    }

    public void setIndex(int _index)
    {
        index = _index;
    }
    public int getIndex()
    {
        return index;
    }
    public void setSelected(String _selected)
    {
        selected = _selected;
    }
    public  String  getSelected()
    {
        return selected;
    }
    public void setMoney(int _money)
    {
        money = _money;
    }
    public int getMoney()
    {
        return money;
    }

    /**
     * Formats the amount as a whole number followed by the yuan sign; for example, money 50 gives
     * "50元".
     */
    public String getText()
    {
        return  String.format("%d元", getMoney());
    }

    public void setEnableChoose(int _enableChoose)
    {
        enableChoose = _enableChoose;
    }

    public int getEnableChoose()
    {
        return enableChoose;
    }
    public static final Creator<BeanMoneyChoose> CREATOR = new Creator<BeanMoneyChoose>() {
        @Override
        public BeanMoneyChoose createFromParcel(Parcel in) {
            return new BeanMoneyChoose(in);
        }

        @Override
        public BeanMoneyChoose[] newArray(int size) {
            return new BeanMoneyChoose[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(selected);
        dest.writeInt(money);
        dest.writeInt(enableChoose);
    }
}
