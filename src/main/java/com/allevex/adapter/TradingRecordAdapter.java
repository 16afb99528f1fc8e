/*
 * Renders trading records (RequestInfo) as rows with a sign, an amount, a time and an optional
 * failure badge, and forwards taps on detail-capable rows to an OnDetailClickListener. getView
 * reuses views through a holder stored as the view's tag and blanks the row with resetHolder
 * before binding, so recycled rows do not keep old text. A status of "-1" marks a recharge shown
 * with "+", and any other status marks a charge shown with "-". A flag of "1" marks a failed
 * record, drawn in red with a badge. A row opens details only when the record has not failed and
 * its extra field is "1".
 */
package com.allevex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.json.Logger;
import com.app.sdk.core.util.MoneyUtil;
import com.allevex.busimobile.R;
import com.allevex.model.RequestInfo;

import java.util.ArrayList;
import java.util.List;

public class TradingRecordAdapter extends BaseAdapter
{
	/**
	 * The callback receives the clicked view, the record bound to that row and the row position.
	 */
	public interface OnDetailClickListener
	{
		void onDetailClick(View view, RequestInfo info, int position);
	}


	private Context context;
	private LayoutInflater inflater;

	private ViewHolder holder;
	private List<RequestInfo> items;
	/**
	 * May stay null, and the detail click handler checks for null before calling it.
	 */
	private OnDetailClickListener listener;


	public TradingRecordAdapter(Context context)
	{
		super();

		items = new ArrayList<RequestInfo>();

		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Colors, the detail layout's visibility and the row click listener are not reset here. Every
	 * branch of a non-null bind sets them, so they keep the previous row's values only when the
	 * item is null.
	 */
	private void resetHolder()
	{
		holder.nameText.setText("");
		holder.numberText.setText("");
		holder.unitText.setText("");
		holder.timeText.setText("");

		holder.stateImage.setVisibility(View.GONE);
		holder.prefixText.setText("");
		holder.payText.setText("");

		holder.balanceText.setText("");
	}

	public RequestInfo getItemAt(int position)
	{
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

	public void setOnDetailClickListener(OnDetailClickListener listener)
	{
		this.listener = listener;
	}

	public void add(RequestInfo info)
	{
		items.add(info);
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Failed records use failColor for sign and amount, successful recharges use refundColor
		// and successful charges use normalColor.
		final int normalColor = Color.parseColor("#333333");
		final int failColor = Color.parseColor("#FF001F");
		final int refundColor = Color.parseColor("#FF470F");

		holder = new ViewHolder();

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.layout_card_trading_record_items, null);

			holder.baseLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutBase);
			holder.nameText = (TextView) convertView.findViewById(R.id.textViewBusiName);
			holder.numberText = (TextView) convertView.findViewById(R.id.textViewBusiNumber);
			holder.unitText = (TextView) convertView.findViewById(R.id.textViewBusiUnitName);
			holder.timeText = (TextView) convertView.findViewById(R.id.textViewBusiTime);
			holder.stateImage = (ImageView) convertView.findViewById(R.id.imageViewTradingState);
			holder.prefixText = (TextView) convertView.findViewById(R.id.textViewPrefix);
			holder.payText = (TextView) convertView.findViewById(R.id.textViewPayMoney);

			holder.balancePromptText = (TextView) convertView.findViewById(R.id.textViewBalancePrompt);
			holder.balanceText = (TextView) convertView.findViewById(R.id.textViewBalance);

			holder.balanceLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutBalance);

			holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutDetail);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		resetHolder();//清空上次显示的内容

		// The item is null only for an out-of-range position, and then the row stays blank after
		// resetHolder.
		final RequestInfo item = getItemAt(position);

		if (item != null)
		{
			// Status and flag must be non-null, because the equals calls below throw otherwise.
			final String position_on = item.getStatus();//-1：充值，其他：消费
			final String applyFlag = item.getFlag();//1：交易失败
			// For example, status "-1" gives "+", and "5" or any other value gives "-".
			String prefix = position_on.equals("-1") ? "+" : "-";//充值加提示加号，消费-

			holder.nameText.setText(item.getMessage());
			holder.numberText.setText(item.getCardNo());
			holder.unitText.setText(item.getOrderNo());
			holder.timeText.setText(item.getBankName());//时间
			holder.stateImage = (ImageView) convertView.findViewById(R.id.imageViewTradingState);
			holder.prefixText.setText(prefix);//标识-或+ 充值显示+，消费-
			// MoneyUtil.formatYuanString formats the amount and balance strings. The balance text
			// is filled but its layout is hidden on every bind.
			holder.payText.setText(MoneyUtil.formatYuanString(item.getProductCode()));
			holder.balanceText.setText(MoneyUtil.formatYuanString(item.getChannel()));//交易后余额
			holder.balanceLayout.setVisibility(View.GONE);

			//设置钱前的加减号的颜色
			if (applyFlag.equals("1"))
			{
				// The badge image depends on the status: a failed recharge shows recharge_fail and
				// a failed charge shows trading_fail. "-1" has no letters, so the case-insensitive
				// comparison matches the same values as equals.
				holder.stateImage.setVisibility(View.VISIBLE);
				if (position_on.equalsIgnoreCase("-1"))
					holder.stateImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.recharge_fail));
				else
					holder.stateImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.trading_fail));
				//交易失败，显示钱前面的加减号为红色
				holder.prefixText.setTextColor(failColor);
				//消费或充值显示红色
				holder.payText.setTextColor(failColor);
			}
			else
			{
				// The badge is hidden again because a recycled view may have shown it for a failed
				// record.
				holder.stateImage.setVisibility(View.GONE);
				if (position_on.equals("-1"))
				{
					//显示钱前面的加号为橙色
					holder.prefixText.setTextColor(refundColor);
					//充值显示橙色
					holder.payText.setTextColor(refundColor);
				}
				else
				{
					//显示钱前面的减号为黑色
					holder.prefixText.setTextColor(normalColor);
					//消费显示黑色
					holder.payText.setTextColor(normalColor);
				}
			}
			//是否可以显示查询明细字样
			if (!applyFlag.equals("1") && item.getExtra().equalsIgnoreCase("1"))//交易失败则不显示明细
			{
				// Each bind attaches a new listener that captures this row's item and position.
				// This replaces any listener left on a recycled view, so a tap never reports a
				// stale record.
				holder.detailLayout.setVisibility(View.VISIBLE);
				holder.baseLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// With no listener set, a tap on a detail row does nothing.
						if (listener != null)
						{
							listener.onDetailClick(view, item, position);
						}
					}
				});
			}
			else
			{
				// Rows that cannot show details still get a listener that only logs, so a detail
				// listener left on a recycled view is overwritten.
				holder.detailLayout.setVisibility(View.GONE);
				holder.baseLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Logger.logMessage(String.format("点击了第%d项，但是不能查询明细", position));
					}
				});
			}
		}

		return convertView;
	}

	public final class ViewHolder
	{
		public TextView nameText;
		public TextView numberText;
		public TextView unitText;
		public TextView timeText;
		public ImageView stateImage;
		public TextView prefixText;
		public TextView payText;

		public TextView balancePromptText;
		public TextView balanceText;

		public LinearLayout baseLayout;
		public LinearLayout balanceLayout;
		public LinearLayout detailLayout;
	}
}
