/*
 * Lists CFCA certificates with their serial number and expiry date, and reports taps on a row to
 * an optional OnSubClickListener. getView inflates or reuses a row and caches its views in an
 * ItemHolder tag. It then stores the row position in the item layout's tag and attaches a fresh
 * click listener bound to the certificate at that position. The expiry date comes from the
 * certificate's notAfter value, placed in a Calendar and formatted by DateTimeUtils.get.
 */
package com.allevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

import com.raldetec.asch.universalkit.datetimeutils.DateTimeUtils;
import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busimobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CertificateListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * Optional. While it is null, taps are only logged.
	 */
	private OnSubClickListener subClickListener;

	/**
	 * Starts empty. After setList(List) it is the caller's list itself, and getList returns it
	 * live.
	 */
	private List<CFCACertificate> listData = new ArrayList<CFCACertificate>();
	private ItemHolder mholder;

	/**
	 * @param _subClickListener
	 *            the listener to set
	 */
	public void setSubClickListener(OnSubClickListener _subClickListener) {
		this.subClickListener = _subClickListener;
	}

	/**
	 * 构造函数，对数据进行初试化
	 * 
	 * @param context
	 *            上下文
	 */
	public CertificateListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// inflater用于加载listview每一项
	}

	/**
	 * 获取列表数据
	 * 
	 * @return
	 */
	public List<CFCACertificate> getList() {
		return listData;
	}

	/**
	 * 单个子条目加入数据
	 * 
	 * @param cFCACertificate
	 *            : 证书
	 */
	public void setList(CFCACertificate cFCACertificate) {
		listData.add(cFCACertificate);
	}

	/**
	 * 子条目列表赋值
	 * 
	 * @param cFCACertificateList
	 *            : 证书列表
	 */
	public void setList(List<CFCACertificate> cFCACertificateList) {
		// Empties the previous list and then adopts the caller's list as it is.
		// notifyDataSetChanged is left to the owner.
		clearData();
		listData = cFCACertificateList;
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
	public CFCACertificate getItem(int position) {

		// Null for positions outside 0..count-1, such as 0 when no certificates are loaded.
		if (position < 0 || position >= getCount()) {
			return null;
		}

		return listData.get(position);

	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are only valid until the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView为null的时候初始化convertView。
		mholder = new ItemHolder();
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_certificate_list_item, null);

			mholder.linearLayoutItem = (LinearLayout) convertView
					.findViewById(R.id.linearLayoutItem);

			mholder.textViewXuLieHao = (TextView) convertView
					.findViewById(R.id.textViewXuLieHao);
			mholder.textViewGuoQiRq = (TextView) convertView
					.findViewById(R.id.textViewGuoQiRq);

			convertView.setTag(mholder);
		} else {
			mholder = (ItemHolder) convertView.getTag();
		}

		final CFCACertificate cFCACertificate = listData.get(position);
		String xuLieHao = cFCACertificate.getSerialNumber();// 序列号
		// A fresh Calendar per row holds the expiry instant so it can be handed to
		// DateTimeUtils.get for display.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(cFCACertificate.getNotAfter());// 过期日期

		// The tag is rewritten on every bind because the row may be reused. The listener reads the
		// position back from the tag at click time, while the certificate it reports is the one
		// captured in this bind.
		mholder.linearLayoutItem.setTag(position);
		mholder.linearLayoutItem
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						Logger.e("adapter inside 点击了第" + position + "证书");
						if (subClickListener != null) {
							subClickListener
									.onDetialClick(v, cFCACertificate, position);
						}
					}
				});

		mholder.textViewXuLieHao.setText(xuLieHao);
		mholder.textViewGuoQiRq.setText(DateTimeUtils.get(calendar));

		return convertView;

	}

	/**
	 * Callback for a tapped certificate row. It receives the tapped view, the certificate and its
	 * position.
	 */
	public interface OnSubClickListener {
		public void onDetialClick(View v, CFCACertificate cFCACertificate,
				int index);
	}

	/**
	 * Caches the row layout and its two text views so a reused row skips the findViewById lookups.
	 */
	public final class ItemHolder {
		public LinearLayout linearLayoutItem;

		public TextView textViewXuLieHao;
		public TextView textViewGuoQiRq;
	}
}
