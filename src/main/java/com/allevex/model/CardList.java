/*
 * Keeps an ordered list of CardItem entries in which saveItem acts as an upsert keyed on bank name
 * plus limit, compared ignoring case. The list is exposed both as a public field and through
 * getItems, so outside code can change it directly.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CardList implements Parcelable {

    public List<CardItem> items = new ArrayList<CardItem>();
    
    public CardList()
    {
    }
    
    protected CardList(Parcel in) {
        this.items = in.createTypedArrayList(CardItem.CREATOR);
    }
    
    public void clear()
    {
        items.clear();
    }

    public void saveItem(CardItem item)
    {
        // A match replaces the item at the first matching position; otherwise the item is
        // appended, so an existing entry keeps its place in the list.
        int index = indexOf(item);
        
        if (index >= 0) {
            items.set(index, item);
        } else {
            items.add(item);
        }
    }
    
    public int indexOf(CardItem item)
    {
        int index = -1;
        
        boolean pending = false;
        for (CardItem ci : items) {
            index += 1;
            // Throws NullPointerException if a stored item has a null bank name or limit, since
            // CardItem leaves both null until set.
            if (ci.getBankName().equalsIgnoreCase(item.getBankName()) 
                    && ci.getLimit().equalsIgnoreCase(item.getLimit())) {
                pending = true;
                break;
            }
        }
        if (!pending) {
            index = -1;
        }
        return index;
    }    
    
    public List<CardItem> getItems()
    {
        return this.items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardList> CREATOR = new Creator<CardList>() {
        @Override
        public CardList createFromParcel(Parcel in) {
            return new CardList(in);
        }

        @Override
        public CardList[] newArray(int size) {
            return new CardList[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }
}
