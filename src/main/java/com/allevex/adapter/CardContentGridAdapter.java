/*
 * Fills a grid with one icon-and-name cell per BusiInfo item. getView inflates the cell layout
 * only for a new view and keeps the cell's two views in a holder stored as the view's tag. It
 * turns each item's current id into a drawable through the static BusiInfo.getIconRes lookup. add
 * and clear do not notify the grid, so callers must refresh it after changing items.
 */
package com.allevex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevex.busimobile.R;
import com.allevex.model.BusiInfo;

import java.util.ArrayList;
import java.util.List;

public class CardContentGridAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;

	private ViewHolder holder;
	private List<BusiInfo> items;

	public CardContentGridAdapter(Context context)
	{
		super();

		items = new ArrayList<BusiInfo>();

		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	public void clear()
	{
		items.clear();
	}

	public void add(BusiInfo item)
	{
		items.add(item);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions give null here, but getView indexes the list directly and has no
		// such guard.
		if (position < 0 || position >= getCount())
		{
			return null;
		}

		return items.get(position);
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
		// This holder survives only on the inflate branch; a recycled view supplies its own holder
		// from its tag.
		holder = new ViewHolder();

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.layout_card_content_grid_item_cons, null);

			holder.iconImage = (ImageView) convertView.findViewById(R.id.imageViewBusiIcon);
			holder.nameText = (TextView) convertView.findViewById(R.id.textViewBusiName);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		BusiInfo item = items.get(position);
		// If the lookup returns an id with no matching drawable, ContextCompat.getDrawable throws
		// Resources.NotFoundException.
		int drawableId = BusiInfo.getIconRes(item.getCurrentId());

		holder.iconImage.setImageDrawable(ContextCompat.getDrawable(context, drawableId));
		holder.nameText.setText(item.getCurrentName());

		return convertView;
	}

	public final class ViewHolder
	{
		public ImageView iconImage;
		public TextView nameText;
	}

}
