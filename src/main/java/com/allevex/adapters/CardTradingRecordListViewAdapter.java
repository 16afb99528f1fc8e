/*
 * Renders card trading records as rows showing a signed amount, a failure badge for failed trades
 * and a detail area for records that have details. getView inflates or reuses a row, resets its
 * texts and badge through initHolderData, and then binds the record at that position. The business
 * type decides the sign and colour. The trading state and the haveDetail flag decide the badge and
 * whether a tap reaches the OnSubClickListener. The listener is read at click time, so it can be
 * set before or after the list is shown.
 */
package com.allevex.adapters;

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
import com.allevex.sysdata.BeanCardTradingRecord;

import java.util.ArrayList;
import java.util.List;

public class CardTradingRecordListViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Optional. While it is null, taps on rows that have detail do nothing.
	 */
	private OnSubClickListener subClickListener;

	/**
	 * Starts empty. setListData(List) swaps in the caller's list without copying, and no method
	 * here calls notifyDataSetChanged.
	 */
	private List<BeanCardTradingRecord> listData = new ArrayList<BeanCardTradingRecord>();
	private ItemHolder itemHolder;

	/**
	 * @param _subClickListener
	 *            the listener to set
	 */
	public void setSubClickListener(OnSubClickListener _subClickListener) {
		this.subClickListener = _subClickListener;
	}

	/**
	 * 构造函数，对数据进行初试化
	 * 
	 * @param context
	 *            上下文
	 */
	public CardTradingRecordListViewAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// inflater用于加载listview每一项
	}

	/**
	 * 单个子条目加入数据
	 * 
	 * @param bean
	 *            : 交易记录
	 */
	public void setListData(BeanCardTradingRecord bean) {
		listData.add(bean);
	}

	/**
	 * 子条目列表赋值
	 * 
	 * @param beans
	 *            : 交易记录列表
	 */
	public void setListData(List<BeanCardTradingRecord> beans) {
		// Re-setting the same list keeps its records. A different list first empties the old one.
		if (beans != listData) {
			clear();
		}
		this.listData = beans;
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		listData.clear();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public BeanCardTradingRecord getItem(int position) {

		if (position < 0 || position >= getCount()) {
			return null;
		}

		return listData.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever records are added or replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView为null的时候初始化convertView。
		itemHolder = new ItemHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_card_trading_record_items, null);
			itemHolder.linearLayoutBase = (LinearLayout) convertView
					.findViewById(R.id.linearLayoutBase);
			itemHolder.textViewBusiName = (TextView) convertView
					.findViewById(R.id.textViewBusiName);
			itemHolder.textViewBusiNumber = (TextView) convertView
					.findViewById(R.id.textViewBusiNumber);
			itemHolder.textViewBusiUnitName = (TextView) convertView
					.findViewById(R.id.textViewBusiUnitName);
			itemHolder.textViewBusiTime = (TextView) convertView
					.findViewById(R.id.textViewBusiTime);
			itemHolder.imageViewTradingState = (ImageView) convertView
					.findViewById(R.id.imageViewTradingState);
			itemHolder.textViewPrefix = (TextView) convertView
					.findViewById(R.id.textViewPrefix);
			itemHolder.textViewPayMoney = (TextView) convertView
					.findViewById(R.id.textViewPayMoney);
			itemHolder.textViewBalancePrompt = (TextView) convertView
					.findViewById(R.id.textViewBalancePrompt);
			itemHolder.textViewBalance = (TextView) convertView
					.findViewById(R.id.textViewBalance);
			itemHolder.linearLayoutBalance = (LinearLayout) convertView
					.findViewById(R.id.linearLayoutBalance);
			itemHolder.linearLayoutDetail = (LinearLayout) convertView
					.findViewById(R.id.linearLayoutDetail);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}

		// Resets the reused row first, so text or a badge left by the record it showed before
		// cannot leak into this one if the record is missing.
		initHolderData();
		// Uses the range-checked getItem, so a missing record leaves the reset, blank row instead
		// of throwing.
		final BeanCardTradingRecord bean = getItem(position);
		if (bean != null) {

			String busiType = bean.getBusiType();// -1为充值
			String tradingState = bean.getTradingState();// 1失败
			// busiType "-1" marks a recharge and gets "+". Every other type, including an empty
			// string, gets "-".
			String prefix = (busiType.equals("-1") ? "+" : "-");

			itemHolder.textViewBusiName.setText(bean.getBusiName());
			itemHolder.textViewBusiNumber.setText(bean.getBusiNumber());
			itemHolder.textViewBusiUnitName.setText(bean.getBusiUnitName());
			itemHolder.textViewBusiTime.setText(bean.getBusiTime());
			itemHolder.imageViewTradingState = (ImageView) convertView
					.findViewById(R.id.imageViewTradingState);
			itemHolder.textViewPrefix.setText(prefix);
			itemHolder.textViewPayMoney.setText(MoneyUtils
					.String2StringMoney_yuan(bean.getPayMoney()));
			itemHolder.textViewBalance.setText(MoneyUtils
					.String2StringMoney_yuan(bean.getBalance()));

			// The balance text is filled above, but its container is hidden for every record.
			itemHolder.linearLayoutBalance.setVisibility(View.GONE);
			// State "1" counts as failed. The badge shows the recharge-failure or trading-failure
			// icon depending on business type, and the sign and amount switch to the failure
			// colour.
			if (tradingState.equals("1")) {
				itemHolder.imageViewTradingState.setVisibility(View.VISIBLE);

				if (busiType.equalsIgnoreCase("-1")) {
					// 充值
					itemHolder.imageViewTradingState
							.setImageDrawable(ContextCompat.getDrawable(context,
									R.mipmap.recharge_fail));
				} else {
					// 消费
					itemHolder.imageViewTradingState
							.setImageDrawable(ContextCompat.getDrawable(context,
									R.mipmap.trading_fail));
				}

				itemHolder.textViewPrefix.setTextColor(Color
						.parseColor("#FF001F"));
				itemHolder.textViewPayMoney.setTextColor(Color
						.parseColor("#FF001F"));
			} else {
				itemHolder.imageViewTradingState.setVisibility(View.GONE);

				// A successful trade gets the recharge colour for type "-1" and the consumption
				// colour otherwise. Every path sets a colour because a reused row may still carry
				// the previous record's colour.
				if (busiType.equals("-1")) {
					// 充值
					itemHolder.textViewPrefix.setTextColor(Color
							.parseColor("#FF470F"));
					itemHolder.textViewPayMoney.setTextColor(Color
							.parseColor("#FF470F"));
				} else {
					// 消费
					itemHolder.textViewPrefix
							.setTextColor(Color.parseColor("#333333"));
					itemHolder.textViewPayMoney
							.setTextColor(Color.parseColor("#333333"));
				}
			}

			// Detail is offered only when the trade did not fail and haveDetail equals "1",
			// ignoring case. For example, state "0" with haveDetail "1" shows the detail area and
			// forwards taps, while state "1", or haveDetail "0", hides it and only logs the tap.
			if (tradingState.equals("1")
					|| (!bean.getHaveDetail().equalsIgnoreCase("1"))) {
				// 交易失败或者 haveDetail!="1" 无详细信息，隐藏按钮
				itemHolder.linearLayoutDetail.setVisibility(View.GONE);
				// A new listener is set on each bind, so a reused row never keeps the handler of
				// the record it showed before.
				itemHolder.linearLayoutBase
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Logger.e(String
										.format("点击了第%d项，但是不能查询明细", position));
							}
						});
			} else {
				itemHolder.linearLayoutDetail.setVisibility(View.VISIBLE);
				itemHolder.linearLayoutBase
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// bean and position are captured as finals at bind time, so the
								// callback receives the record this row was bound to.
								if (subClickListener != null) {
									subClickListener.onDetialClick(v, bean,
											position);
								}
							}
						});
			}
		}

		return convertView;

	}

	/**
	 * Clears only the per-record texts and the badge. Colours and the detail area are not reset
	 * here, because every path of getView sets them.
	 */
	private void initHolderData() {
		itemHolder.textViewBusiName.setText("");
		itemHolder.textViewBusiNumber.setText("");
		itemHolder.textViewBusiUnitName.setText("");
		itemHolder.textViewBusiTime.setText("");
		itemHolder.imageViewTradingState.setVisibility(View.GONE);
		itemHolder.textViewPrefix.setText("");
		itemHolder.textViewPayMoney.setText("");
		itemHolder.textViewBalance.setText("");
	}

	/**
	 * Callback for taps on rows that have detail. It receives the tapped view, the record and its
	 * position.
	 */
	public interface OnSubClickListener {
		public void onDetialClick(View v, BeanCardTradingRecord bean, int index);
	}

	public final class ItemHolder {
		public LinearLayout linearLayoutBase;
		public TextView textViewBusiName;
		public TextView textViewBusiNumber;
		public TextView textViewBusiUnitName;
		public TextView textViewBusiTime;
		public ImageView imageViewTradingState;
		public TextView textViewPrefix;
		public TextView textViewPayMoney;
		public TextView textViewBalancePrompt;
		public TextView textViewBalance;// 交易后余额
		public LinearLayout linearLayoutBalance;
		public LinearLayout linearLayoutDetail;
	}
}
