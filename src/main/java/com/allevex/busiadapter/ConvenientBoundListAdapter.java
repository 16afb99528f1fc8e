/*
 * Shows the user's bound payment accounts in a ListView, one row per account, with a business
 * icon, business name, account number, an optional masked user name and an auto-pay switch icon.
 * Each clickable part of a row stores its position in its view tag. The shared click listeners
 * read that position back, store it as the selected index and, for delete and switch clicks, pass
 * it to the hosting ConvenientHomePageActivity. The adapter must therefore be built with that
 * activity as its context. Accounts are added one at a time, replaced with a copy of a caller's
 * list, or cleared.
 */
package com.allevex.busiadapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busiconvenient.ConvenientHomePageActivity;
import com.allevex.busimobile.R;
import com.allevex.sysdata.BeanConvenientBoundListItem;
import com.allevex.sysdata.CardBusiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 便民服务页面中－－－已绑定缴费户号列表适配器
 */

public class ConvenientBoundListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ItemHolder mholder;
    /**
     * Stays -1 until a row's charge-info, delete or switch area is clicked; getView does not read
     * it.
     */
    private int selectIndex = -1;

    //  列表数据
    private List<BeanConvenientBoundListItem> listData = new ArrayList<BeanConvenientBoundListItem>();

    //  这个构造函数，以实例化时将父类的context传进来
    public ConvenientBoundListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectIndex(int i) {
        selectIndex = i;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Returns the live internal list, so changes made through it show up in the adapter.
     */
    public List<BeanConvenientBoundListItem> getList() {
        return listData;
    }

    public void setList(BeanConvenientBoundListItem item) {
        this.listData.add(item);

    }

    public void setList(List<BeanConvenientBoundListItem> listData) {
        if (this.listData != listData) {
            this.listData.clear();
        }
        // A different previous list, the adapter's own, is cleared, then replaced by a copy, so
        // the caller's lists are never emptied.
        this.listData = new ArrayList<BeanConvenientBoundListItem>(listData);
    }

    public void clearData() {
        listData.clear();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public BeanConvenientBoundListItem getItem(int position) {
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
        // Replaced by the tagged holder when convertView is recycled, so only the inflate branch
        // keeps this new instance.
        mholder = new ItemHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_convenient_home_page_charge_number_item, null);
            mholder.linearLayoutItem = (LinearLayout) convertView.findViewById(R.id.linearLayoutItem);

            mholder.linearLayoutChargeInfo = (LinearLayout) convertView.findViewById(R.id.linearLayoutChargeInfo);
            mholder.imageViewBusiIcon = (ImageView) convertView.findViewById(R.id.imageViewBusiIcon);
            mholder.textViewBusiName = (TextView) convertView.findViewById(R.id.textViewBusiName);

            mholder.imageViewDelete = (ImageView) convertView.findViewById(R.id.imageViewDelete);
            mholder.textViewChargeNumber = (TextView) convertView.findViewById(R.id.textViewChargeNumber);

            mholder.linearLayoutUserName = (LinearLayout) convertView.findViewById(R.id.linearLayoutUserName);
            mholder.textViewUserName = (TextView) convertView.findViewById(R.id.textViewUserName);

            mholder.imageViewAutoAgencySwitch = (ImageView) convertView.findViewById(R.id.imageViewAutoAgencySwitch);
            convertView.setTag(mholder);
        }
        else
        {
            //在convertView不为空的时候，如果直接使用，那么控件依然是原先的内容
            mholder = (ItemHolder)convertView.getTag();
        }

        //给控件赋予其在listview中的位置信息
        mholder.linearLayoutChargeInfo.setTag(position);
        // Tags are rewritten on every bind because a recycled row may still carry an old position;
        // the click listeners below rely on these Integer tags.
        mholder.imageViewDelete.setTag(position);
        mholder.imageViewAutoAgencySwitch.setTag(position);

        BeanConvenientBoundListItem item = this.getItem(position);

        //根据业务类型，显示业务图标
        int busiIconResId = CardBusiInfo.getBusiIconResourceId(item.getBusiTypeCode());
        // The icon resource id comes from the business type code through CardBusiInfo, and the
        // drawable is loaded through ContextCompat.
        mholder.imageViewBusiIcon.setImageDrawable(ContextCompat.getDrawable(context,busiIconResId));

        //显示业务名称
        mholder.textViewBusiName.setText(item.getBusiTypeName());

        //显示缴费户号
        mholder.textViewChargeNumber.setText(item.getChargeNumber());

        //根据屏蔽用户名是否为空，显示屏蔽用户名
        String shieldUserName = item.getShieldUserName();
        // Null and empty both hide the user-name row; visibility is set in both branches because a
        // recycled row may have been left visible or gone.
        if(shieldUserName!=null && shieldUserName.length()>0)
        {
            mholder.textViewUserName.setText(shieldUserName);
            mholder.linearLayoutUserName.setVisibility(View.VISIBLE);
        }
        else
        {
            mholder.linearLayoutUserName.setVisibility(View.GONE);
        }

        //根据自动代缴开关状态，显示开关状态图标
        if(item.getAutoAgency().equalsIgnoreCase("1")) //开启
        {
            // An auto-pay value of "1", in any letter case, shows the open icon; every other value
            // shows the closed one.
            mholder.imageViewAutoAgencySwitch.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_switch_open));
        }
        else
        {
            mholder.imageViewAutoAgencySwitch.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_switch_close));
        }

        // The same three listener instances serve every row and tell rows apart only by the tags
        // set above.
        mholder.linearLayoutChargeInfo.setOnClickListener(onChargeInfoClick);
        mholder.imageViewDelete.setOnClickListener(onDeleteClick);
        mholder.imageViewAutoAgencySwitch.setOnClickListener(onAutoAgencySwitchClick);

        return convertView;
    }


    private View.OnClickListener onChargeInfoClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            //获取item的位置信息
            int i = (int)v.getTag();
            // The tag holds an Integer position, unboxed by the cast; the index is stored before
            // logging, so the message shows the clicked row.
            setSelectIndex(i);

            Logger.e(String.format("点击了缴费信息区，第%d个数据",getSelectIndex()));

        }
    };

    private View.OnClickListener onDeleteClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            //获取item的位置信息
            int i = (int)v.getTag();
            setSelectIndex(i);

            // Passes the clicked row's index to the activity's isLightColor, which needs the
            // context to be a ConvenientHomePageActivity; any other context fails with a
            // ClassCastException here.
            Logger.e(String.format("点击了删除按钮，第%d个数据",getSelectIndex()));

            ((ConvenientHomePageActivity)context).isLightColor(getSelectIndex());

        }
    };

    private View.OnClickListener onAutoAgencySwitchClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            //获取item的位置信息
            int i = (int)v.getTag();
            setSelectIndex(i);

            // Passes the clicked row's index to the activity's onAutoPayClicked; the switch icon
            // itself changes only when the row is bound again with updated data.
            Logger.e(String.format("点击了自动代缴开关，第%d个数据",getSelectIndex()));

            ((ConvenientHomePageActivity)context).onAutoPayClicked(getSelectIndex());

        }
    };

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    public final class ItemHolder {
        public LinearLayout linearLayoutItem;
        public LinearLayout linearLayoutChargeInfo;
        public ImageView imageViewBusiIcon;
        public TextView textViewBusiName;
        public ImageView imageViewDelete;

        public TextView textViewChargeNumber;

        public LinearLayout linearLayoutUserName;
        public TextView textViewUserName;

        public ImageView imageViewAutoAgencySwitch;
    }
}
