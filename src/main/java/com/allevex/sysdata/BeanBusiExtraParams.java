/*
 * Keeps an ordered list of key/value parameter items, looks them up by key without regard to case,
 * and passes the whole list through a Parcel as a typed list. hasKey finds the position of the
 * first matching key, and getParamItem and the key/value form of setListParams build on it.
 * getParamValue repeats the same scan but returns the value, or "" when nothing matches.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BeanBusiExtraParams implements Parcelable {
    private List<BeanBusiExtraParamsItem> listParams;

    public int getCount() {return listParams.size();}
    /**
     * Returns the position of the first item whose key matches Key ignoring case, or -1. For keys
     * ["A","b"], hasKey("B") counts 0, then 1, and stops at 1. A null Key matches nothing.
     */
    public int hasKey(String Key) {
        int tempRet = -1;
        int tempIndex = -1;
        boolean b = false;
        for(BeanBusiExtraParamsItem v:listParams) {
            tempIndex++;
            if(v.getKeyParam().equalsIgnoreCase(Key)) {
                b = true;
                break;
            }
        }
        if(b) {
            tempRet = tempIndex;
        }
        return tempRet;
    }
    public BeanBusiExtraParamsItem getParamItem(String key) {
        BeanBusiExtraParamsItem ret = null;
        int tempIndex = hasKey(key);
        if(tempIndex >= 0) {
            ret = listParams.get(tempIndex);
        }
        return ret;
    }
    public String getParamValue(String key) {
        String ret = "";
        for(BeanBusiExtraParamsItem v:listParams) {
            if(v.getKeyParam().equalsIgnoreCase(key)) {
                ret = v.getValueParam();
                break;
            }
        }
        return ret;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes through either reference
     * are seen by both.
     */
    public void setListParams(List<BeanBusiExtraParamsItem> listParams) { this.listParams = listParams; }
    /**
     * Appends without checking for an existing key, so duplicate keys can occur; every lookup then
     * sees only the first one.
     */
    public void setListParams(BeanBusiExtraParamsItem data) { this.listParams.add(data); }
    /**
     * Replaces a matching item in place or appends a new one. The replacement is a fresh item, so
     * the old item's index and tagParam are lost and become -1 and "".
     */
    public void setListParams(String key, String value) {
        BeanBusiExtraParamsItem temp = new BeanBusiExtraParamsItem();
        temp.setKeyParam(key);
        temp.setValueParam(value);
        int keyIndex = hasKey(key);
        if(keyIndex >= 0) {
            this.listParams.set(keyIndex, temp);
        } else {
            this.listParams.add(temp);
        }
    }

    public BeanBusiExtraParams() {
        listParams = new ArrayList<>();
    }

    /**
     * createTypedArrayList reads back what writeTypedList wrote, rebuilding each item through
     * BeanBusiExtraParamsItem.CREATOR.
     */
    protected BeanBusiExtraParams(Parcel in) {
        listParams = in.createTypedArrayList(BeanBusiExtraParamsItem.CREATOR);
    }

    public static final Creator<BeanBusiExtraParams> CREATOR = new Creator<BeanBusiExtraParams>() {
        @Override
        public BeanBusiExtraParams createFromParcel(Parcel in) {
            return new BeanBusiExtraParams(in);
        }

        @Override
        public BeanBusiExtraParams[] newArray(int size) {
            return new BeanBusiExtraParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeTypedList(listParams);
    }
}
