/*
 * Lists TokenInfo tokens as single text rows and colors the row at selectedPosition blue and every
 * other row gray. getView sets the shared holder field first and then calls clearText, which works
 * through that field, so the two steps must stay in that order.
 */
package com.allevex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allevex.busimobile.R;
import com.allevex.model.TokenInfo;

import java.util.ArrayList;
import java.util.List;

public class MarketConditionsAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;

	private ViewHolder holder;
	private int selectedPosition;
	private List<TokenInfo> items;

	public MarketConditionsAdapter(Context context)
	{
		super();

		// -1 matches no row position, so at this value every row is drawn gray.
		selectedPosition = -1;
		items = new ArrayList<TokenInfo>();

		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Works through the holder field, so it is only valid after getView has assigned that field
	 * for the current row.
	 */
	private void clearText()
	{
		holder.nameText.setText("");
	}


	public int getSelectedPosition()
	{
		return selectedPosition;
	}


	public TokenInfo getItemAt(int position)
	{
		if (position < 0 || position >= getCount())
		{
			return null;
		}

		return items.get(position);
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
		holder = new ViewHolder();

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.layout_consuming_market_conditions_items, null);

			holder.nameText = (TextView) convertView.findViewById(R.id.textViewShowName);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Blanking the text first means a null item leaves an empty row instead of the token from
		// the row this view showed before.
		clearText();

		TokenInfo item = getItemAt(position);

		if (item != null)
		{
			holder.nameText.setText(item.getToken());

			// For example, with selectedPosition 2, row 2 gets #0693D6 and every other row gets
			// #666666; with -1, no row matches.
			int textColor = (position == getSelectedPosition()) ? Color.parseColor("#0693D6") : Color.parseColor("#666666");
			holder.nameText.setTextColor(textColor);
		}

		return convertView;
	}


	public final class ViewHolder
	{
		public TextView nameText;
	}

}
