/*
 * Shows a list of charge-number entries, one row per CardItem, with an icon, a name, the number,
 * an optional masked user name and an on/off switch image. Rows are recycled: a
 * ChargeNumberViewHolder is kept as the row view's tag so later binds skip the view lookups.
 * Clicks on the info area, the delete icon and the switch each go to one
 * ChargeNumberClickListener, with the bound item and its position. Callers fill the list with
 * setItems, addItem or clear; none of these call notifyDataSetChanged, so the caller must refresh
 * the list view.
 */
package com.allevex.jiaofeiyi;

import android.annotation.SuppressLint;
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
import com.allevex.model.BusiInfo;
import com.allevex.model.CardItem;

import java.util.ArrayList;
import java.util.List;

public class ChargeNumberManageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ChargeNumberClickListener listener=null;

    /**
     * Backing list read by getCount, getItemAt and getView; setItems swaps it for the caller's
     * list.
     */
    private List<CardItem> items = new ArrayList<CardItem>();
    private int selectedIndex = -1;


    public ChargeNumberManageAdapter(Context context){

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null instead of throwing when the index is out of range; with 3 items, index 3 or -1
     * gives null.
     */
    public CardItem getItemAt(int index){
        if(index >= 0 && index < getCount()){
            return items.get(index);
        }

        return null;
    }


    public void clear(){
        items.clear();
    }

    public void addItem(CardItem item){
        items.add(item);
    }


    public void setListener(ChargeNumberClickListener listener) {
        this.listener = listener;
    }

    /**
     * The old list is emptied before it is replaced, so a list passed in an earlier call is left
     * empty; the new list is kept by reference and not copied.
     */
    public void setItems(List<CardItem> items) {
        this.items.clear();
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * One holder field shared by every getView call; it only ever points at the row currently
     * being bound.
     */
    private ChargeNumberViewHolder holder;


    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh holder is only kept when a new row is inflated; for a recycled row it is
        // replaced by the one stored in the tag.
        holder = new ChargeNumberViewHolder();

        // Inflation and findViewById run only for a new row, and the holder is stored as the row's
        // tag for reuse.
        if(view == null){

            view = inflater.inflate(R.layout.layout_jiaofeiyi_charge_number_manage_item, null);

            holder.itemLayout = (LinearLayout)view.findViewById(R.id.linearLayoutItem);
            holder.chargeInfoLayout = (LinearLayout)view.findViewById(R.id.linearLayoutChargeInfo);
            holder.busiIcon = (ImageView)view.findViewById(R.id.imageViewBusiIcon);
            holder.busiName = (TextView)view.findViewById(R.id.textViewBusiName);
            holder.deleteIcon = (ImageView)view.findViewById(R.id.imageViewDelete);

            holder.chargeNumber = (TextView)view.findViewById(R.id.textViewChargeNumber);
            holder.userNameLayout = (LinearLayout)view.findViewById(R.id.linearLayoutUserName);

            holder.userName = (TextView)view.findViewById(R.id.textViewUserName);
            holder.autoAgencySwitch = (ImageView)view.findViewById(R.id.imageViewAutoAgencySwitch);

            view.setTag(holder);
        }else{
            holder =(ChargeNumberViewHolder) view.getTag();
        }


        // getView needs position to be within 0..getCount()-1; otherwise item is null and the next
        // line throws.
        final CardItem item = getItemAt(position);

        int icon = BusiInfo.getIconRes(item.getCardNo());

        holder.busiIcon.setImageDrawable(ContextCompat.getDrawable(context,icon));
        holder.busiName.setText(item.getCardName());
        holder.chargeNumber.setText(item.getLimit());

        // The masked number is shown as the user name; if it is null or empty the whole user-name
        // layout is GONE and takes no space.
        String userName = item.getMaskedNumber();

        if(userName != null && userName.length() > 0){
            holder.userName.setText(userName);
            holder.userNameLayout.setVisibility(View.VISIBLE);
        }else{
            holder.userNameLayout.setVisibility(View.GONE);
        }

        // A note of "1", in any case, shows the open switch image and any other value shows the
        // closed one; the note must be non-null.
        if(item.getNote().equalsIgnoreCase("1")){
            holder.autoAgencySwitch.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_switch_open));
        }else{
            holder.autoAgencySwitch.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_switch_close));
        }

        // Listeners are set again on every bind so that a recycled row reports its current item
        // and position; with no listener set, clicks are ignored.
        holder.chargeInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(listener != null){
                    listener.onChargeInfoClick(view, item, position);
                }

            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(listener != null){
                    listener.onDeleteClick(view, item, position);
                }

            }
        });

        holder.autoAgencySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(listener != null){
                    listener.onAutoSwitchClick(view, item, position);
                }

            }
        });

        return view;
    }



    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    public final class ChargeNumberViewHolder {

        public LinearLayout itemLayout;
        public LinearLayout chargeInfoLayout;
        public ImageView busiIcon;
        public TextView busiName;
        public ImageView deleteIcon;

        public TextView chargeNumber;
        public LinearLayout userNameLayout;

        public TextView userName;
        public ImageView autoAgencySwitch;
    }


    /**
     * Each callback gets the clicked view, the item bound to that row and its position in the
     * list.
     */
    public interface  ChargeNumberClickListener {

        void onChargeInfoClick(View view, CardItem item, int index);
        void onDeleteClick(View view, CardItem item, int index);
        void onAutoSwitchClick(View view, CardItem item, int index);
    }

}
