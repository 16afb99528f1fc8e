/*
 * Holds an ordered list of BusiInfo entries keyed by the code of each entry's current unit, and
 * answers lookups by position, by business code, and by business code plus item code. Most lookups
 * go through indexOfBusi, which compares codes ignoring case and logs every entry it scans. When a
 * code is absent, callers get -1, null or an empty string. addBusi keeps codes unique by replacing
 * an entry that has the same code. The list moves between Android components as a Parcelable typed
 * list.
 */
package com.allevex.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.allevex.json.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务列表
 *
 */
public class BusiCatalog implements Parcelable {
    private List<BusiInfo> busis = new ArrayList<BusiInfo>(); //业务清单

    /**
     * Returns null rather than throwing when index is negative or past the end.
     */
    public BusiInfo getBusi(int index) {
        if (index >= 0 && index < getBusiCount()) {
            return busis.get(index);
        }
        return null;
    }

    public BusiInfo findBusi(String busiCode) {
        BusiInfo busiInfo;
        int i = indexOfBusi(busiCode);
        if (i >= 0) {
            busiInfo = busis.get(i);
        }
        else {
            busiInfo = null;
        }
        return busiInfo;
    }

    /**
     * Returns null when the business code is unknown, its item list is empty, or no item code
     * matches ignoring case; the first match wins.
     */
    public CostUnit findItem(String busiCode, String itemCode) {
        CostUnit result = null;
        List<CostUnit> items = getItemsOf(busiCode);
        if (items != null && items.size() > 0) {
            for (CostUnit costUnit : items) {
                if (costUnit.getCode().equalsIgnoreCase(itemCode)) {
                    result = costUnit;
                    break;
                }
            }
        }
        return result;
    }

    public void clearBusis() { busis.clear(); }


    /**
     * Null input is ignored. An entry whose current code matches an existing one ignoring case
     * replaces it in place and keeps its position; otherwise it is appended.
     */
    public void addBusi(BusiInfo busiInfo) {
        if (busiInfo == null) {
            return;
        }
        int index = indexOfBusi(busiInfo.current.getCode());
        if (index >= 0) {
            busis.set(index, busiInfo);
        }
        else {
            busis.add(busiInfo);
        }
    }

    public int getBusiCount() {
        return busis.size();
    }

    /**
     * Returns an empty string, not null, for an unknown code.
     */
    public String getBusiName(String busiCode) {
        Logger.logMessage(String.format("开始检索busiCode=%s", busiCode));
        String result = "";
        int i= indexOfBusi(busiCode);
        if (i >= 0) {
            BusiInfo info = busis.get(i);
            result = info.getCurrentName();
        }
        return  result;
    }

    public List<CostUnit> getItemsOf(String busiCode) {
        List<CostUnit> result = null;
        int i= indexOfBusi(busiCode);
        if (i >= 0) {
            BusiInfo info = busis.get(i);
            result = info.getItems();
        }
        return  result;
    }

    @SuppressLint("DefaultLocale")
    public int indexOfBusi(String busiCode) {
        int i = 0;
        int result = -1;
        boolean found = false;
        // i runs one ahead of the current position, so a hit on the first entry leaves i at 1 and
        // the returned index is 0.
        for (BusiInfo busi : busis) {
            i += 1;
            Logger.logMessage(String.format("正在检索业务列表：index=%d, busiCode=%s busiName=%s", i - 1, busi.current.getCode(), busi.current.getName()));
            if (busi.current.getCode().equalsIgnoreCase(busiCode)) {
                found = true;
                break;
            }
        }
        if (found) {
            result = i - 1;
        }
        else {
            Logger.logMessage(String.format("未检索到busiCode=%s", busiCode));
        }
        return result;
    }

    // Constructors

    public BusiCatalog() {
        super();
    }

    /**
     * Rebuilds the list in the order writeToParcel wrote it.
     */
    protected BusiCatalog(Parcel in) {
        this.busis = in.createTypedArrayList(BusiInfo.CREATOR);
    }

    public static final Creator<BusiCatalog> CREATOR = new Creator<BusiCatalog>() {
        @Override
        public BusiCatalog createFromParcel(Parcel in) {
            return new BusiCatalog(in);
        }

        @Override
        public BusiCatalog[] newArray(int size) {
            return new BusiCatalog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.busis);
    }
}
