/*
 * Shows the home page's bound entries as rows with an icon, a unit name, the charge number, a time
 * text and a sign-flipped amount. Each entry is identified by its bank-name and limit pair,
 * compared case-insensitively. findIndex uses that pair, so addOrUpdateItem replaces an entry in
 * place or appends a new one. Row clicks go to a HomepageClickListener, gated by a clickable flag
 * shared by all rows. A content click clears that flag, and the flag stays cleared until the
 * caller calls setClickable(true).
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
import com.allevex.json.Logger;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardItem;
import com.app.sdk.core.util.MoneyUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomepageBoundInfoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private HomepageClickListener listener = null;

    private List<CardItem> items = new ArrayList<CardItem>();
    private int selectedIndex = -1;
    private boolean selectMode = false;
    /**
     * One flag gates the click handlers of every row, not just one.
     */
    private boolean clickable = true;

    public HomepageBoundInfoAdapter(Context context) {

        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Walks the list while counting positions, logs each comparison, and stops at the first entry
     * whose bank name matches busiCode and whose limit matches chargeNumber, ignoring case. For
     * example, with [A/100, B/200], findIndex("b", "200") returns 1. A miss or an empty list
     * returns -1, and fields that are null throw.
     */
    @SuppressLint("DefaultLocale")
    public int findIndex(String busiCode, String chargeNumber) {

        boolean isFind = false;
        int index = -1;

        Iterator<CardItem> iterator = items.iterator();

        while (iterator.hasNext()) {

            CardItem bound = iterator.next();

            index = index + 1;

            Logger.logMessage(String.format("正在检索绑定号码列表：[busiCode=%s chargeNumber=%s] index=%d, busiCode=%s chargeNumber=%s", busiCode, chargeNumber, index, bound.getBankName(), bound.getLimit()));

            if (bound.getBankName().equalsIgnoreCase(busiCode) && bound.getLimit().equalsIgnoreCase(chargeNumber)) {
                isFind = true;
                break;
            }
        }

        if (!isFind) {

            index = -1;

            Logger.logMessage(String.format("未检索到busiCode=%s chargeNumber=%s", busiCode, chargeNumber));
        }

        return index;
    }

    public CardItem getItemAt(int index) {
        if (index >= 0 && index < getCount()) {
            return items.get(index);
        }

        return null;
    }


    /**
     * An entry with the same key keeps its position and is overwritten; otherwise it goes to the
     * end, so entries added this way never repeat a key.
     */
    public void addOrUpdateItem(CardItem item) {

        int index = findIndex(item.getBankName(), item.getLimit());

        if (index >= 0) {
            items.set(index, item);
        } else {
            items.add(item);
        }
    }

    public void setListener(HomepageClickListener listener) {
        this.listener = listener;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return this.clickable;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void clear() {

        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private HomepageViewHolder holder;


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

        holder = new HomepageViewHolder();

        if (view == null) {

            view = inflater.inflate(R.layout.layout_jiaofeiyi_homepage_boundinfo_item, null);

            holder.contentLayout = (LinearLayout) view.findViewById(R.id.LinearLayoutContent);


            holder.busiIcon = (ImageView) view.findViewById(R.id.imageViewBusiIcon);
            holder.unitName = (TextView) view.findViewById(R.id.textViewUnitName);
            holder.chargeNumber = (TextView) view.findViewById(R.id.textViewChargeNumber);
            holder.busiTime = (TextView) view.findViewById(R.id.textViewBusiTime);
            holder.payMoney = (TextView) view.findViewById(R.id.textViewPayMoney);
            holder.buttonDotted = view.findViewById(R.id.viewButtonDotted);

            holder.historyButton = (TextView) view.findViewById(R.id.textViewButtonHistory);
            holder.payButton = (TextView) view.findViewById(R.id.textViewButtonPay);

            view.setTag(holder);
        } else {
            holder = (HomepageViewHolder) view.getTag();
        }

        // Positions are re-tagged on every bind because a recycled row may now show a different
        // position.
        holder.contentLayout.setTag(position);
        holder.historyButton.setTag(position);
        holder.payButton.setTag(position);

        final CardItem item = getItemAt(position);

        int icon = BusiInfo.getIconRes(item.getCardNo());
        holder.busiIcon.setImageDrawable(ContextCompat.getDrawable(context, icon));
        // The unit name comes from the bank code, and the time text comes from the balance field.
        holder.unitName.setText(item.getBankCode());
        holder.chargeNumber.setText(item.getLimit());
        holder.busiTime.setText(item.getBalance());

        // 金额取反后显示，为0时不显示
        double payMoney = MoneyUtil.parseYuan(item.getExpireDate()) * -1d;

        // If parseYuan gives -12.5, payMoney is 12.5 and is formatted for display; a zero amount
        // leaves the text empty.
        if(payMoney == 0d){
            holder.payMoney.setText("");
        }else{
            holder.payMoney.setText(MoneyUtil.formatYuan(payMoney));
        }


        holder.buttonDotted.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the content click clears the flag. The history and pay handlers check it
                // but leave it alone, so after a content click all three are ignored until
                // setClickable(true).
                if (listener != null && isClickable()) {

                    // 防止重复点击，由外部重新开启
                    setClickable(false);

                    listener.onContentClick(view, item, position);
                }

            }
        });

        holder.historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (listener != null && isClickable()) {

                    listener.onHistoryClick(view, item, position);
                }

            }
        });

        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (listener != null && isClickable()) {

                    listener.onPayClick(view, item, position);
                }

            }
        });

        return view;
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    public final class HomepageViewHolder {

        public LinearLayout contentLayout;

        public ImageView busiIcon;
        public TextView unitName;
        public TextView chargeNumber;
        public TextView busiTime;
        public TextView payMoney;
        public View buttonDotted;

        public TextView historyButton;
        public TextView payButton;


    }

    /**
     * Each callback gets the clicked view, the bound item and its position in the list.
     */
    public interface HomepageClickListener {

        void onContentClick(View view, CardItem cardItem, int index);

        void onHistoryClick(View view, CardItem cardItem, int index);

        void onPayClick(View view, CardItem cardItem, int index);
    }


}
