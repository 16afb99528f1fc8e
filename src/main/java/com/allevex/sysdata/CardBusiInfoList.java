/*
 * Keeps an ordered list of CardBusiInfo entries, each holding a business code, and lets callers
 * look entries up by position or by code, with codes compared case-insensitively. Every lookup by
 * code goes through hasKey, a linear scan that returns the index of the first match or -1. The
 * single-entry setters insert or replace: an entry whose code is already present takes over that
 * slot, and any other entry is appended. Each entry can carry a cost unit list, and items in it
 * can be found by their own code. The object is Parcelable and writes the whole list as one typed
 * list.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldetec.asch.universalkit.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CardBusiInfoList implements Parcelable {
    /**
     * The getter hands out this same list, so changes a caller makes to it change this object too.
     */
    private List<CardBusiInfo> cardBusiInfoList = new ArrayList<>();
    
    public CardBusiInfoList() {
        
    }

    /**
     * Must read the typed list in the form writeToParcel writes it.
     */
    protected CardBusiInfoList(Parcel in) {
        cardBusiInfoList = in.createTypedArrayList(CardBusiInfo.CREATOR);
    }
    
    /**
     * The old list is emptied first, unless it is the argument itself. A non-null argument then
     * becomes the backing list itself, not a copy, while null leaves this object empty.
     */
    public void setCardBusiInfoList(List<CardBusiInfo> list) {
        if (list != cardBusiInfoList)
            cardBusiInfoList.clear();
        if (list != null)
            cardBusiInfoList = list;
    }
    
    /*
     * 指定set，如果busiCode存在，则替换
     */
    public void setCardBusiInfoList(CardBusiInfo cardBusiInfo) {
        if (cardBusiInfo == null)
            return;
        
        // Insert or replace: with codes ["A01","B02"] stored, an entry with code "b02" replaces
        // index 1, while "C03" is appended as index 2.
        int index = hasKey(cardBusiInfo.businessInfo.getBusiCode());
        if (index >= 0)
            cardBusiInfoList.set(index, cardBusiInfo);
        else
            cardBusiInfoList.add(cardBusiInfo);
    }
    
    public void setCardBusiInfoList(String busiCode, String busiName, String busiFlow) {
        
        // A new object is built on every call, so a matching entry is swapped for this object
        // instead of being edited in place.
        CardBusiInfo cardBusiInfo = new CardBusiInfo();
        cardBusiInfo.setBusinessInfo(busiCode, busiName, busiFlow);
        int index = hasKey(cardBusiInfo.getBusiInfoCode());
        if (index >= 0)
            cardBusiInfoList.set(index, cardBusiInfo);
        else
            cardBusiInfoList.add(cardBusiInfo);
    }
    
    public void setCostUnitList(CardBusiInfo cardBusiInfo, List<CardBusiInfoItem> costUnitList) {
        if (cardBusiInfo == null)
            return;
        
        // The caller's object itself is given the cost units and stored, so later changes to it
        // show up in this list.
        cardBusiInfo.setCostUnitList(costUnitList);
        setCardBusiInfoList(cardBusiInfo);
    }
    
    public void setCostUnitList(String busiCode, List<CardBusiInfoItem> costUnitList) {
        
        // When the code is not present, nothing changes.
        CardBusiInfo cardBusiInfo = getCardBusiInfoList(busiCode);
        
        if (cardBusiInfo != null) {
            cardBusiInfo.setCostUnitList(costUnitList);
            // The stored object was already changed in place; this call only puts it back into the
            // slot hasKey finds for its code.
            setCardBusiInfoList(cardBusiInfo);
        }
    }
    
    public void setCostUnitList(int position, List<CardBusiInfoItem> costUnitList) {
        
        CardBusiInfo cardBusiInfo = getCardBusiInfoList(position);
        
        // A position outside 0..count-1 gives null above, and nothing changes.
        if (cardBusiInfo != null) {
            cardBusiInfo.setCostUnitList(costUnitList);
            // This call re-stores by code, not by position, so if an earlier entry has the same
            // code, that earlier slot is the one overwritten.
            setCardBusiInfoList(cardBusiInfo);
        }
    }
    
    public List<CardBusiInfo> getCardBusiInfoList() {
        return cardBusiInfoList;
    }

    public CardBusiInfo getCardBusiInfoList(String busiCode) {
        int index = hasKey(busiCode);
        if (index >= 0) {
            return cardBusiInfoList.get(index);
        }
        // Null means no entry has this code, compared case-insensitively.
        return null;
    }

    public CardBusiInfo getCardBusiInfoList(int position) {
        if (position >= 0 && position < getCount())
            return cardBusiInfoList.get(position);
        return null;
    }
    
    public String getCardBusiInfoCode(int position) {
        // Returns an empty string, not null, when the position is out of range.
        String result = "";
        CardBusiInfo cardBusiInfo = getCardBusiInfoList(position);
        if (cardBusiInfo != null) {
            result = cardBusiInfo.getBusiInfoCode();
        }
        return result;
    }
    
    public String getCardBusiInfoName(int position) {
        String result = "";
        CardBusiInfo cardBusiInfo = getCardBusiInfoList(position);
        if (cardBusiInfo != null) {
            result = cardBusiInfo.getBusiInfoName();
        }
        return result;
    }
    
    public String getCardBusiInfoName(String busiCode) {
        String result = "";
        Logger.e(String.format("开始检索busiCode=%s", busiCode));
        int index = hasKey(busiCode);
        if (index >= 0) {
            result = cardBusiInfoList.get(index).getBusiInfoName();
        }
        return result;
    }
    
    /**
     * Returns null when the code is absent, so an empty list means a stored entry that has no cost
     * units.
     */
    public List<CardBusiInfoItem> getCostUnitList(String busiCode) {
        List<CardBusiInfoItem> result = null;
        int index = hasKey(busiCode);
        if (index >= 0) {
            result = cardBusiInfoList.get(index).getCostUnitList();
        }
        return result;
    }
    
    public List<CardBusiInfoItem> getCostUnitList(int position) {

        if (position >= 0 && position < getCount())
            return cardBusiInfoList.get(position).getCostUnitList();
        return null;
    }
    
    public CardBusiInfoItem getCostUnitList(String busiCode, String costUnit) {

        List<CardBusiInfoItem> cardBusiInfoItemList = getCostUnitList(busiCode);
        if (cardBusiInfoItemList != null && cardBusiInfoItemList.size() > 0) {
            for (CardBusiInfoItem item : cardBusiInfoItemList) {
                // Each item's own code is compared case-insensitively with costUnit, and the first
                // match wins; a missing list, an empty list or no match all give null.
                if (item.getBusiCode().equalsIgnoreCase(costUnit)) {
                    return item;
                }
            }
        }
        return null;
    }
    
    public void clear() {
        cardBusiInfoList.clear();
    }
    
    public int getCount() {
        return cardBusiInfoList.size();
    }

    /**
     * Returns the index of the first entry whose code equals busiCode, ignoring case, or -1. A
     * null busiCode never matches.
     */
    public int hasKey(String busiCode) {
        int position = -1;
        boolean result = false;
        for (CardBusiInfo cardBusiInfo : cardBusiInfoList) {
            // The counter is raised before the test, so after break it holds the matching index.
            position++;
            Logger.e(String.format("正在检索业务列表：index=%d, busiCode=%s busiName=%s", position, cardBusiInfo.businessInfo.getBusiCode(), cardBusiInfo.businessInfo.getBusiName()));
            if (cardBusiInfo.businessInfo.getBusiCode().equalsIgnoreCase(busiCode)) {
                result = true;
                break;
            }
        }
        // Without a match the counter ends at count-1 (for 3 entries, 2), so it has to be reset to
        // -1 here.
        if (!result) {
            Logger.e(String.format("未检索到busiCode=%s", busiCode));
            position = -1;
        }
        
        return position;
    }

    public static final Creator<CardBusiInfoList> CREATOR = new Creator<CardBusiInfoList>() {
        @Override
        public CardBusiInfoList createFromParcel(Parcel in) {
            return new CardBusiInfoList(in);
        }

        @Override
        public CardBusiInfoList[] newArray(int size) {
            return new CardBusiInfoList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Must match the read in the Parcel constructor.
        dest.writeTypedList(cardBusiInfoList);
    }
}
