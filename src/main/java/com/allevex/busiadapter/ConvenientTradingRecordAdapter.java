/*
 * Lists convenient-service transactions, one row per record, with business name and number, unit,
 * time, a signed amount, the balance and, for failed transactions, a state icon. Records are
 * appended one at a time or copied in from a caller's list after the held list is cleared. getView
 * recycles rows through a holder kept in the view tag, blanks each row with initHolderData, then
 * fills it from the record at that position. The business type and trading state strings decide
 * the sign, icon and text color: type "-1" is treated as a recharge and any other type as a
 * payment.
 */
package com.allevex.busiadapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevex.busimobile.R;
import com.allevex.sysdata.BeanConvenientTradingRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 便民交易记录适配器
 */

public class ConvenientTradingRecordAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Points at the holder of the row being bound; getView sets it before initHolderData uses it,
     * so initHolderData must only run after that.
     */
    private ItemHolder itemHolder;

    //  列表数据
    private List<BeanConvenientTradingRecord> listData = new ArrayList<BeanConvenientTradingRecord>();

    //  这个构造函数，以实例化时将父类的context传进来
    public ConvenientTradingRecordAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //一次添加一个
    public void setListData(BeanConvenientTradingRecord rechargeTradingRecord) {
        this.listData.add(rechargeTradingRecord);

    }
    //一次添加一批
    public void setListData(List<BeanConvenientTradingRecord> listData) {
        // Empties the held list, then copies the caller's records into it.
        clear();
        // The adapter keeps its own list, so later changes to the caller's list do not reach it; a
        // null list throws from addAll.
        this.listData.addAll(listData);
    }
    public void clear()
    {
        this.listData.clear();
    }


    @Override
    public int getCount() {
        return listData.size();
    }
    @Override
    public BeanConvenientTradingRecord getItem(int position) {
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
            convertView = inflater.inflate(R.layout.layout_convenient_trading_record_items, null);
            itemHolder.textViewBusiName = (TextView) convertView.findViewById(R.id.textViewBusiName);
            itemHolder.textViewBusiNumber = (TextView) convertView.findViewById(R.id.textViewBusiNumber);

            itemHolder.textViewBusiUnitName = (TextView) convertView.findViewById(R.id.textViewBusiUnitName);
            itemHolder.textViewBusiTime = (TextView) convertView.findViewById(R.id.textViewBusiTime);

            itemHolder.imageViewTradingState = (ImageView) convertView.findViewById(R.id.imageViewTradingState);
            itemHolder.textViewPrefix = (TextView) convertView.findViewById(R.id.textViewPrefix);
            itemHolder.textViewPayMoney = (TextView) convertView.findViewById(R.id.textViewPayMoney);

            itemHolder.textViewBalancePrompt = (TextView) convertView.findViewById(R.id.textViewBalancePrompt);
            itemHolder.textViewBalance = (TextView) convertView.findViewById(R.id.textViewBalance);
            convertView.setTag(itemHolder);
        }
        else
        {
            //在convertView不为空的时候，如果直接使用，那么控件依然是原先的内容
            itemHolder = (ItemHolder)convertView.getTag();
        }
        //将所有的控件的显示都改为原始状态，即什么也不显示
        initHolderData();
        // getItem returns null for an out-of-range position, and the row then stays blank from
        // initHolderData.
        BeanConvenientTradingRecord rechargeTradingRecordBean = this.getItem(position);
        if (rechargeTradingRecordBean != null)
        {
            String busiType = rechargeTradingRecordBean.getBusiType();
            String tradingState = rechargeTradingRecordBean.getTradingState();

            // Recharges show a plus sign and everything else a minus, e.g. type "-1" puts "+"
            // before the amount while type "2" puts "-".
            String prefix = "-";
            if(busiType.equals("-1"))
            {
                prefix = "+";
            }

            //设置控件内容
            itemHolder.textViewBusiName.setText(rechargeTradingRecordBean.getBusiName());
            itemHolder.textViewBusiNumber.setText(rechargeTradingRecordBean.getBusiNumber());

            itemHolder.textViewBusiUnitName.setText(rechargeTradingRecordBean.getBusiUnitName());
            itemHolder.textViewBusiTime.setText(rechargeTradingRecordBean.getBusiTime());

            itemHolder.imageViewTradingState = (ImageView) convertView.findViewById(R.id.imageViewTradingState);
            itemHolder.textViewPrefix.setText(prefix);
            itemHolder.textViewPayMoney.setText(rechargeTradingRecordBean.getPayMoney());

            itemHolder.textViewBalance.setText(rechargeTradingRecordBean.getBalance());

            if(tradingState.equals("1")) //交易失败
            {
                // Recharge failures and payment failures use different images, and both give the
                // sign and amount the same failure color.
                itemHolder.imageViewTradingState.setVisibility(View.VISIBLE);
                if(busiType.equals("-1"))
                {
                    itemHolder.imageViewTradingState.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.recharge_fail));
                }
                else
                {
                    itemHolder.imageViewTradingState.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.trading_fail));
                }

                itemHolder.textViewPrefix.setTextColor(Color.parseColor("#FF001F"));
                itemHolder.textViewPayMoney.setTextColor(Color.parseColor("#FF001F"));
            }
            else  //交易成功
            {
                // Successful rows show no state icon; recharges and payments get different text
                // colors for the sign and the amount.
                itemHolder.imageViewTradingState.setVisibility(View.GONE);
                if(busiType.equals("-1")) //充值交易成功文字信息的颜色
                {
                    itemHolder.textViewPrefix.setTextColor(Color.parseColor("#FF470F"));
                    itemHolder.textViewPayMoney.setTextColor(Color.parseColor("#FF470F"));
                }
                else //缴费交易成功文字信息的颜色
                {
                    itemHolder.textViewPrefix.setTextColor(Color.parseColor("#333333"));
                    itemHolder.textViewPayMoney.setTextColor(Color.parseColor("#333333"));
                }

            }


        }
        return convertView;
    }
    //将所有的控件全部清空
    private void initHolderData() {
        // Clears every bound text and hides the state icon, so a recycled row keeps nothing from
        // its previous record; text colors are not reset here but are always set when a record is
        // present.
        itemHolder.textViewBusiName.setText("");
        itemHolder.textViewBusiNumber.setText("");
        itemHolder.textViewBusiUnitName.setText("");

        itemHolder.textViewBusiTime.setText("");
        itemHolder.imageViewTradingState.setVisibility(View.GONE);
        itemHolder.textViewPrefix.setText("");
        itemHolder.textViewPayMoney.setText("");

        itemHolder.textViewBalance.setText("");
    }
    /*存储item中每一个控件的实例*/
    public final class ItemHolder {
        public TextView textViewBusiName;
        public TextView textViewBusiNumber;

        public TextView textViewBusiUnitName;
        public TextView textViewBusiTime;

        public ImageView imageViewTradingState;

        public TextView textViewPrefix;
        public TextView textViewPayMoney;

        public TextView textViewBalancePrompt;
        public TextView textViewBalance;
    }
}
