/*
 * Holds an ordered, mutable list of bound-info entries. Callers can replace the whole list, insert
 * or update one entry keyed by its busi code and charge number, and read or remove entries by
 * index. hasObject finds the index that setBoundInfoList(obj) uses to choose between overwriting
 * and appending. The list moves between Android components as a Parcelable: it is written with
 * writeTypedList and rebuilt as a new ArrayList with createTypedArrayList.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BeanJiaofeiyiBoundInfoList implements Parcelable {
    /**
     * Shared by reference: getBoundInfoList returns this same list object, so changes made through
     * the returned list show up here too.
     */
    public List<BeanJiaofeiyiBoundInfo> boundInfoList = new ArrayList<BeanJiaofeiyiBoundInfo>();

    public BeanJiaofeiyiBoundInfoList()
    {
    }

    protected BeanJiaofeiyiBoundInfoList(Parcel in) {
        boundInfoList = in.createTypedArrayList(BeanJiaofeiyiBoundInfo.CREATOR);
    }

    public int getCount()
    {
        return boundInfoList.size();
    }

    public void clear()
    {
        boundInfoList.clear();
    }

    /**
     * When a different list is passed, the current list is emptied before the swap, so any caller
     * still holding the old list sees it cleared. Passing the current list back keeps its
     * contents.
     */
    public void setBoundInfoList(List<BeanJiaofeiyiBoundInfo> _boundInfoList)
    {
        if(_boundInfoList != boundInfoList)
        {
            clear();
        }

        boundInfoList = _boundInfoList;
    }

    /**
     * Insert or update: an entry whose busi code and charge number match is overwritten in place,
     * and any other entry is appended to the end.
     */
    public void setBoundInfoList(BeanJiaofeiyiBoundInfo obj)
    {
        int pos = hasObject(obj);

        if(pos >= 0)
        {
            boundInfoList.set(pos, obj);
        }
        else
        {
            boundInfoList.add(obj);
        }
    }

    /**
     * Positions outside 0..getCount()-1 are ignored instead of throwing.
     */
    public void remove(int pos)
    {
        if(pos >= 0 && pos < getCount())
        {
            boundInfoList.remove(pos);
        }
    }

    public List<BeanJiaofeiyiBoundInfo> getBoundInfoList()
    {
        return boundInfoList;
    }

    /**
     * Returns null instead of throwing when pos is outside 0..getCount()-1.
     */
    public BeanJiaofeiyiBoundInfo getBoundInfoList(int pos)
    {
        if(pos >= 0 && pos < getCount())
        {
            return boundInfoList.get(pos);
        }

        return null;
    }

    /**
     * pos is incremented before each test, so it always holds the current item's index; for
     * example, a match at the third item breaks out with pos 2. Only the first match counts, and
     * both keys are compared without regard to case. With no match, or an empty list, the result
     * is -1.
     */
    public int hasObject(BeanJiaofeiyiBoundInfo obj)
    {
        Iterator<BeanJiaofeiyiBoundInfo> iterator = boundInfoList.iterator();

        int pos = -1;
        boolean find = false;
        while(iterator.hasNext())
        {
            BeanJiaofeiyiBoundInfo objItem = iterator.next();
            pos++;
            if(objItem.getBusiCode().equalsIgnoreCase(obj.getBusiCode())
            && objItem.getChargeNumber().equalsIgnoreCase(obj.getChargeNumber())) {
                find = true;
                break;
            }
        }

        return find ? pos : -1;
    }
    public static final Creator<BeanJiaofeiyiBoundInfoList> CREATOR = new Creator<BeanJiaofeiyiBoundInfoList>() {
        @Override
        public BeanJiaofeiyiBoundInfoList createFromParcel(Parcel in) {
            return new BeanJiaofeiyiBoundInfoList(in);
        }

        @Override
        public BeanJiaofeiyiBoundInfoList[] newArray(int size) {
            return new BeanJiaofeiyiBoundInfoList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(boundInfoList);
    }
}
