/*
 * Backs a list view of bound payment accounts (BeanJiaofeiyiBoundInfo) and passes row taps to one
 * registered OnSubListener. Data comes in through setList, which either swaps in a copy of a whole
 * list or upserts one entry located by hasObject on busiCode and chargeNumber. getCount, getItem
 * and getView then read that list. getView binds the icon, names, time and a negated amount into a
 * recycled row and attaches fresh click listeners on every bind. A shared enableClick flag gates
 * all listeners, and none of the mutators call notifyDataSetChanged, so callers must do that after
 * changing data.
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

import com.raldetec.asch.universalkit.convertor.MoneyUtils;
import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busimobile.R;
import com.allevex.sysdata.BeanJiaofeiyiBoundInfo;
import com.allevex.sysdata.CardBusiInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JiaofeiyiHomepageBoundInfoAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views on the row through setTag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public final class ItemHolder {
		public LinearLayout linearLayoutContent;
		public ImageView imageViewBusiIcon;
		public TextView textViewUnitName;
		public TextView textViewChargeNumber;
		public TextView textViewBusiTime;
		public TextView textViewPayMoney;
		public View viewButtonDotted;
		public TextView textViewButtonHistory;
		public TextView textViewButtonPay;

	}

	/**
	 * Receives row taps with the tapped view, the row's entry and its position; while no listener
	 * is set through setSubListener, every tap is ignored.
	 */
	public interface OnSubListener {
		public void onContentClick(View v, BeanJiaofeiyiBoundInfo boundInfo, int position);

		public void onButtonPayFeeClick(View v, BeanJiaofeiyiBoundInfo boundInfo, int position);

		public void onButtonHistoryClick(View v, BeanJiaofeiyiBoundInfo boundInfo, int position);

	}

	private OnSubListener subListener = null;

	private Context context;
	private LayoutInflater inflater;
	private List<BeanJiaofeiyiBoundInfo> listData = new ArrayList<BeanJiaofeiyiBoundInfo>();
	private int selectIndex = -1;
	private boolean haveBaseData = false;
	/**
	 * Gate shared by the listeners of all rows: while it is false no callback fires; it starts
	 * true.
	 */
	private boolean enableClick = true;

	public JiaofeiyiHomepageBoundInfoAdapter(Context c) {
		context = c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 注册订阅者
	 *
	 * @param listener
	 */
	public void setSubListener(OnSubListener listener) {
		subListener = listener;
	}

	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setEnableClick(boolean yesOrNo) {
		enableClick = yesOrNo;
	}

	public boolean isEnableClick() {
		return enableClick;
	}

	public void setHaveBaseData(boolean yesOrNo) {
		haveBaseData = yesOrNo;
	}

	public boolean isHaveBaseData() {
		return haveBaseData;
	}

	public List<BeanJiaofeiyiBoundInfo> getList() {
		return listData;
	}

	/**
	 * Upserts by key: an entry whose busiCode and chargeNumber both match data's, ignoring case,
	 * is replaced in place and keeps its row position; otherwise data is appended at the end. data
	 * must not be null.
	 */
	public void setList(BeanJiaofeiyiBoundInfo data) {

		int matchIndex = hasObject(data.getBusiCode(), data.getChargeNumber());
		if (matchIndex >= 0) {
			listData.set(matchIndex, data);
		} else {
			listData.add(data);
		}

	}

	public void setList(List<BeanJiaofeiyiBoundInfo> dataList) {

		// The adapter's own old list is emptied unless the same list is passed back, then a copy
		// of the given list becomes the adapter's own, so the caller's lists are never emptied.
		// dataList must not be null, since the copy reads it.
		if (listData != dataList) {
			listData.clear();
		}
		listData = new ArrayList<BeanJiaofeiyiBoundInfo>(dataList);

	}

	public void clearData() {
		listData.clear();
	}

	/**
	 * Linear scan returning the position of the first entry that matches both codes
	 * case-insensitively, else -1. Example: with three entries and the match second, index becomes
	 * 0, then 1, and the loop stops, returning 1; with no match the loop leaves index at 2 and it
	 * is reset to -1; an empty list also gives -1. Stored entries need non-null busiCode and
	 * chargeNumber, since equalsIgnoreCase is called on them. Each visited entry is logged.
	 */
	public int hasObject(String busiCode, String chargeNumber) {

		int index = -1;

		boolean isFound = false;
		Iterator<BeanJiaofeiyiBoundInfo> itor = listData.iterator();

		while (itor.hasNext()) {
			BeanJiaofeiyiBoundInfo data = itor.next();
			index++;
			Logger.e(String.format("正在检索绑定号码列表：[busiCode=%s chargeNumber=%s] index=%d, busiCode=%s chargeNumber=%s", busiCode,
					chargeNumber, index, data.getBusiCode(), data.getChargeNumber()));

			if (data.getBusiCode().equalsIgnoreCase(busiCode) && data.getChargeNumber().equalsIgnoreCase(chargeNumber)) {
				isFound = true;
				break;
			}
		}

		if (!isFound) {
			Logger.e(String.format("未检索到busiCode=%s chargeNumber=%s", busiCode, chargeNumber));
			index = -1;
		}

		return index;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public BeanJiaofeiyiBoundInfo getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		if (position < 0 || position >= getCount())
			return null;
		else
			return listData.get(position);
	}

	@Override
	public long getItemId(int paramInt) {
		// The position doubles as the id, so an entry's id changes when rows before it are added
		// or removed.
		return paramInt;
	}

	/**
	 * Holds only the holder of the row bound most recently; each getView call overwrites it.
	 */
	private ItemHolder itemHolder;

	@Override
	public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
		itemHolder = new ItemHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_jiaofeiyi_homepage_boundinfo_item, null);
			itemHolder.linearLayoutContent = (LinearLayout) convertView.findViewById(R.id.LinearLayoutContent);
			itemHolder.imageViewBusiIcon = (ImageView) convertView.findViewById(R.id.imageViewBusiIcon);
			itemHolder.textViewUnitName = (TextView) convertView.findViewById(R.id.textViewUnitName);
			itemHolder.textViewChargeNumber = (TextView) convertView.findViewById(R.id.textViewChargeNumber);
			itemHolder.textViewBusiTime = (TextView) convertView.findViewById(R.id.textViewBusiTime);
			itemHolder.textViewPayMoney = (TextView) convertView.findViewById(R.id.textViewPayMoney);
			itemHolder.viewButtonDotted = (View) convertView.findViewById(R.id.viewButtonDotted);
			itemHolder.textViewButtonHistory = (TextView) convertView.findViewById(R.id.textViewButtonHistory);
			itemHolder.textViewButtonPay = (TextView) convertView.findViewById(R.id.textViewButtonPay);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}

		// Each bind stores the current position as a tag on all three clickable views.
		itemHolder.linearLayoutContent.setTag(position);
		itemHolder.textViewButtonHistory.setTag(position);
		itemHolder.textViewButtonPay.setTag(position);

		// getView relies on the framework passing positions below getCount; an out-of-range
		// position would make boundInfo null and fail on the next line.
		final BeanJiaofeiyiBoundInfo boundInfo = getItem(position);
		int iconResourceId = CardBusiInfo.getBusiIconResourceId(boundInfo.getBusiTypeCode());
		itemHolder.imageViewBusiIcon.setImageDrawable(ContextCompat.getDrawable(context, iconResourceId));
		itemHolder.textViewUnitName.setText(boundInfo.getBusiName());
		itemHolder.textViewChargeNumber.setText(boundInfo.getChargeNumber());
		itemHolder.textViewBusiTime.setText(boundInfo.getBusiTime());

		// The parsed amount is negated before display, so a parsed -12.5 is formatted as 12.5 and
		// a positive amount shows as negative; an amount of zero leaves the text empty.
		double pay = MoneyUtils.String2Money_yuan(boundInfo.getPayMoney());
		pay *= -1;
		if (pay == 0) {
			itemHolder.textViewPayMoney.setText("");
		} else {
			itemHolder.textViewPayMoney.setText(MoneyUtils.Money2String_yuan(pay));
		}

		// Every bind switches the dotted view to a software rendering layer.
		itemHolder.viewButtonDotted.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Listeners are replaced on every bind and capture this row's boundInfo and position, so a
		// recycled row reports the entry it now shows.
		itemHolder.linearLayoutContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (subListener != null && isEnableClick()) {
					// Turning the gate off first means further taps on any row do nothing until
					// setEnableClick(true) is called; the history and pay buttons check the flag
					// but leave it as it is.
					setEnableClick(false);
					subListener.onContentClick(view, boundInfo, position);
				}
			}
		});

		itemHolder.textViewButtonHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (subListener != null && isEnableClick())
					subListener.onButtonHistoryClick(view, boundInfo, position);
			}
		});

		itemHolder.textViewButtonPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (subListener != null && isEnableClick())
					subListener.onButtonPayFeeClick(view, boundInfo, position);
			}
		});

		return convertView;
	}
}
