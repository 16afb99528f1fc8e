/*
 * Shows a set of amount buttons, one per AmountInfo, and paints each button's text colour and
 * background from three pieces of adapter state: whether buttons are selectable at all, the select
 * mode, and the selected ID. An item's count value acts as its identity: addOrReplaceItem matches
 * on it, and getView compares it with selectedId. In mode 1 each button's enabled state comes from
 * the item's discount flag, which updateSelectableByAmount sets from a balance, so that call has
 * to run before the views are redrawn for a new balance to show.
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
import android.widget.TextView;

import com.allevex.json.Logger;
import com.allevex.busimobile.R;
import com.allevex.model.AmountInfo;

import java.util.ArrayList;
import java.util.List;

public class MoneyChooseAdapter extends BaseAdapter {
	/**
	 * Order here is display order, and getItemId returns the position in this list.
	 */
	private List<AmountInfo> items = new ArrayList<>();
	private LayoutInflater inflater;
	private Context context;
	// 金额选择模式
	// 0 默认：普通按钮，点击选中;
	// 1 按可充金额判断按钮是否可选
	private int selectMode = 0;
	// 选中项的ID
	private int selectedId = -1;
	// 按钮是否可选
	private boolean selectable = true;
	/**
	 * Only stored and returned by its accessors; getView does not read it.
	 */
	private double threshold = 0.0;

	public final class MoneyViewHolder {
		public TextView moneyText;
	}

	/**
	 * Reassigned on every getView call, so it only holds the holder of the row bound most
	 * recently.
	 */
	private MoneyViewHolder holder;

	public MoneyChooseAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 清理数据
	 */
	public void clearItems() {
		this.items.clear();
	}

	/**
	 * 设置按钮可选根据账户
	 * @param balance
	 */
	public void updateSelectableByAmount(double balance) {
		for (AmountInfo amountInfo : items) {
			// 1 marks the amount as coverable by the balance. Example: a balance of 50 gives 1 for
			// a 50 button and 0 for a 100 button, and in mode 1 getView then greys out the 100
			// button.
			int discount = balance >= amountInfo.getAmount() ? 1 : 0;
			amountInfo.setDiscount(discount);
		}
	}

	/**
	 * 设置选中的ID
	 * @param selectedId
	 */
	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	/**
	 * 添加或替换数据
	 * @param item
	 */
	public void addOrReplaceItem(AmountInfo item) {
		boolean isFounded = false;
		int index = 0;
		// Linear scan keyed on getCount(); the index is only used when a match breaks the loop.
		for (; index < this.getCount(); index++) {
			AmountInfo current = this.getItemAt(index);

			if (current.getCount() == item.getCount()) {
				isFounded = true;
				break;
			}
		}
		if (isFounded) {
			// Replacing in place keeps the button's position, so a refreshed item with the same
			// count does not move.
			items.set(index, item);
		} else {
			items.add(item);
		}
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public int getSelectedId() {
		return this.selectedId;
	}

	/**
	 * 查找金额位置
	 * @param amount
	 * @return -1表示未查找到
	 */
	public int indexOfAmount(double amount) {
		int index = 0;
		for (AmountInfo amountInfo : items) {
			// Exact double equality, so 100.0 finds an item holding 100 but not one holding
			// 99.999.
			if (amountInfo.getAmount() == amount) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public void setSelectMode(int mode) {
		this.selectMode = mode;
	}

	public AmountInfo getItemAt(int position) {
		// Out-of-range positions, including any position when the list is empty, yield null
		// instead of throwing.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		return items.get(position);
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public double getThreshold() {
		return threshold;
	}

	public int getSelectMode() {
		return selectMode;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made each time but is replaced when a recycled view already carries
		// one in its tag.
		holder = new MoneyViewHolder();
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.layout_money_choose_list_item,
					null);
			holder.moneyText = (TextView) convertView.findViewById(R.id.textViewMoney);
			convertView.setTag(holder);
		} else {
			holder = (MoneyViewHolder) convertView.getTag();
		}
		AmountInfo info = this.getItemAt(position);
		// Text is set for every row before styling, so a recycled view never keeps a previous
		// row's amount.
		holder.moneyText.setText(info.formatAmount());
		// Three styling paths: selectable in mode 1 uses the discount flag and then the selection;
		// selectable in any other mode uses the selection only; not selectable greys every button
		// and inverts the selected one.
		if (this.isSelectable() == true) {
			if (this.getSelectMode() == 1) {
				// 按可充金额判断按钮是否可选
				boolean enabled = info.getDiscount() == 1;
				if (enabled) {
					// 可选
					Logger.logMessage(String.format("按钮可选：  按钮金额：%d 可充金额：%d", info.getAmount(), info.getDiscount()));
					if (this.selectedId != info.getCount()) {
						// 未选中：白底蓝色
						holder.moneyText.setTextColor(Color.parseColor("#0291D5"));
						holder.moneyText.setBackground(ContextCompat.getDrawable(context, R.drawable.border_white_blue_radius_5));
					} else {
						// 选中：蓝底白字
						holder.moneyText.setTextColor(Color.parseColor("#ffffff"));
						holder.moneyText.setBackground(ContextCompat.getDrawable(context, R.drawable.border_blue_blue_radius_5));
					}
				} else {
					// 不可选
					Logger.logMessage(String.format("按钮不可选：  按钮金额：%d 可充金额：%d", info.getAmount(), info.getDiscount()));
					if (this.selectedId == info.getCount());
					// 禁用：灰底白字
					holder.moneyText.setTextColor(Color.parseColor("#ffffff"));
					// Disabled buttons look the same whether or not they match selectedId.
					holder.moneyText.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray_gray_radius_5));
				}
			} else {
				// 未选中：白底蓝字
				if (this.selectedId != info.getCount()) {
					holder.moneyText.setTextColor(Color.parseColor("#0291D5"));
					holder.moneyText.setBackground(ContextCompat.getDrawable(context, R.drawable.border_white_blue_radius_5));
				} else {
					// 选中：蓝底白字
					holder.moneyText.setTextColor(Color.parseColor("#ffffff"));
					holder.moneyText.setBackground(ContextCompat.getDrawable(context, R.drawable.border_blue_blue_radius_5));
				}
			}
		} else {
			// 禁用：选中为白底灰字，其余为灰底白字
			if (this.selectedId == info.getCount()) {
				holder.moneyText.setTextColor(Color.parseColor("#CBCBCB"));
				holder.moneyText.setBackground(ContextCompat.getDrawable(context, R.drawable.border_white_gray_radius_5));
			}else{
				holder.moneyText.setTextColor(Color.parseColor("#ffffff"));
				holder.moneyText.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray_gray_radius_5));
			}
		}
		return convertView;
	}
}
