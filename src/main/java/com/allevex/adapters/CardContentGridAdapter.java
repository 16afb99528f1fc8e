/*
 * Fills a grid with business entries. Each cell shows the entry's name and an icon whose resource
 * id CardBusiInfo.getBusiIconResourceId derives from the entry's icon value. Cells are inflated
 * once and then reused, with their two views cached in an ItemHolder stored as the view's tag.
 * Data arrives through the two setList overloads, and the owner calls notifyDataSetChanged
 * afterwards.
 */
package com.allevex.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevex.busimobile.R;
import com.allevex.sysdata.CardBusiInfo;

import java.util.ArrayList;
import java.util.List;

public class CardContentGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Starts empty. After setList(List) it is the caller's list itself, and getList exposes it
	 * live.
	 */
	private List<CardBusiInfo> listData = new ArrayList<CardBusiInfo>();
	private ItemHolder mholder;

	/**
	 * 构造函数，数据初始化
	 * @param context	上下文
	 */
	public CardContentGridAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// inflater用于加载listview每一项
	}

	/**
	 * 获取列表数据
	 * 
	 * @return
	 */
	public List<CardBusiInfo> getList() {
		return listData;
	}

	/**
	 * 单个子条目加入数据
	 * 
	 * @param cardBusiInfo
	 *            : 业务信息
	 */
	public void setList(CardBusiInfo cardBusiInfo) {
		listData.add(cardBusiInfo);
	}

	/**
	 * 子条目列表赋值
	 * 
	 * @param cardBusiInfoList
	 *            : 业务信息列表
	 */
	public void setList(List<CardBusiInfo> cardBusiInfoList) {
		// Identity check: passing back the list already held keeps its items, for example after
		// adding to getList() and setting it again. Any other list empties the old one first.
		if (listData != cardBusiInfoList) {
			clearData();
		}
		listData = cardBusiInfoList;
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
	public Object getItem(int position) {
		// Null for any position outside 0..count-1, such as 0 on an empty grid.
		if (position < 0 || position >= getCount()) {
			return null;
		}

		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView为null的时候初始化convertView。
		mholder = new ItemHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_card_content_grid_item_cons, null);

			mholder.imageViewBusiIcon = (ImageView) convertView
					.findViewById(R.id.imageViewBusiIcon);
			mholder.textViewBusiName = (TextView) convertView
					.findViewById(R.id.textViewBusiName);
			convertView.setTag(mholder);
		} else {
			mholder = (ItemHolder)convertView.getTag();
		}

		CardBusiInfo busiInfo = listData.get(position);
		// The derived id goes straight to ContextCompat.getDrawable, so it has to name an existing
		// drawable resource.
		int iconId = CardBusiInfo.getBusiIconResourceId(busiInfo.getBusiInfoIcon());
		mholder.imageViewBusiIcon.setImageDrawable(ContextCompat.getDrawable(context, iconId));
		mholder.textViewBusiName.setText(busiInfo.getBusiInfoName());

		return convertView;

	}

	public final class ItemHolder {
		public ImageView imageViewBusiIcon;
		public TextView textViewBusiName;
	}
}
