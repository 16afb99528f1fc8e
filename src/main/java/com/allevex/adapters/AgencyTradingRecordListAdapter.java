/*
 * Feeds a list view with head/content text pairs, reading each row's map by the keys "head" and
 * "content". Rows are added one at a time through the single-map setList or replaced as a whole
 * through the list setList. getView binds the map at a position into a new or reused row, caching
 * its two text views in an ItemHolder stored as the view's tag. None of the data methods call
 * notifyDataSetChanged, so the owner must call it after changing the data.
 */
package com.allevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allevex.busimobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 代办交易记录明细列表适配器
 * 
 */
public class AgencyTradingRecordListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Starts as an empty list so getCount works before any data is set. After setList(List) it is
	 * the caller's own list, not a copy, and getList returns this same live list.
	 */
	private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
	private ItemHolder itemHolder;

	/**
	 * 构造函数，对数据进行初试化
	 * @param context
	 *            上下文
	 */
	public AgencyTradingRecordListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// inflater用于加载listview每一项
	}

	/**
	 * 获取列表数据
	 * 
	 * @return
	 */
	public List<Map<String, String>> getList() {
		return listData;
	}

	/**
	 * 单个子条目加入数据
	 * 
	 * @param itemContent
	 *            : 子条目内容（head、content）
	 */
	public void setList(Map<String, String> itemContent) {
		listData.add(itemContent);
	}

	/**
	 * 子条目列表赋值
	 * 
	 * @param itemContentList
	 *            : 子条目列表
	 */
	public void setList(List<Map<String, String>> itemContentList) {
		clearData();
		listData = itemContentList;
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
	public Map<String, String> getItem(int position) {

		// Any position outside 0..count-1, such as 0 on an empty list, gives null instead of an
		// IndexOutOfBoundsException.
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
		itemHolder = new ItemHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_agency_trading_record_detail_list_item, null);
			itemHolder.textViewHead = (TextView) convertView
					.findViewById(R.id.textViewHead);
			itemHolder.textViewContent = (TextView) convertView
					.findViewById(R.id.textViewContent);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		
		Map<String, String> item = listData.get(position);
		itemHolder.textViewHead.setText(item.get("head"));
		itemHolder.textViewContent.setText(item.get("content"));
		
		return convertView;

	}
	
	public final class ItemHolder {
		public TextView textViewHead;
		public TextView textViewContent;
	}

}
