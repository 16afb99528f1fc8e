/*
 * Feeds a list of ChargeItem rows to an Android list, binding each row's icon, name, number,
 * optional user name and auto-pay switch image. Rows are recycled through a holder stored in the
 * view's tag, and each clickable child carries its row position as its own tag. Three listeners
 * shared by all rows read that tag, record it as the selected position and log it. The delete and
 * auto-pay listeners then pass the position to the hosting ConvenientHomePageActivity. The owner
 * adds or clears items and then refreshes the list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.json.Logger;
import com.allevex.busiconvenient.ConvenientHomePageActivity;
import com.allevex.busimobile.R;
import com.allevex.model.BusiInfo;
import com.allevex.model.ChargeItem;

import java.util.ArrayList;
import java.util.List;

public class ChargeNumberAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holder of the row being bound; getView replaces it on every call, so it only describes the
	 * current row during that call.
	 */
	private ChargeNumberHolder holder;
	private List<ChargeItem> chargeItems = new ArrayList<>();
	
	public ChargeNumberAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	//当前选中的item
	private int selectedPosition = -1;

	public int getSelectedPosition() {
		return selectedPosition;
	}

	//点击Item后标识Item的位置
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}


	/**
	 * Appends without notifying the list; the caller calls notifyDataSetChanged after its adds or
	 * a clear.
	 */
	public void addChargeItem(ChargeItem item){
		chargeItems.add(item);
	}
	
	/**
	 * Returns null for any position outside 0..getCount()-1, for example -1 (the initial
	 * selection) or getCount() itself.
	 */
	public ChargeItem getChargeItem(int position){
		ChargeItem chargeItem = null;
		if(position >= 0 && position < getCount()){
			chargeItem = chargeItems.get(position);
		}
		return chargeItem;
	}

	public void clearChargeItems(){
		chargeItems.clear();
	}
	
	@Override
	public int getCount() {
		return chargeItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getChargeItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after adds or clears.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new ChargeNumberHolder();
		 
		//可以理解为从vlist获取view 之后把它放到convertView中
		if (convertView == null) {
			// Inflated with no parent, which is why the InflateParams lint warning is suppressed
			// above.
			convertView = inflater.inflate(R.layout.layout_convenient_home_page_charge_number_item, null);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutItem);
			holder.chargeInfoLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutChargeInfo);
			holder.busiIcon = (ImageView) convertView.findViewById(R.id.imageViewBusiIcon);
			holder.busiName = (TextView) convertView.findViewById(R.id.textViewBusiName);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.imageViewDelete);
			holder.chargeNumber = (TextView) convertView.findViewById(R.id.textViewChargeNumber);
			holder.userNameLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutUserName);
			holder.userName = (TextView) convertView.findViewById(R.id.textViewUserName);
			holder.autoAgencySwitch = (ImageView) convertView.findViewById(R.id.imageViewAutoAgencySwitch);
			convertView.setTag(holder);//绑定ViewHolder对象
		}
		else{
			holder = (ChargeNumberHolder) convertView.getTag();//取出ViewHolder对象
		}
		//设置ViewHolder控件的数据，并反向绑定下标
		//绑定Item的下标，点击Item可以查看对应的具体数据
		holder.chargeInfoLayout.setTag(position);
		// Tags are rewritten on every bind because a recycled row may have held another position;
		// the listeners read them back as Integer.
		holder.deleteIcon.setTag(position);
		holder.autoAgencySwitch.setTag(position);

		//获取页面数据项
		ChargeItem item = getChargeItem(position);
		// getView assumes an in-range position: the item is not null-checked before its fields are
		// read.
		int iconId = BusiInfo.getIconRes(item.getBusiType());
		holder.busiIcon.setImageDrawable(ContextCompat.getDrawable(context, iconId));//设置水电通煤Icon图片
		holder.busiName.setText(item.getBusiName());
		holder.chargeNumber.setText(item.getChargeNumber());
		//根据是否有缴费用户名来显示缴费用户名项
		String userName = item.getUserName();
		if(userName != null && userName.length() > 0){
			holder.userName.setText(userName);
			holder.userNameLayout.setVisibility(View.VISIBLE);
		}
		else{
			holder.userNameLayout.setVisibility(View.GONE);
		}

		//根据开通状态切换自动代缴Icon图片
		String onOffStr = item.getAutoPayState();
		// Only "1", in any case, shows the open switch; every other value, including an empty
		// string, shows the closed one. getAutoPayState must not return null here.
		if (onOffStr.equalsIgnoreCase("1")) {
			holder.autoAgencySwitch.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_switch_open));
		}else {
			holder.autoAgencySwitch.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_switch_close));
		}

		// The same three listener instances serve every row, so they depend on the view tag rather
		// than on captured state.
		holder.chargeInfoLayout.setOnClickListener(infoClickListener);
		holder.deleteIcon.setOnClickListener(deleteClickListener);
		holder.autoAgencySwitch.setOnClickListener(autoAgencyClickListener);
		
		return convertView;
	}
	
	private View.OnClickListener infoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was set in getView to the row position, so the cast unboxes that Integer.
			int index = (Integer) v.getTag();
			setSelectedPosition(index);
			String desc = String.format("点击了缴费信息区，第%d个数据", getSelectedPosition());
			Logger.logMessage(desc);
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			setSelectedPosition(index);
			String desc = String.format("点击了删除按钮，第%d个数据", getSelectedPosition());
			// The cast below requires the adapter to have been built with a
			// ConvenientHomePageActivity; any other context fails after the log line.
			Logger.logMessage(desc);
			((ConvenientHomePageActivity)context).isLightColor(getSelectedPosition());
		}
	};

	private View.OnClickListener autoAgencyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			setSelectedPosition(index);
			String desc = String.format("点击了自动代缴开关，第%d个数据", getSelectedPosition());
			// Same context requirement as the delete listener, here for the activity's auto-pay
			// handler.
			Logger.logMessage(desc);
			((ConvenientHomePageActivity)context).onAutoPayClicked(getSelectedPosition());
		}
	};
	
	/**
	 * Caches a row's child views so a recycled row skips repeated findViewById lookups.
	 */
	public final class ChargeNumberHolder{
		public LinearLayout itemLayout;
		public LinearLayout chargeInfoLayout;
		public ImageView busiIcon;
		public TextView busiName;
		public ImageView deleteIcon;
		public TextView chargeNumber;
		public LinearLayout userNameLayout;
		public TextView userName;
		public ImageView autoAgencySwitch;
	}
	
}
