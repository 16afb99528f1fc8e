/*
 * Lists a card's sub-accounts as rows of name and balance. Each CardSubAccount's name and balance
 * strings are bound into a reused row whose two text views are cached in an ItemHolder tag. Data
 * comes in through the two setList overloads, and the owner refreshes the view with
 * notifyDataSetChanged.
 */
package com.allevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allevex.busimobile.R;
import com.allevex.sysdata.CardSubAccount;

import java.util.ArrayList;
import java.util.List;

public class CardSubAccountListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Starts empty. After setList(List) it holds the caller's list itself rather than a copy.
	 */
	private List<CardSubAccount> listData = new ArrayList<CardSubAccount>();
	private ItemHolder mholder;

	/**
	 * 构造函数，对数据进行初试化
	 * 
	 * @param context
	 *            上下文
	 */
	public CardSubAccountListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// inflater用于加载listview每一项
	}

	/**
	 * 获取列表数据
	 * 
	 * @return
	 */
	public List<CardSubAccount> getList() {
		return listData;
	}

	/**
	 * 单个子条目加入数据
	 * 
	 * @param cardSubAccount
	 *            : 子账户
	 */
	public void setList(CardSubAccount cardSubAccount) {
		listData.add(cardSubAccount);
	}

	/**
	 * 子条目列表赋值
	 * 
	 * @param cardSubAccountList
	 *            : 子账户列表
	 */
	public void setList(List<CardSubAccount> cardSubAccountList) {
		// Passing the list already held keeps its contents, for example after adding through
		// getList() and setting it back. Any other list clears the old one before the swap.
		if (cardSubAccountList != listData) {
			clearData();
		}
		listData = cardSubAccountList;
	}

	/**
	 * 清空数据
	 */
	public void clearData() {
		listData.clear();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public CardSubAccount getItem(int position) {

		// Positions outside 0..count-1 give null rather than throwing, for example -1 or count
		// itself.
		if (position < 0 || position >= getCount()) {
			return null;
		}

		return listData.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView为null的时候初始化convertView。
		mholder = new ItemHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_card_sub_account_list_item, null);

			mholder.textViewSubAccountName = (TextView) convertView
					.findViewById(R.id.textViewSubAccountName);
			mholder.textViewBalance = (TextView) convertView
					.findViewById(R.id.textViewBalance);
			convertView.setTag(mholder);
		} else {
			mholder = (ItemHolder) convertView.getTag();
		}

		CardSubAccount item = listData.get(position);
		mholder.textViewSubAccountName.setText(item.getSubAccName());
		// The balance string is shown exactly as the sub-account supplies it, with no money
		// formatting here.
		mholder.textViewBalance.setText(item.getSubAccBalance());

		return convertView;

	}

	public final class ItemHolder {

		public TextView textViewSubAccountName;
		public TextView textViewBalance;
	}
}
