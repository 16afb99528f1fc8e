/*
 * A LinearLayout that shows every item of a BaseAdapter as an ordinary child view, with dividers
 * between the children. setAdapter only stores the adapter, so nothing appears until refreshViews
 * is called. refreshViews must be called after setAdapter and again after each data change.
 */
package com.allevex.customcontrols;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.allevex.json.Logger;
import com.allevex.busimobile.R;

public class LinearLayoutForListView extends LinearLayout {

    /**
     * It must be set before refreshViews, or adapter.getCount throws a NullPointerException.
     */
    private BaseAdapter adapter;                                                         //Adapter

    private OnClickListener itemClickListener = null;                                                         //记录监听器

    public LinearLayoutForListView(Context context) {
        super(context);
        init(context);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 设置子项之间的分隔线
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.divider_gray_1));
        // SHOW_DIVIDER_MIDDLE draws dividers only between children, never before the first or
        // after the last.
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public void refreshViews() {
        int count = adapter.getCount();
        // Removing the old children first makes repeated calls rebuild the list instead of
        // appending to it.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            // A null convertView means the adapter builds a new view for each item, with no
            // recycling.
            View itemView = adapter.getView(i, null, null);
            itemView.setOnClickListener(itemClickListener);
            // Index i always equals the current child count, so each view is appended after the
            // previous one.
            addView(itemView, i); //在尾部添加VIEW
        }
        Logger.logWithTag("countTAG", "" + count);
    }

    /**
     * 设置适配器
     *
     * @param adapter
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }
}
