/*
 * Lists payment units by name; each row is backed by a map, and the toString of its "costUnitName"
 * entry is shown. Maps are appended one at a time, or a whole list is adopted by reference.
 * getView reuses recycled rows through the holder in the view tag and sets only the name text.
 */
package com.allevex.busiadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.busimobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 缴费单位适配器
 */

public class CostUnitListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ItemHolder mholder;

    //  列表数据
    private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

    //  这个构造函数，以实例化时将父类的context传进来
    public CostUnitListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the live list, which after setList(List) is the caller's own list object.
     */
    public List<Map<String, Object>> getList() {
        return listData;
    }

    public void setList(Map<String, Object> costUnitMap) {
        this.listData.add(costUnitMap);

    }

    public void setList(List<Map<String, Object>> listData) {
        if (this.listData != listData)
            this.listData.clear();
        // A different previous list is cleared first, then replaced by the caller's own list object.
        this.listData = listData;
    }

    /**
     * Empties the held list; after setList(List) that list is the caller's.
     */
    public void clearData() {
        listData.clear();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        if (position >= 0 && position < getCount())
            return listData.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    /*声明ItemHolder， 该对象主要用来存储item中每一个控件的实例*/
        mholder = new ItemHolder();
        if (convertView == null) {
			/*
			 * 在ListView的adapter的getView()方法中，convertView参数的意思是该组件的缓存，
			 * 如果是不为空，就可以直接使用，免去了inflate（实例化）和findviewById（查找id）的步骤，你可以理解为这是ListView的缓存机制吧，
			 * 由于ListView能添加很多item，而且内部很复杂，使用缓存可以提示ListView的流畅度和性能。
			 * 但是有一点需要注意的，当不为空的时候需要改变内容为新的，而不是直接拿过来用，
			 * 否则你创建的View就没有任何意义了。
			 */
            convertView = inflater.inflate(R.layout.layout_cost_unit_list_item, null);

            mholder.linearLayoutBackground = (LinearLayout) convertView.findViewById(R.id.linearLayoutBackground);
            mholder.textViewCostUnitName = (TextView) convertView.findViewById(R.id.textViewCostUnitName);
            convertView.setTag(mholder);
        }
        else
        {
            //在convertView不为空的时候，如果直接使用，那么控件依然是原先的内容
            mholder = (ItemHolder)convertView.getTag();
        }

        // Positions passed here lie within getCount, so getItem returns a map; that map must hold
        // a non-null "costUnitName" value, since toString is called on it.
        Map<String, Object> costUnitMap = this.getItem(position);
        mholder.textViewCostUnitName.setText(costUnitMap.get("costUnitName").toString());

        return convertView;
    }

    /**
     * Holds the row's background layout and name view; only the name view is written during
     * binding.
     */
    public final class ItemHolder {
        public LinearLayout linearLayoutBackground;
        public TextView textViewCostUnitName;

    }
}
