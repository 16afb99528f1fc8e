/*
 * Shows a list of arrears rows, each a map keyed by strings, in a row layout with a total amount,
 * a contract number and an optional fee line. getView reads totalMoney and contractNumber as text
 * and parses feeMoney. A nonzero fee expands the fee label and its arrow; otherwise both shrink to
 * one pixel high. Callers fill the rows with clearRows and addRow.
 */
package com.allevex.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevex.json.Logger;
import com.app.sdk.core.util.MoneyUtil;
import com.allevex.busimobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OweListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map needs non-null totalMoney and contractNumber values, because getView calls toString
	 * on them; feeMoney is optional.
	 */
	private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	private LayoutInflater inflater;
	private int selectedIndex = -999;

	public final class OweViewHolder {
		public TextView headMoneyView;
		public TextView moneyView;
		public ImageView arrowView;
		public TextView feeView;
		public TextView contractHeadView;
		public TextView contractNumberView;
	}

	private OweListAdapter.OweViewHolder viewHolder;

	public OweListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A height of 1 rather than GONE keeps the view in the layout but makes it nearly invisible;
	 * the expanded height is the dp_8 dimension resource converted to pixels.
	 */
	private void setArrowCollapsed(ImageView arrowView, boolean collapsed) {
		ViewGroup.LayoutParams params = arrowView.getLayoutParams();
		if (collapsed == true) {
			params.height = 1;
		} else {
			params.height = (int) context.getResources().getDimension(R.dimen.dp_8);
		}
		arrowView.setLayoutParams(params);
	}

	private void setFeeCollapsed(TextView feeView, boolean collapsed) {
		ViewGroup.LayoutParams params = feeView.getLayoutParams();
		if (collapsed == true) {
			params.height = 1;
			// Colour 0 is fully transparent, so no border shows around the one-pixel strip.
			feeView.setBackgroundColor(0);
		} else {
			// WRAP_CONTENT lets the label size itself to the fee text set just before this call.
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			feeView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray_too_radius_3));
		}

		feeView.setLayoutParams(params);
	}

	public Map<String, Object> getRow(int position) {
		// Returns null for positions outside 0 to getCount()-1.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		return this.rows.get(position);
	}

	public void clearRows() {
		rows.clear();
	}

	public void addRow(Map<String, Object> row) {
		this.rows.add(row);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getRow(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.logMessage("加载欠费信息：position=" + position);
		// Replaced by the tagged holder when the view is recycled.
		viewHolder = new OweListAdapter.OweViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_owe_list_fee_item, null);
			viewHolder.headMoneyView = (TextView) convertView
					.findViewById(R.id.textViewHeadMoney);
			viewHolder.moneyView = (TextView) convertView.findViewById(R.id.textViewMoney);
			viewHolder.arrowView = (ImageView) convertView
					.findViewById(R.id.imageViewArrowUp);
			viewHolder.feeView = (TextView) convertView.findViewById(R.id.textViewFee);
			viewHolder.contractHeadView = (TextView) convertView
					.findViewById(R.id.textViewHeadContractNumber);
			viewHolder.contractNumberView = (TextView) convertView
					.findViewById(R.id.textViewContractNumber);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OweListAdapter.OweViewHolder) convertView.getTag();
		}
		Map<String, Object> row = this.getRow(position);

		viewHolder.moneyView.setText(row.get("totalMoney").toString());
		viewHolder.contractNumberView.setText(row.get("contractNumber").toString());

		// 垃圾处理费单独展示
		double feeAmount = 0;
		// A missing key and a null value both leave feeAmount at 0, which collapses the fee line.
		if (row.containsKey("feeMoney")) {
			// 垃圾处理费
			if (row.get("feeMoney") != null) {
				feeAmount = MoneyUtil.parseYuan(row.get("feeMoney").toString());
			}
		}
		// Any parsed value other than zero shows the fee; zero hides it.
		if (feeAmount != 0) {
			viewHolder.feeView
					.setText(String.format("含垃圾处理费：%s", MoneyUtil.formatYuan(feeAmount)));
			// Both branches set the text and both heights, because a recycled row may still be
			// expanded or collapsed from the row it showed before.
			setArrowCollapsed(viewHolder.arrowView, false);
			setFeeCollapsed(viewHolder.feeView, false);
		} else {
			viewHolder.feeView.setText("");
			setArrowCollapsed(viewHolder.arrowView, true);
			setFeeCollapsed(viewHolder.feeView, true);
		}

		return convertView;
	}
}
