/*
 * Lists trading records held as ResponseInfo objects, one row each. On every bind the recycled row
 * is first blanked by resetHolderViews and then filled from the record. The status picks the sign,
 * and together with the level it picks the state icon and the amount text color. The owner appends
 * or clears records, and a position out of range yields a blank row.
 */
package com.allevex.adapter2;

import android.annotation.SuppressLint;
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
import com.allevex.model.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录BaseAdapter子类
 */
public class TradingRecordAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared with resetHolderViews, which acts on whichever holder getView last assigned, so the
	 * reset must come after that assignment.
	 */
	private TradingRecordHolder holder;
	private List<ResponseInfo> records = new ArrayList<>();

	public TradingRecordAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Clears text and hides the state icon so a recycled row shows nothing of its previous record;
	 * colors are not reset here because every filled row sets them below.
	 */
	private void resetHolderViews(){
		holder.busiName.setText("");
		holder.busiNumber.setText("");
		holder.unitName.setText("");
		holder.busiTime.setText("");
		holder.stateIcon.setVisibility(View.GONE);//默认所有item均不显示交易失败或充值失败的标志
		holder.prefix.setText("");
		holder.payMoney.setText("");
		holder.balance.setText("");
	}
	
	public ResponseInfo getRecord(int position){
		ResponseInfo item = null;
		if(position >= 0 && position < getCount()){
			item = records.get(position);
		}
		return item;
	}

	public void clearRecords(){
		records.clear();
	}

	public void addRecord(ResponseInfo item){
		records.add(item);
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
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new TradingRecordHolder();
		
		//可以理解为从vlist获取view 之后把它放到convertView中
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_convenient_trading_record_items, null);
			holder.busiName = (TextView) convertView.findViewById(R.id.textViewBusiName);
			holder.busiNumber = (TextView) convertView.findViewById(R.id.textViewBusiNumber);
			holder.unitName = (TextView) convertView.findViewById(R.id.textViewBusiUnitName);
			holder.busiTime = (TextView) convertView.findViewById(R.id.textViewBusiTime);
			holder.stateIcon = (ImageView) convertView.findViewById(R.id.imageViewTradingState);
			holder.prefix = (TextView) convertView.findViewById(R.id.textViewPrefix);
			holder.payMoney = (TextView) convertView.findViewById(R.id.textViewPayMoney);
			holder.balancePrompt = (TextView) convertView.findViewById(R.id.textViewBalancePrompt);
			holder.balance = (TextView) convertView.findViewById(R.id.textViewBalance);
			convertView.setTag(holder);//绑定ViewHolder对象
		}
		else{
			holder = (TradingRecordHolder) convertView.getTag();//取出ViewHolder对象
		}
		//设置ViewHolder控件的数据
		resetHolderViews();
		ResponseInfo item = getRecord(position);
		
		// A null item, from a position out of range, leaves the row as blanked by the reset.
		if( item != null){
			String status = item.getStatus();
			String wrongType = item.getLevel();
			// Status "-1" gives "+" and any other status gives "-"; status and level must be
			// non-null because equals is called on them.
			String prefix = status.equals("-1") ? "+" : "-";
			holder.busiName.setText(item.getMessage());
			holder.busiNumber.setText(item.getBankName());
			holder.unitName.setText(item.getLimit());
			holder.busiTime.setText(item.getExpire());
			holder.stateIcon = (ImageView) convertView.findViewById(R.id.imageViewTradingState);
			holder.prefix.setText(prefix);
			holder.payMoney.setText(item.getExtra());
			holder.balance.setText(item.getRemark());
			//判断是否需要显示交易记录标签,不为1则不显示任何标签，否则根据交易发生类型显示“交易失败”还是“充值失败”
			if(wrongType.equals("1")){
				// Level "1" marks a failed record: status "-1" shows the recharge-fail image, any
				// other status the trading-fail image, and the sign and amount share one highlight
				// color.
				holder.stateIcon.setVisibility(View.VISIBLE);
				holder.stateIcon.setImageDrawable(ContextCompat.getDrawable(context, (status.equals("-1")? R.mipmap.recharge_fail : R.mipmap.trading_fail)));
				holder.prefix.setTextColor(Color.parseColor("#FF001F"));
				holder.payMoney.setTextColor(Color.parseColor("#FF001F"));
			}
			else{
				// Other levels hide the icon; both branches set colors so a recycled row never
				// keeps the last record's color, e.g. status "-1" with level "0" gives "+" in the
				// status "-1" color.
				holder.stateIcon.setVisibility(View.GONE);
				if(status.equals("-1")){
					holder.prefix.setTextColor(Color.parseColor("#FF470F"));
					holder.payMoney.setTextColor(Color.parseColor("#FF470F"));					
				}else{
					holder.prefix.setTextColor(Color.parseColor("#333333"));
					holder.payMoney.setTextColor(Color.parseColor("#333333"));					
				}
			}
		}
		
		return convertView;
	}
	
	public final class TradingRecordHolder{
		
		public TextView busiName;
		public TextView busiNumber;
		public TextView unitName;//单位名称
		public TextView busiTime;//业务发生时间
		public ImageView stateIcon;//交易状态图标
		public TextView prefix;//支出为“-”号，充值为“+”号
		public TextView payMoney;//支出或充值金额
		public TextView balancePrompt;//余额提示
		public TextView balance;//余额
	}
	
}
