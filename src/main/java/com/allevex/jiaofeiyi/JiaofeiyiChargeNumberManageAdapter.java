/*
 * Binds a list of bound charge-number entries to rows showing a business icon chosen by type code,
 * the type name, the charge number, an optional user name and an auto-agency switch image. Three
 * touch targets per row, the info area, the delete icon and the switch, report the entry and its
 * position to OnSubListener. setList(item) always appends, while setList(List) adopts the caller's
 * list object. The adapter stores selectIndex but never uses it while binding, and it does not
 * refresh itself after data changes.
 */
package com.allevex.jiaofeiyi;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.busimobile.R;
import com.allevex.sysdata.BeanJiaofeiyiBoundInfo;
import com.allevex.sysdata.CardBusiInfo;

import java.util.ArrayList;
import java.util.List;

public class JiaofeiyiChargeNumberManageAdapter extends BaseAdapter {
    public interface OnSubListener {
        public void onContentClick(View view, BeanJiaofeiyiBoundInfo item, int position);

        public void onDeleteBoundClick(View view, BeanJiaofeiyiBoundInfo item, int position);

        public void onSetAgencyClick(View view, BeanJiaofeiyiBoundInfo item, int position);
    }

    /**
     * While null, taps on any of the three targets are ignored.
     */
    private OnSubListener subListener = null;

    public void setSubListener(OnSubListener subListener) {
        this.subListener = subListener;
    }

    private Context context;
    private LayoutInflater inflater;

    /**
     * After setList(List) this is the caller's list itself, so both see the same changes.
     */
    private List<BeanJiaofeiyiBoundInfo> listData = new ArrayList<BeanJiaofeiyiBoundInfo>();
    private int selectIndex = -1;

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public int getSelectIndex() {
        return this.selectIndex;
    }

    public JiaofeiyiChargeNumberManageAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<BeanJiaofeiyiBoundInfo> getList() {
        return listData;
    }

    /**
     * Always appends, so an entry added twice appears twice.
     */
    public void setList(BeanJiaofeiyiBoundInfo item) {
        listData.add(item);
    }

    /**
     * Keeps the given list by reference after clearing the old one, unless the list from
     * getList() is passed back.
     */
    public void setList(List<BeanJiaofeiyiBoundInfo> groupInfoList) {
        // Skips the clear when the current list is passed back, which would otherwise wipe the
        // data being set.
        if (listData != groupInfoList) {
            listData.clear();
        }
        listData = groupInfoList;
    }

    /**
     * Also empties the caller's list if it was adopted through setList(List).
     */
    public void clearData() {
        listData.clear();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public BeanJiaofeiyiBoundInfo getItem(int position) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This fresh holder is filled only when a row is inflated; for a recycled view it is
        // replaced by the holder stored in the tag.
        this.mholder = new ItemHolder();

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.layout_jiaofeiyi_charge_number_manage_item, null);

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
        } else {

            mholder = (ItemHolder) convertView.getTag();
        }

        final BeanJiaofeiyiBoundInfo boundListItem = getItem(position);

        // The icon resource comes from CardBusiInfo, keyed by the entry's business type code.
        int resId = CardBusiInfo.getBusiIconResourceId(boundListItem.getBusiTypeCode());
        mholder.imageViewBusiIcon.setImageDrawable(ContextCompat.getDrawable(context, resId));

        mholder.textViewBusiName.setText(boundListItem.getBusiTypeName());
        mholder.textViewChargeNumber.setText(boundListItem.getChargeNumber());

        String userName = boundListItem.getShieldUserName();
        // A null or empty user name hides the row; visibility is set both ways because a recycled
        // row keeps its previous state.
        if (userName != null && userName.length() > 0) {
            mholder.textViewUserName.setText(userName);
            mholder.linearLayoutUserName.setVisibility(View.VISIBLE);
        } else
            mholder.linearLayoutUserName.setVisibility(View.GONE);

        // Any case of "1" shows the switch as open; every other value shows it closed.
        if (boundListItem.getAutoAgency().equalsIgnoreCase("1")) {
            mholder.imageViewAutoAgencySwitch.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_switch_open));
        }else
        {
            mholder.imageViewAutoAgencySwitch.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_switch_close));
        }

        //以便识别点击了哪一条，并传递参数
        mholder.linearLayoutChargeInfo.setOnClickListener(
                new View.OnClickListener() {
                    // The listener captures this bind's entry and position, so a recycled row
                    // reports the entry it currently shows.
                    public void onClick(View v) {

                        if (subListener != null)
                            subListener.onContentClick(v, boundListItem, position);
                    }
                }
        );

        //以便识别点击了哪一条，并传递参数
        mholder.imageViewDelete.setOnClickListener(
                new View.OnClickListener() {
                    // Only reports the tap; removing the entry and refreshing the list are left to
                    // the listener.
                    public void onClick(View v) {

                        if (subListener != null)
                            subListener.onDeleteBoundClick(v, boundListItem, position);
                    }
                }
        );

        //以便识别点击了哪一条，并传递参数
        mholder.imageViewAutoAgencySwitch.setOnClickListener(
                new View.OnClickListener() {
                    // The switch image is only set while binding, so it changes after the caller
                    // updates the entry's auto-agency value and the list is redrawn.
                    public void onClick(View v) {

                        if (subListener != null)
                            subListener.onSetAgencyClick(v, boundListItem, position);
                    }
                }
        );

        return convertView;
    }

    /**
     * Row views found once at inflation and kept in the view's tag for reuse.
     */
    public final class ItemHolder {
        public LinearLayout linearLayoutItem;
        public LinearLayout linearLayoutChargeInfo;
        public ImageView    imageViewBusiIcon;
        public TextView     textViewBusiName;
        public ImageView    imageViewDelete;

        public LinearLayout linearLayoutUserName;
        public TextView     textViewChargeNumber;
        public TextView     textViewUserName;
        public ImageView    imageViewAutoAgencySwitch;  //自动缴费开关
    }

    private ItemHolder mholder;
}
