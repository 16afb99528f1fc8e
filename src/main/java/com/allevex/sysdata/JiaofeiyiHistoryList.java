/*
 * Collects history records and treats two records as the same when both their busiCode and
 * busiFlow match, ignoring case. Adding a single record replaces the matching one in place or
 * appends it, so each code and flow pair is stored at most once through that path. The list field
 * is public and can be changed directly. The object is Parcelable and writes the list as one typed
 * list.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldetec.asch.universalkit.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class JiaofeiyiHistoryList implements Parcelable {
    
    public List<BeanJiaofeiyiChargeNumberHistoryRecord> historyRecordList = new ArrayList<>();

    public int getCount() {
        return historyRecordList.size();
    }

    public void clear() {
        historyRecordList.clear();
    }

    public JiaofeiyiHistoryList() {

    }

    protected JiaofeiyiHistoryList(Parcel in) {
        historyRecordList = in.createTypedArrayList(BeanJiaofeiyiChargeNumberHistoryRecord.CREATOR);
    }

    public void setHistoryRecordList(List<BeanJiaofeiyiChargeNumberHistoryRecord> list) {
        // The old list is emptied first, so anyone still holding it sees it empty; the argument
        // itself, not a copy, then becomes the backing list.
        clear();
        historyRecordList = list;
    }

    public void setHistoryRecordList(BeanJiaofeiyiChargeNumberHistoryRecord record) {
        // If the list holds ("A","1") and ("A","2"), a record ("a","2") replaces index 1, and
        // ("A","3") is appended.
        int index = hasRecord(record);
        if (index >= 0) {
            historyRecordList.set(index, record);
        } else {
            historyRecordList.add(record);
        }
    }

    /**
     * Returns the index of the first record whose busiCode and busiFlow both match, or -1. The
     * counter is raised before the test, and after a full scan with no match it is reset from
     * count-1 to -1.
     */
    public int hasRecord(BeanJiaofeiyiChargeNumberHistoryRecord record) {
        int index = -1;
        boolean result = false;
        for (BeanJiaofeiyiChargeNumberHistoryRecord record1 : historyRecordList) {
            index++;
            if (record1.getBusiCode().equalsIgnoreCase(record.getBusiCode()) &&
                    record1.getBusiFlow().equalsIgnoreCase(record.getBusiFlow())) {
                result = true;
                break;
            }
        }
        if (!result) {
            Logger.e(String.format("未检索到busiCode=%s busiFlow=%s", record.getBusiCode(), record.getBusiFlow()));
            index = -1;
        }

        return index;
    }

    public static final Creator<JiaofeiyiHistoryList> CREATOR = new Creator<JiaofeiyiHistoryList>() {
        @Override
        public JiaofeiyiHistoryList createFromParcel(Parcel in) {
            return new JiaofeiyiHistoryList(in);
        }

        @Override
        public JiaofeiyiHistoryList[] newArray(int size) {
            return new JiaofeiyiHistoryList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Must match the typed list read in the Parcel constructor.
        dest.writeTypedList(historyRecordList);
    }
}
