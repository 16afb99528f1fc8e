/*
 * Lets the user pick one cost unit from those carried in the incoming BusiInfo. Each unit's name
 * becomes a one-key row in the adapter. A tap stores the tapped position as the BusiInfo's current
 * index and returns the updated BusiInfo with the action "selectResourceSuccess" and RESULT_OK.
 */
package com.allevex.busiactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevex.json.Logger;
import com.allevex.adapter2.CostUnitAdapter;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.CostUnit;
import com.allevex.model.OrderInfo;

import java.util.HashMap;
import java.util.Map;

public class CostUnitListActivity extends BaseAppCompatActivity {

	private CostUnitAdapter costUnitAdapter;
	private CardInfo mobileAccount = null;
	private OrderInfo cardAccount = null;
	private BusiInfo cardBusiInfo = null;
	private PayPasswordInfo payKeyboard = null;
	private PayKeyListener keyboardHelper = null;

	private ListView costUnitList;

	private void setupToolbar(String title) {
		AppToolBar toolBar = (AppToolBar) CostUnitListActivity.this.findViewById(R.id.appToolBar);
		initToolBar(toolBar);
		toolBar.setMainTitle(title);
		toolBar.setLeftTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				CostUnitListActivity.this.finish();
			}
		});
	}

	private void bindViews() {
		this.costUnitList = (ListView) this.findViewById(R.id.listViewCostUnit);
	}

	private void setupList() {
		this.bindViews();
		// Has to come before loadCostUnits, which iterates cardBusiInfo's items and so needs it
		// set.
		this.readCardBusiInfo();
		costUnitAdapter = new CostUnitAdapter(this);
		costUnitList.setAdapter(costUnitAdapter);
		costUnitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Disabling the list on the first tap stops a second tap from setting another
				// index or result while finish is pending.
				costUnitList.setEnabled(false);
				Logger.logMessage(String.format("点击了资源方列表 position=%d 业务名称=%s 业务代码=%s", position, cardBusiInfo.getCurrentName(), cardBusiInfo.getCurrentCode()));
				// List positions match getItems() order, because loadCostUnits adds one row per
				// unit in that order.
				cardBusiInfo.setCurrentIndex(position);
				returnSelectedResult();
			}
		});
		loadCostUnits();
	}

	private void readCardBusiInfo() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getBundleExtra("params");
		if (bundle == null) {
			return;
		}
		if (bundle.containsKey("cardBusiInfo")) {
			this.cardBusiInfo = bundle.getParcelable("cardBusiInfo");
		} else {
			this.finish();
		}
	}

	private void loadCostUnits() {
		// Rows are appended to whatever the adapter already holds, and a single notify after the
		// loop refreshes the list once.
		for (CostUnit costUnit : cardBusiInfo.getItems()) {
			Map<String, Object> row = new HashMap<String, Object>();
			// The adapter row carries only the name, under costUnitName.
			row.put("costUnitName", costUnit.getName());
			costUnitAdapter.addCostUnit(row);
		}
		costUnitAdapter.notifyDataSetChanged();
	}

	private void returnSelectedResult() {
		Intent result = new Intent();
		Bundle bundle = new Bundle();
		// The caller reads the chosen unit from cardBusiInfo's current index.
		bundle.putString("action", "selectResourceSuccess");
		bundle.putParcelable("cardBusiInfo", this.cardBusiInfo);
		result.putExtra("result", bundle);
		this.setResult(RESULT_OK, result);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cost_unit_list);
		this.setStatusBarColor(Color.parseColor("#ffffff"));
		this.setupToolbar("选择缴费单位");
		// The accounts are only read here; onResume passes them back to the base class.
		this.mobileAccount = this.readMobileAccount();
		this.cardAccount = this.readCardAccount();
		this.setupList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applied each time the screen returns to the front.
		this.setAccounts(this.mobileAccount, this.cardAccount);
	}
}
