/*
 * Holds one payable business: a current unit describing the selection, a list of item units keyed
 * by code, a list of fee accounts, a card detail and a category string. Item lookups and updates
 * go through indexOfItem, which matches codes ignoring case. putItem replaces a unit with the same
 * code instead of adding a duplicate. Several current setters and getters forward to the current
 * unit, and setCurrentPayload also copies its value into extra. totalFees sums the fees list, and
 * the Parcel constructor and writeToParcel move all five fields in the same order.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.sdk.core.util.MoneyUtil;
import com.allevex.busimobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 缴费数据
 *
 */
public class BusiInfo implements Parcelable {

    private String category = "";
    public CostUnit current = new CostUnit();
    public List<CostUnit> items = new ArrayList<CostUnit>();
    public List<AccountInfo> fees = new ArrayList<AccountInfo>();
    public CardDetail extra = new CardDetail();

    public BusiInfo() {}

    public String getCategory() { return category; }

    /**
     * 设置当前固定可缴费项目的索引，无项目时为-1
     */
    public void setCurrentIndex(int index) {
        // With no items the index is forced to -1 whatever the caller passed, so -1 marks an empty
        // item list.
        if (getItemCount() <= 0) {
            current.setIndex(-1);
        }
        else {
            current.setIndex(index);
        }
    }

    public void setCategory(String category) { this.category = category; }

    /**
     * The given name is stored as the matching unit's title; an unknown item id is ignored.
     */
    public void updateItemName(String itemId, String itemName) {
        int i = indexOfItem(itemId);
        if (i >= 0) {
            CostUnit costUnit = items.get(i);
            costUnit.setTitle(itemName);
            items.set(i, costUnit);
        }
    }

    /**
     * Replaces current with a fresh unit, so anything set earlier on the old one, such as its
     * index or title, is not carried over.
     */
    public void setCurrentItem(String itemId, String itemName, String itemValue){
        CostUnit costUnit = new CostUnit();
        costUnit.setCode(itemId);
        costUnit.setName(itemName);
        costUnit.setValue(itemValue);
        current = costUnit;
    }

    public CostUnit getItem(int itemIndex) {
        if (itemIndex >= 0 && itemIndex < getItemCount()) {
            return items.get(itemIndex);
        }
        return null;
    }

    public String getCurrentCode() { return current.getCode(); }

    public void setCurrentName(String value) {
        current.setDisplayName(value);
    }

    /**
     * The third argument is stored as the unit's value. For example, putting id "A" twice leaves
     * one unit whose name and value come from the second call, in the first call's position.
     */
    public void putItem(String itemId, String itemName, String itemTitle) {
        CostUnit costUnit = new CostUnit();
        costUnit.setCode(itemId);
        costUnit.setName(itemName);
        costUnit.setValue(itemTitle);
        int i = indexOfItem(itemId);
        if (i >= 0) {
            items.set(i, costUnit);
        }
        else {
            items.add(costUnit);
        }
    }

    public String getCurrentName() { return current.getName(); }

    public String getItemCode(int itemIndex) {
        if (itemIndex >= 0 && itemIndex < getItemCount()) {
            CostUnit costUnit = items.get(itemIndex);
            return costUnit.getCode();
        }
        return "";
    }

    public void setCurrentTitle(String value) { current.setTitle(value); }

    public String getCurrentId() { return current.getId(); }

    public String getItemName(int itemIndex) {
        if (itemIndex >= 0 && itemIndex < getItemCount()) {
            CostUnit costUnit = items.get(itemIndex);
            return costUnit.getName();
        }
        return "";
    }

    /**
     * Returns the matched unit's amount, or the string "0" when no item code matches.
     */
    public String getItemValue(String itemCode) {
        String result = "0";//默认
        int i = indexOfItem(itemCode);
        if (i >= 0) {
            CostUnit costUnit = items.get(i);
            result = costUnit.getAmount();
        }
        return result;
    }

    public String getCurrentValue() { return current.getValue(); }

    /**
     * The same value goes into both the current unit's payload and the card detail's bank name.
     */
    public void setCurrentPayload(String value) {
        current.setPayload(value);
        extra.setBankName(value);
    }

    public String getCurrentExtra() { return current.getAmount(); }

    public String getCurrentDesc() { return current.getDescription(); }

    public int getCurrentKind() { return current.getIndex(); }

    public List<CostUnit> getItems() { return items; }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns -1 for an empty list or no match; i runs one ahead of the position, hence i - 1.
     */
    public int indexOfItem(String itemForSearch) {
        int i = 0;
        int result = -1;
        boolean found = false;
        for (CostUnit costUnit : items)
        {
            i += 1;
            if (costUnit.getCode().equalsIgnoreCase(itemForSearch))
            {
                found = true;
                break;
            }
        }
        if (found)
        {
            result = i - 1;
        }
        return result;
    }

    /**
     * 返回当前服务的总金额
     */
    public double totalFees() {
        double result = 0.0;
        double dblFee = 0.0;
        // Each fee string is parsed by MoneyUtil.parseYuan and added; an empty fees list gives
        // 0.0.
        for (AccountInfo accountInfo : fees) {
            dblFee = MoneyUtil.parseYuan(accountInfo.getFee());
            result = result + dblFee;
        }
        return result;
    }

    public void clearItems() { items.clear(); }

    /**
     * 根据业务ID返回图标资源
     */
    public static int getIconRes(String id) {
        //充水费
        int res = R.drawable.pay_water;
        // Starts from the water icon, so "1" and any id not listed below both return it; ids are
        // compared ignoring case.
        if (id.equalsIgnoreCase("1")) {}//充水费
        else if (id.equalsIgnoreCase("2")){//充电费
            res = R.drawable.pay_electricity;
        }
        else if (id.equalsIgnoreCase("3")){//充气费
            res = R.drawable.pay_gas;
        }
        else if (id.equalsIgnoreCase("5")){//充手机费
            res = R.drawable.pay_mobile;
        }
        else if (id.equalsIgnoreCase("6")){//中国电信
            res = R.drawable.pay_telecom_china;
        }
        else if (id.equalsIgnoreCase("7")){//中国联通
            res = R.drawable.pay_unicom;
        }
        else if (id.equalsIgnoreCase("8")){//重庆电信
            res = R.drawable.pay_telecom_cq;
        }
        else if (id.equalsIgnoreCase("4")){//充有线电视费
            res = R.drawable.pay_tv;
        }
        else if (id.equalsIgnoreCase("99")){//便民缴费
            res = R.drawable.pay_convenient;
        }
        return res;
    }

    // Contructors

    protected BusiInfo(Parcel in) {
        // Reads fields in the exact order writeToParcel writes them; changing one side without the
        // other misreads the parcel.
        this.category = in.readString();
        this.current = in.readParcelable(CostUnit.class.getClassLoader());
        this.items = in.createTypedArrayList(CostUnit.CREATOR);
        this.fees = in.createTypedArrayList(AccountInfo.CREATOR);
        this.extra = in.readParcelable(CardDetail.class.getClassLoader());
    }

    public static final Creator<BusiInfo> CREATOR = new Creator<BusiInfo>() {
        @Override
        public BusiInfo createFromParcel(Parcel in) {
            return new BusiInfo(in);
        }

        @Override
        public BusiInfo[] newArray(int size) {
            return new BusiInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        dest.writeParcelable(this.current, flags);
        dest.writeTypedList(this.items);
        dest.writeTypedList(this.fees);
        dest.writeParcelable(this.extra, flags);
    }
}
