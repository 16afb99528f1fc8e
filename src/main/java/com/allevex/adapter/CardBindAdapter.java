/*
 * Shows bound cards (OrderInfo) as list rows and routes taps on them. getView stores each row's
 * position as the tag of the card-info layout and of the delete image, and the click listeners
 * read that tag back to find the card. A card tap looks at the card's auto-renew string: "0" opens
 * a three-button dialog that can dial the service number, while any other value passes the
 * position to the hosting activity. A delete tap removes the card, refreshes the list and tells
 * the hosting activity to update visibility. The card-tap and delete paths both cast the context
 * to MobileAccountHomePageActivity, so the adapter must be built with that activity.
 */
package com.allevex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.json.Logger;
import com.allevex.busimobile.MobileAccountHomePageActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class CardBindAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;

	private ViewHolder holder;
	private List<OrderInfo> cards;


	public CardBindAdapter(Context context)
	{
		super();

		cards = new ArrayList<OrderInfo>();

		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Opens the dialer with the number filled in rather than placing the call. The new-task flag
	 * lets startActivity work even when the context is not an activity.
	 */
	private void dialServiceNumber(String number)
	{
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}


	@SuppressLint("DefaultLocale")
	private void onCardClicked(int position)
	{
		// A null status would throw at the equals call below.
		String cardStatus = cards.get(position).getAutoRenew();

		Logger.logMessage(String.format("点击了绑定列表第%d张卡，卡状态(0：正常，其他：异常)：%s", position, cardStatus));

		// Only the exact string "0" takes the dialog path. Any other value goes to the activity's
		// onCardItemClick with the same position.
		if (cardStatus.equals("0"))
		{
			// Cancel only dismisses the dialog. The service button reads the number from a string
			// resource, dials it and then dismisses.
			ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(context, true);
			builder.setTitle("温馨提示");
			builder.setMessage("该卡处于异常状态，暂不能查看，如需帮助请联系客服：90000");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

			builder.setNeutralButton("联系客服", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialServiceNumber(context.getResources().getString(R.string.servicetel_number));

					dialog.dismiss();
				}
			});

			builder.create().show();
		}
		else
		{
			((MobileAccountHomePageActivity) context).onCardItemClick(position);
		}
	}


	/**
	 * Removing a card shifts every later card down by one. notifyDataSetChanged rebinds the rows,
	 * and getView then rewrites their tags. For example, deleting position 1 of 3 moves the old
	 * third card to position 1, and that row is tagged 1.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Unboxing to int makes cards.remove pick the remove-by-index overload, not
			// remove-by-object.
			int position = (Integer) view.getTag();

			Logger.logMessage("点击了删除 position=" + position);

			cards.remove(position);
			notifyDataSetChanged();

			((MobileAccountHomePageActivity) context).refreshCardListVisibility();
		}
	};

	/**
	 * Reads the position that getView stored in the tag and passes it to onCardClicked.
	 */
	private View.OnClickListener cardClickListener = new View.OnClickListener()
	{
		@SuppressLint("DefaultLocale")
		@Override
		public void onClick(View view)
		{
			int position = (Integer) view.getTag();

			onCardClicked(position);
		}
	};


	/**
	 * Gives null for out-of-range positions, including any position on an empty list.
	 */
	public OrderInfo getCardAt(int position)
	{
		if (position < 0 || position >= getCount())
		{
			return null;
		}

		return cards.get(position);
	}

	public void clear()
	{
		cards.clear();
	}

	public void add(OrderInfo info)
	{
		cards.add(info);
	}

	@Override
	public int getCount()
	{
		return cards.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getCardAt(position);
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
			convertView = inflater.inflate(R.layout.layout_card_bind_list_item, null);

			holder.cardInfoLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutCardInfoFull);
			holder.backgroundImage = (ImageView) convertView.findViewById(R.id.imageViewBg);
			holder.cardNameText = (TextView) convertView.findViewById(R.id.textViewCardName);
			holder.cardStateText = (TextView) convertView.findViewById(R.id.textViewCardState);
			holder.cardStateImage = (ImageView) convertView.findViewById(R.id.imageViewCardState);
			holder.cardNoText = (TextView) convertView.findViewById(R.id.textViewCardNo);
			holder.deleteImage = (ImageView) convertView.findViewById(R.id.imageViewDel);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are rewritten on every bind because a recycled view still carries the position of
		// the row it last showed.
		holder.cardInfoLayout.setTag(position);
		holder.deleteImage.setTag(position);

		OrderInfo card = cards.get(position);
		card.getAutoRenew();

		// An auto-renew card gets the blue background and hides the state image. Any other card
		// gets the gray background and shows the state image. The state text is hidden in both
		// cases.
		if (card.isAutoRenew())
		{
			holder.backgroundImage.setImageDrawable(context.getResources().getDrawable(R.drawable.card_bg_blue));
			holder.cardStateText.setVisibility(View.GONE);
			holder.cardStateImage.setVisibility(View.GONE);
		}
		else
		{
			holder.backgroundImage.setImageDrawable(context.getResources().getDrawable(R.drawable.card_bg_gray));
			holder.cardStateText.setVisibility(View.GONE);
			holder.cardStateImage.setVisibility(View.VISIBLE);
		}

		//卡名称
		holder.cardNameText.setText(card.getCardTypeName());
		//卡号
		holder.cardNoText.setText(OrderInfo.formatCardNo(card.getMerchantName()));

		// The listener is attached on every bind, but the image is set to GONE right after, so it
		// stays hidden in every row.
		holder.deleteImage.setOnClickListener(deleteClickListener);
		holder.deleteImage.setVisibility(View.GONE);

		return convertView;
	}

	public final class ViewHolder
	{
		public LinearLayout cardInfoLayout;

		public ImageView backgroundImage;
		public TextView cardNameText;
		public TextView cardStateText;
		public TextView cardNoText;
		public ImageView cardStateImage;
		public ImageView deleteImage;
	}

}
