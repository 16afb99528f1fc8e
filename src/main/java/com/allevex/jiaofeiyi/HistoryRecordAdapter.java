/*
 * Keeps an ordered in-memory list of HistoryItem records and draws each one as a row of a list
 * view. The owning screen clears the list and feeds records through addOrUpdateRecord, which looks
 * up each record by business code and flow number and either replaces it or appends it. The owning
 * screen then refreshes the view itself. getView fills each row with the record's name, time,
 * status text, negated amount and status icon. It also attaches a click handler that passes the
 * record and its position to any registered OnRecordClickListener.
 */
package com.allevex.jiaofeiyi;

import android.annotation.SuppressLint;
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

import com.app.sdk.core.util.MoneyUtil;
import com.allevex.json.Logger;
import com.allevex.busimobile.R;
import com.allevex.model.HistoryItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 说明：缴费历史记录列表的数据适配器
 */

public class HistoryRecordAdapter extends BaseAdapter {
    /**
     * 点击事件处理接口（由外部实现）
     */
    public interface OnRecordClickListener {
        /**
         * Called from a row's base layout click with the clicked view, the record bound to that
         * row and that row's index.
         */
        void onRecordClick(View view, HistoryItem item, int position);
    }

    private LayoutInflater inflater;
    private Context        context;
    private ViewHolder     holder;

    private OnRecordClickListener itemClickListener = null; // 条目点击处理
    /**
     * Display order is the order of this list; getCount, getRecord and indexOfRecord all read it
     * directly.
     */
    private List<HistoryItem> records = new ArrayList<HistoryItem>(); // 列表数据源
    private int selectedPosition = -1; // 未使用

    private boolean pendingFlag = false; // 未使用

    /**
     * 构造函数
     *
     * @param context 对象
     */
    public HistoryRecordAdapter(Context context) {
        // The inflater is fetched once here because getView uses it for every new row.
        this.context = context;

        // 获取service。
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 按流水识别列表中的某一项
     * @param busiType 业务编码
     * @param busiFlow 流水号
     * @return 列表中的索引，未找到时返回-1
     */
    @SuppressLint("DefaultLocale")
    public int indexOfRecord(String busiType, String busiFlow) {
        // Index starts at -1 and is incremented before each comparison, so the first record
        // checked has index 0. With three records and a match on the second, index is 1 when the
        // loop breaks. Both fields are compared ignoring case.
        int index = -1;
        boolean bFind = false;
        for (HistoryItem item : records) {
            ++index;
            if (item.getBusiCode().equalsIgnoreCase(busiType)
                && item.getBusiFlow().equalsIgnoreCase(busiFlow)) {
                bFind = true;
                break;
            }
        }
        // Without a match the loop leaves index at size minus one, so it is reset to -1 here; an
        // empty list also ends here with -1.
        if (!bFind) {
            index = -1; // 未搜索到
            Logger.logMessage(String.format("未检索到busiCode=%s busiFlow=%s", busiType, busiFlow));
        }

        return index;
    }

    public HistoryItem getRecord(int index) {
        // Any index out of range, including every index on an empty list, gives null instead of
        // throwing; getItem and getView rely on this.
        if (index < 0 || index >= getCount()) return null;
        return records.get(index);
    }

    /**
     * 清除记录列表
     */
    public void clearRecords() {
        records.clear();
    }

    /**
     * 新增或更新一笔流水记录
     * @param item 已修改过的相关流水记录
     */
    public void addOrUpdateRecord(HistoryItem item) {
        // A record whose code and flow match an existing one replaces it at the same position, so
        // the order is kept; a new pair is appended. The view is not refreshed here, so the caller
        // must call notifyDataSetChanged.
        int index = indexOfRecord(item.getBusiCode(), item.getBusiFlow());

        if (index >= 0)
            records.set(index, item);
        else
            records.add(item);
    }

    /**
     * 设置列表点击监听器
     * @param listener 处理点击事件的实现对象
     */
    public void setOnRecordClickListener(OnRecordClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list is cleared or
        // refilled.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // 使用ViewHolder减少控件查找。
        holder = new ViewHolder();
        if (view == null) {
            view = inflater.inflate(R.layout.layout_jiaofeiyi_chargenumber_history_record_items, null);

            holder.baseLayout   = (LinearLayout) view.findViewById(R.id.linearLayoutBase);
            holder.busiNameLayout   = (LinearLayout) view.findViewById(R.id.linearLayoutBusiName);
            holder.busiUnitNameView = (TextView) view.findViewById(R.id.textViewBusiUnitName);
            holder.busiTimeView  = (TextView) view.findViewById(R.id.textViewBusiTime);
            holder.busiStateView    = (TextView) view.findViewById(R.id.textViewBusiState);
            holder.tradingStateImage = (ImageView) view.findViewById(R.id.imageViewTradingState);
            holder.prefixView = (TextView) view.findViewById(R.id.textViewPrefix);
            holder.payMoneyView = (TextView) view.findViewById(R.id.textViewPayMoney);
            holder.balanceView = (TextView) view.findViewById(R.id.textViewBalance);
            holder.balanceLayout = (LinearLayout) view.findViewById(R.id.linearLayoutBalance);

            // 设置Tag，此View可重用
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null record leaves the fresh or recycled row as it is.
        final HistoryItem item = getRecord(position);
        if (item != null) {
            String tradingState = item.getTradingState();

            // The business name and balance rows are hidden for every record, even though the
            // balance text is still filled in.
            holder.busiNameLayout.setVisibility(View.GONE);
            holder.busiUnitNameView.setText(item.getBusiUnitName());
            holder.busiTimeView.setText(item.getBusiTime());
            // Trading state "1" is labelled as a failed payment; any other value is labelled as a
            // success.
            holder.busiStateView.setText(tradingState.equals("1") ? "缴费失败": "缴费成功");

            // The amount is shown negated as an outgoing payment: if parseYuan reads "12.50" as
            // 12.5, formatYuan receives -12.5.
            double value = MoneyUtil.parseYuan(item.getPayMoney()) * -1;

            holder.payMoneyView.setText(MoneyUtil.formatYuan(value));
            holder.balanceView.setText(item.getBalance());
            holder.balanceLayout.setVisibility(View.GONE);

            // Both branches set the icon visibility and both text colors, so a recycled row never
            // keeps the styling of the record it showed before.
            if (tradingState.equals("1")) {
                holder.tradingStateImage.setVisibility(View.VISIBLE);
                holder.tradingStateImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.trading_fail));

                holder.prefixView.setTextColor(Color.parseColor("#FF001F"));
                holder.payMoneyView.setTextColor(Color.parseColor("#FF001F"));
            } else {
                holder.tradingStateImage.setVisibility(View.GONE);

                holder.prefixView.setTextColor(Color.parseColor("#333333"));
                holder.payMoneyView.setTextColor(Color.parseColor("#333333"));
            }

            // 条目点击事件
            holder.baseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener may be registered late or not at all, so the field is checked at
                    // click time.
                    if (itemClickListener != null) itemClickListener.onRecordClick(v, item, position);
                }
            });
        }

        return view;
    }

    /**
     * <strong>对控件提升快速访问</strong><br/>
     * <br/>
     */
    public final class ViewHolder {
        public LinearLayout baseLayout; // 充值布局
        public LinearLayout busiNameLayout; // 业务名称布局
        public TextView busiUnitNameView; // 充值单位名称显示控件
        public TextView busiTimeView; // 充值时间显示控件
        public TextView busiStateView; // 缴费状态
        public ImageView tradingStateImage; // 交易状态图标显示控件
        public TextView prefixView; // 缴费前缀显示控件
        public TextView payMoneyView; // 缴费金额显示控件
        public TextView balanceView; // 卡内余额
        public LinearLayout balanceLayout; // 卡内余额布局
    }
}
