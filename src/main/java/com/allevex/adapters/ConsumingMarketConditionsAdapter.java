/*
 * Feeds a ListView with rows that each show one market-condition entry's display name, and colors
 * the row at the selected index differently from the rest. Callers fill the list through the two
 * setListData overloads, record a selection with setSelectIndex, and read it back as a name with
 * getSelectShowName. getView reuses recycled rows through a holder stored in the view tag and
 * blanks each row before binding it. No method here asks the list to redraw, so callers must do
 * that after changing data or the selection.
 */
package com.allevex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allevex.busimobile.R;
import com.allevex.sysdata.BeanConsumingMarketConditions;

import java.util.ArrayList;
import java.util.List;

public class ConsumingMarketConditionsAdapter extends BaseAdapter{


    private Context context;
    private LayoutInflater inflater;
    private ItemHolder itemHolder;
    /**
     * -1 means no row is selected; any value outside 0..getCount()-1 gives null from
     * getSelectShowName and matches no row in getView.
     */
    private int selectIndex = -1;

    //  列表数据
    private List<BeanConsumingMarketConditions> listData = new ArrayList<BeanConsumingMarketConditions>();

    //  这个构造函数，以实例化时将父类的context传进来
    public ConsumingMarketConditionsAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    //一次添加一个
    public void setListData(BeanConsumingMarketConditions itemData) {
        this.listData.add(itemData);

    }
    //一次添加一批
    public void setListData(List<BeanConsumingMarketConditions> listData) {
        if (this.listData != listData)
            clear();
        // After this the adapter holds the caller's list object, so later single adds and clear()
        // change that list too, and a later call with a different list empties this one first.
        this.listData = listData;
    }
    public void clear()
    {
        this.listData.clear();
    }
    public void setSelectIndex(int i)
    {
        selectIndex = i;
    }
    public int getSelectIndex()
    {
        return  selectIndex;
    }

    public String getSelectShowName()
    {
        // Guards against the default -1 and against an index left over after the list shrank, e.g.
        // index 3 with only 2 items gives null.
        if(selectIndex >= 0 && selectIndex < getCount())
        {
            return listData.get(selectIndex).getShowName();
        }
        else
        {
            return null;
        }
    }

    @Override
    public int getCount() {
        return listData.size();
    }
    @Override
    public BeanConsumingMarketConditions getItem(int position) {
        if(position >= 0 && position < getCount())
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
        itemHolder = new ItemHolder();
        if (convertView == null) {
			/*
			 * 在ListView的adapter的getView()方法中，convertView参数的意思是该组件的缓存，
			 * 如果是不为空，就可以直接使用，免去了inflate（实例化）和findviewById（查找id）的步骤，你可以理解为这是ListView的缓存机制吧，
			 * 由于ListView能添加很多item，而且内部很复杂，使用缓存可以提示ListView的流畅度和性能。
			 * 但是有一点需要注意的，当不为空的时候需要改变内容为新的，而不是直接拿过来用，
			 * 否则你创建的View就没有任何意义了。
			 */
            convertView = inflater.inflate(R.layout.layout_consuming_market_conditions_items, null);
            itemHolder.textViewShowName = (TextView) convertView.findViewById(R.id.textViewShowName);
            convertView.setTag(itemHolder);
        }
        else
        {
            //在convertView不为空的时候，如果直接使用，那么控件依然是原先的内容
            itemHolder = (ItemHolder)convertView.getTag();
        }
        //将所有的控件的显示都改为原始状态，即什么也不显示
        initHolderData();
        BeanConsumingMarketConditions consumingMarketConditionsBean = this.getItem(position);
        if (consumingMarketConditionsBean != null)
        {
            //设置控件内容
            itemHolder.textViewShowName.setText(consumingMarketConditionsBean.getShowName());
            // The row position is compared with the stored index at bind time, so after a
            // selection change only rows drawn again pick up the new color.
            if(position==getSelectIndex())
            {
                itemHolder.textViewShowName.setTextColor(Color.parseColor("#0693D6"));
            }
            else
            {
                itemHolder.textViewShowName.setTextColor(Color.parseColor("#666666"));
            }

        }
        return convertView;
    }
    //将所有的控件全部清空
    private void initHolderData() {
        itemHolder.textViewShowName.setText("");
    }
    /*存储item中每一个控件的实例*/
    public final class ItemHolder {
        public TextView textViewShowName;
    }
}
