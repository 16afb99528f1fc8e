/*
 * Shows each map in an in-memory list as one row of head and content text. Callers fill the list
 * with add and empty it with clear; neither method calls notifyDataSetChanged, so callers must
 * refresh the list view themselves. getView inflates the row layout only when no view is recycled,
 * keeps the row's two text views in a ViewHolder stored as the view's tag, and reads that holder
 * back from the tag when a view is reused.
 */
package com.allevex.adapter;

import android.annotation.SuppressLint;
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

public class AgencyTradingRecordAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;

	private ViewHolder holder;
	private List<Map<String, String>> items;

	public AgencyTradingRecordAdapter(Context context)
	{
		super();

		items = new ArrayList<Map<String, String>>();

		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public Map<String, String> getItemAt(int position)
	{
		// Negative positions, positions past the end and any position on an empty list give null
		// instead of throwing.
		if (position < 0 || position >= getCount())
		{
			return null;
		}

		return items.get(position);
	}

	public void clear()
	{
		items.clear();
	}

	public void add(Map<String, String> map)
	{
		items.add(map);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new holder is built on every call, but it is kept only on the inflate branch; a
		// recycled view replaces it with the holder from its tag.
		holder = new ViewHolder();

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.layout_agency_trading_record_detail_list_item, null);

			holder.headText = (TextView) convertView.findViewById(R.id.textViewHead);
			holder.contentText = (TextView) convertView.findViewById(R.id.textViewContent);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Each row reads the map keys "head" and "content"; a map missing either key passes null
		// to that text view.
		Map<String, String> item = items.get(position);

		holder.headText.setText(item.get("head"));
		holder.contentText.setText(item.get("content"));

		return convertView;
	}

	public final class ViewHolder
	{
		public TextView headText;
		public TextView contentText;
	}

}
