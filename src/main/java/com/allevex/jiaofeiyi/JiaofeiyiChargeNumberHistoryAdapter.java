/*
 * Binds payment-history records to list rows and keeps them in a list where busiCode plus
 * busiFlow, compared case-insensitively, identifies a record. setList(item) replaces a matching
 * record or appends a new one, and setList(List) adopts the caller's list itself. Each row shows
 * the name, time, a success or failure label, and the pay money negated. Rows whose busiState is
 * "1" get a red amount and a failure icon. Tapping a row passes the record and its position to
 * OnDetailListener. The adapter never calls notifyDataSetChanged, so callers must do so after
 * changing data.
 */
package com.allevex.jiaofeiyi;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldetec.asch.universalkit.convertor.MoneyUtils;
import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busimobile.R;
import com.allevex.sysdata.BeanJiaofeiyiChargeNumberHistoryRecord;

import java.util.ArrayList;
import java.util.List;

public class JiaofeiyiChargeNumberHistoryAdapter extends BaseAdapter {
    public interface OnDetailListener {
        public void onDetailClick(View view, BeanJiaofeiyiChargeNumberHistoryRecord item, int position);
    }

    /**
     * While null, row taps do nothing.
     */
    private OnDetailListener detailListener = null;

    public void setDetailListener(OnDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    private Context context;
    private LayoutInflater inflater;

    /**
     * After setList(List) this is the caller's own list object, so changes on either side are seen
     * by both.
     */
    private List<BeanJiaofeiyiChargeNumberHistoryRecord> listData = new ArrayList<BeanJiaofeiyiChargeNumberHistoryRecord>();
    /**
     * -1 means nothing is selected; the value is only stored and returned, never used while
     * binding rows.
     */
    private int selectIndex = -1;

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public int getSelectIndex() {
        return this.selectIndex;
    }

    /**
     * Only stored and returned for callers; rendering ignores it.
     */
    private boolean haveBaseData = false;

    public void setHaveBaseData(boolean data) {
        haveBaseData = data;
    }

    public boolean isHaveBaseData() {
        return this.haveBaseData;
    }

    public JiaofeiyiChargeNumberHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<BeanJiaofeiyiChargeNumberHistoryRecord> getList() {
        return listData;
    }

    public void setList(BeanJiaofeiyiChargeNumberHistoryRecord item) {
        // Example: with records (A,01) and (B,02), an item with keys (b,02) replaces index 1,
        // while (C,03) is appended after hasObject logs that no match was found.
        int index = hasObject(item.getBusiCode(), item.getBusiFlow());//相同记录替换为新的
        if (index >= 0)
            listData.set(index, item);
        else
            listData.add(item);
    }

    /**
     * The old list is cleared before the new one is taken by reference, unless the same list is
     * passed back. A later clearData also clears the caller's list.
     */
    public void setList(List<BeanJiaofeiyiChargeNumberHistoryRecord> groupInfoList) {
        // Without this check, passing back the current list would empty the very data being set.
        if (groupInfoList != listData)
            listData.clear();
        listData = groupInfoList;
    }

    /**
     * Also empties the list the caller handed to setList(List), since both are the same object.
     */
    public void clearData() {
        listData.clear();
    }

    /**
     * Scans in order and returns the zero-based position of the first record whose busiCode and
     * busiFlow equal the arguments, ignoring case, or -1 if none does; deviceId is matched against
     * busiFlow.
     */
    public int hasObject(String businessTypeCode, String deviceId) {
        int index = -1;
        boolean find = false;

        for (BeanJiaofeiyiChargeNumberHistoryRecord info : listData) {
            // Incremented before the test, so on a match index is the position of the current
            // record.
            index++;

            if (info.getBusiCode().equalsIgnoreCase(businessTypeCode) && info.getBusiFlow().equalsIgnoreCase(deviceId)) {
                find = true;
                break;
            }
        }

        // A full scan without a match leaves index at size minus one (for example 2 for three
        // records), so it must be reset to -1; an empty list never enters the loop and returns -1
        // as well.
        if (find == false) {
            Logger.e(String.format("未检索到busiCode=%s busiFlow=%s", businessTypeCode, deviceId));
            index = -1;
        }

        return index;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public BeanJiaofeiyiChargeNumberHistoryRecord getItem(int position) {
        // Out-of-range positions give null instead of throwing, which getView checks for.
        if (position >= 0 && position < getCount())
            return listData.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is reordered or shrunk.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and kept in the tag, so a recycled row skips
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_jiaofeiyi_chargenumber_history_record_items, null);

            // itemHolder is a field shared by every call and only describes the row being bound in
            // this call.
            itemHolder = new ItemHolder();

            itemHolder.linearLayoutBase = (LinearLayout) convertView
                    .findViewById(R.id.linearLayoutBase);

            itemHolder.linearLayoutBusiName = (LinearLayout) convertView
                    .findViewById(R.id.linearLayoutBusiName);

            itemHolder.textViewBusiUnitName = (TextView) convertView
                    .findViewById(R.id.textViewBusiUnitName);

            itemHolder.textViewBusiTime = (TextView) convertView.findViewById(R.id.textViewBusiTime);

            itemHolder.textViewBusiState = (TextView) convertView.findViewById(R.id.textViewBusiState);

            itemHolder.imageViewTradingState = (ImageView) convertView.findViewById(R.id.imageViewTradingState);

            itemHolder.textViewPrefix = (TextView) convertView.findViewById(R.id.textViewPrefix);

            itemHolder.textViewPayMoney = (TextView) convertView.findViewById(R.id.textViewPayMoney);

            itemHolder.textViewBalance = (TextView) convertView.findViewById(R.id.textViewBalance);

            itemHolder.linearLayoutBalance = (LinearLayout) convertView.findViewById(R.id.linearLayoutBalance);

            convertView.setTag(itemHolder);
        } else {

            itemHolder = (ItemHolder) convertView.getTag();
        }

        final BeanJiaofeiyiChargeNumberHistoryRecord historyRecord = getItem(position);

        // For a missing record the row is returned unchanged, still showing whatever it held
        // before.
        if (historyRecord == null)
            return convertView;

        final String busiState = historyRecord.getBusiState();

        // The name row and, further down, the balance row are always hidden, although their text
        // is still filled in.
        itemHolder.linearLayoutBusiName.setVisibility(View.GONE);
        itemHolder.textViewBusiUnitName.setText(historyRecord.getBusiName());

        itemHolder.textViewBusiTime.setText(historyRecord.getBusiTime());
        // Only "1" counts as failure; any other state, including an empty one, shows success.
        itemHolder.textViewBusiState.setText(busiState.equals("1") ? "缴费失败" : "缴费成功");

        // The parsed amount is multiplied by -1, so a parsed 12.5 is formatted as -12.5.
        double amount = MoneyUtils.String2Money_yuan(historyRecord.getPayMoney()) * -1;
        itemHolder.textViewPayMoney.setText(MoneyUtils.Money2String_yuan(amount));
        itemHolder.textViewBalance.setText(historyRecord.getBalance());

        itemHolder.linearLayoutBalance.setVisibility(View.GONE);

        // Both branches set the icon visibility and the colours because a recycled row keeps the
        // values from its previous record.
        if (busiState.equals("1")) {//缴费失败了
            itemHolder.imageViewTradingState.setVisibility(View.VISIBLE);
            itemHolder.imageViewTradingState.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.trading_fail));

            itemHolder.textViewPrefix.setTextColor(Color.parseColor("#FF001F"));
            itemHolder.textViewPayMoney.setTextColor(Color.parseColor("#FF001F"));
        } else {
            itemHolder.imageViewTradingState.setVisibility(View.GONE);

            itemHolder.textViewPrefix.setTextColor(Color.parseColor("#333333"));
            itemHolder.textViewPayMoney.setTextColor(Color.parseColor("#333333"));
        }


        // A new listener is set on each bind so that a recycled row reports its current record and
        // position, not an earlier one.
        itemHolder.linearLayoutBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailListener != null)
                    detailListener.onDetailClick(v, historyRecord, position);
            }
        });

        return convertView;
    }

    /**
     * Row views found once when a row is inflated, then reused through the view's tag.
     */
    public final class ItemHolder {
        public LinearLayout linearLayoutBase;
        public LinearLayout linearLayoutBusiName;
        public TextView     textViewBusiUnitName;
        public TextView     textViewBusiTime;
        public TextView     textViewBusiState;
        public ImageView    imageViewTradingState;
        public TextView     textViewPrefix;
        public TextView     textViewPayMoney;
        public TextView     textViewBalance;
        public LinearLayout linearLayoutBalance;
    }

    private ItemHolder itemHolder;
}
