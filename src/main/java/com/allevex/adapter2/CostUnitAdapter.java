/*
 * Shows a list of cost units, each a map whose "costUnitName" value is rendered as the row's text.
 * The owner appends maps. They are looked up by position, and a position out of range returns
 * null. Rows are recycled through a holder kept in the view's tag.
 */
package com.allevex.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.busimobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CostUnitAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private CostUnitHolder holder;
	private List<Map<String, Object>> costUnits = new ArrayList<>();
	
	public CostUnitAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Returns null for positions outside 0..getCount()-1.
	 */
	public Map<String, Object> getCostUnit(int position){
		Map<String, Object> item = null;
		if(position >= 0 && position < getCount()){
			item = costUnits.get(position);
		}
		return item;
	}

	/**
	 * Appends without notifying; the caller refreshes the list afterwards.
	 */
	public void addCostUnit(Map<String, Object> costUnit){
		costUnits.add(costUnit);
	}
	
	@Override
	public int getCount() {
		return costUnits.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getCostUnit(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new CostUnitHolder();
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_cost_unit_list_item, null);
			holder.background = (LinearLayout) convertView.findViewById(R.id.linearLayoutBackground);
			holder.costUnitName = (TextView) convertView.findViewById(R.id.textViewCostUnitName);
			convertView.setTag(holder);//绑定ViewHolder对象
		}
		else{
			holder = (CostUnitHolder) convertView.getTag();//取出ViewHolder对象
		}
		//获取页面数据项
		Map<String, Object> costUnit = getCostUnit(position);
		// Requires an in-range position and a non-null "costUnitName" entry; the value's toString
		// is shown, so an Integer 12 appears as "12".
		holder.costUnitName.setText(costUnit.get("costUnitName").toString());
		
		return convertView;
	}
	
	public final class CostUnitHolder{
		public LinearLayout background;
		public TextView costUnitName;
	}
}
