/*
 * Shows bound card accounts as rows whose background and state icon depend on whether each card is
 * in its normal state. The masked card number is formatted through CardAccount.formatCardNo.
 * getView inflates or reuses a row, caches its views in an ItemHolder kept as the view tag, and
 * writes the row position into the tags of the info area and the delete icon so click handlers can
 * find the item. The delete handler edits the list, refreshes the adapter and then asks the
 * hosting activity to update its card list visibility, so the context must be a
 * MobileAccountHomePageActivity.
 */
package com.allevex.adapters;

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

import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busimobile.MobileAccountHomePageActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.sysdata.CardAccount;

import java.util.ArrayList;
import java.util.List;

public class CardBindListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Starts as an empty list so counts work before data arrives. setList(List) replaces it with
	 * the caller's list without copying, and getList returns it live.
	 */
	private List<CardAccount> listData = new ArrayList<CardAccount>();
	private ItemHolder mholder;

	/**
	 * 构造函数，对数据进行初试化
	 * 
	 * @param context
	 *            上下文
	 */
	public CardBindListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// inflater用于加载listview每一项
	}

	/**
	 * 获取列表数据
	 * 
	 * @return
	 */
	public List<CardAccount> getList() {
		return listData;
	}

	/**
	 * 单个子条目加入数据
	 * 
	 * @param _CardAccount
	 *            : 卡账户
	 */
	public void setList(CardAccount _CardAccount) {
		listData.add(_CardAccount);
	}

	/**
	 * 子条目列表赋值
	 * 
	 * @param accountList
	 *            : 卡账户列表
	 */
	public void setList(List<CardAccount> accountList) {
		// The old list is emptied before the reference is swapped. The adapter does not notify
		// itself, so the owner must call notifyDataSetChanged.
		clearData();
		listData = accountList;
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
	public CardAccount getItem(int position) {

		// Range guard: position 3 on a three-card list returns null instead of throwing.
		if (position < 0 || position >= getCount()) {
			return null;
		}

		return listData.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever a card is removed by the delete
		// handler.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView为null的时候初始化convertView。
		mholder = new ItemHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_card_bind_list_item, null);
			mholder.linearLayoutCardInfoFull = (LinearLayout) convertView
					.findViewById(R.id.linearLayoutCardInfoFull);
			mholder.imageViewBg = (ImageView) convertView
					.findViewById(R.id.imageViewBg);
			mholder.textViewCardName = (TextView) convertView
					.findViewById(R.id.textViewCardName);
			mholder.textViewCardState = (TextView) convertView
					.findViewById(R.id.textViewCardState);
			mholder.imageViewCardState = (ImageView) convertView
					.findViewById(R.id.imageViewCardState);
			mholder.textViewCardNo = (TextView) convertView
					.findViewById(R.id.textViewCardNo);
			mholder.imageViewDel = (ImageView) convertView
					.findViewById(R.id.imageViewDel);
			convertView.setTag(mholder);
		} else {
			mholder = (ItemHolder) convertView.getTag();
		}

		// Positions are written on every bind, not only when the row is inflated, because a reused
		// row may now show a different card and the handlers read the tag at click time.
		mholder.linearLayoutCardInfoFull.setTag(position);
		mholder.imageViewDel.setTag(position);

		CardAccount item = listData.get(position);
		item.getState();
		// A normal card gets the blue background and no state icon. Any other state gets the gray
		// background with the state icon shown. The state text stays hidden in both cases.
		if (item.getStateNormal()) {
			// 正常
			mholder.imageViewBg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.card_bg_blue));
			mholder.textViewCardState.setVisibility(View.GONE);
			mholder.imageViewCardState.setVisibility(View.GONE);
		} else {
			// 异常
			mholder.imageViewBg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.card_bg_gray));
			mholder.textViewCardState.setVisibility(View.GONE);
			mholder.imageViewCardState.setVisibility(View.VISIBLE);
		}

		mholder.textViewCardName.setText(item.getCardTypeName());
		mholder.textViewCardNo.setText(CardAccount.formatCardNo(item
				.getShieldCardNo()));
		// One listener instance serves all rows and tells them apart only by the position tag set
		// above.
		mholder.imageViewDel.setOnClickListener(delListener);

		// /////// 是否显示删除按钮
		mholder.imageViewDel.setVisibility(View.GONE);

		return convertView;

	}

	private View.OnClickListener cardInfoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			loginCardAccount(position);
		}
	};

	private void loginCardAccount(int position) {
		CardAccount item = listData.get(position);

		String state = item.getState();
		Logger.e(String
				.format("点击了绑定列表第%d张卡，卡状态(0：正常，其他：异常)：%s",
						position, state));
		if (state.equals("0")) {
			// 状态异常，弹框
			ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(
					context, true);
			builder.setTitle("温馨提示");
			builder.setMessage("该卡处于异常状态，暂不能查看，如需帮助请联系客服：400-000-0000");

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setNeutralButton("联系客服",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							callServiceTel(context.getResources().getString(
									R.string.servicetel_number));
							dialog.dismiss();
						}
					});

			builder.create().show();
		} else {
			// 状态正常，则跳转到登录按钮
			((MobileAccountHomePageActivity) context)
					.onCardItemClick(position);
		}
	}

	private void callServiceTel(String tel) {

		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private View.OnClickListener delListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Logger.e("点击了删除 position=" + position);
			// Removing by int index deletes the entry at that position. For example, tag 1 on a
			// list of three removes the second card and shifts the third to position 1. The
			// refresh that follows rebinds the tags, so later clicks see the new positions.
			listData.remove(position);
			notifyDataSetChanged();
			((MobileAccountHomePageActivity) context).refreshCardListVisibility();
		}
	};

	/**
	 * Caches the row's child views so a reused row skips the findViewById lookups.
	 */
	public final class ItemHolder {
		public LinearLayout linearLayoutCardInfoFull;
		public ImageView imageViewBg;
		public TextView textViewCardName;
		public TextView textViewCardState;
		public ImageView imageViewCardState;
		public ImageView imageViewDel;
		public TextView textViewCardNo;
	}
}
