/*
 * Shows sub-account rows with a name and a balance taken from OrderItem objects. setItems replaces
 * the backing list. getView binds each item's name and amount into a two-text row and reuses
 * inflated views through a holder stored as the view's tag.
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
import com.allevex.model.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class SubAccountAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;

	private ViewHolder holder;
	private List<OrderItem> items;

	public SubAccountAdapter(Context context)
	{
		super();

		items = new ArrayList<OrderItem>();

		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Gives null for out-of-range positions. getView does not use this guard and indexes the list
	 * directly.
	 */
	public OrderItem getItemAt(int position)
	{
		if (position < 0 || position >= getCount())
		{
			return null;
		}

		return items.get(position);
	}


	/**
	 * Empties the current list and then keeps the caller's list by reference. Any list passed in
	 * earlier is therefore cleared as well, later changes the caller makes to the new list show up
	 * here, and passing null makes getCount throw.
	 */
	public void setItems(List<OrderItem> items)
	{
		this.items.clear();
		this.items = items;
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
		// This holder is used only when a new row is inflated; a recycled row supplies its holder
		// from its tag.
		holder = new ViewHolder();

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.layout_card_sub_account_list_item, null);

			holder.nameText = (TextView) convertView.findViewById(R.id.textViewSubAccountName);
			holder.balanceText = (TextView) convertView.findViewById(R.id.textViewBalance);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		OrderItem orderItem = items.get(position);

		holder.nameText.setText(orderItem.getName());
		holder.balanceText.setText(orderItem.getAmount());

		return convertView;
	}

	public final class ViewHolder
	{
		public TextView nameText;
		public TextView balanceText;
	}

}
