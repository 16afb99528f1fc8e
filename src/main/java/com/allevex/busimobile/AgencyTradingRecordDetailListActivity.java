/*
 * Shows a payment record as a header (icon, amount and cost unit) above a list of label/content
 * rows. The rows are parsed from the record's details as a two-dimensional JSON string array. The
 * lifecycle matches the single-record detail screen: intent params are read before initViews, and
 * the accounts are handed to the base class in onResume. initViews creates the adapter before
 * fillViews, because both fillViews and clearViews use it.
 */
package com.allevex.busimobile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevex.adapter.AgencyTradingRecordAdapter;
import com.allevex.customcontrols.AppToolBar;
import com.app.sdk.core.util.MoneyUtil;
import com.allevex.json.JsonUtils;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.AgencyDetail;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgencyTradingRecordDetailListActivity extends BaseAppCompatActivity{

	private CardInfo mobileAccount = null;
	private OrderInfo cardAccount = null;
	private PayPasswordInfo userPay = null;
	private PayKeyListener keyboard = null;
	
	private BusiInfo cardBusiInfo = null;
	private AgencyDetail agencyDetail = null;
	
	private ImageView busiIcon;
	private TextView payMoney;
	private TextView costUnitName;
	private ListView recordList;
	
	private AgencyTradingRecordAdapter adapter = null;
	
	private void setupToolbar(String mainTitle)
	{
		AppToolBar toolbar = (AppToolBar) findViewById(R.id.appToolBar);
		initToolBar(toolbar);
		
		toolbar.setMainTitle(mainTitle);
		toolbar.setLeftTitleClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});	
		
	}
	
	private void bindViews()
	{
		busiIcon = (ImageView) findViewById(R.id.imageViewBusiIcon);
		payMoney = (TextView) findViewById(R.id.textViewPayMoney);
		costUnitName = (TextView) findViewById(R.id.textViewCostUnitName);
		recordList = (ListView) findViewById(R.id.listViewTradingRecordDetail);
	}
	
	/**
	 * The adapter must be attached before fillViews runs, because fillViews adds rows to it and
	 * clearViews clears it.
	 */
	private void initViews()
	{
		bindViews();
		
		adapter = new AgencyTradingRecordAdapter(this);
		recordList.setAdapter(adapter);
		
		fillViews();
	}
	
	private void readIntentParams()
	{
		Bundle bundle = getIntent().getBundleExtra("params");
		if(bundle == null) return;
		if(bundle.containsKey("cardBusiInfo"))
		{
			cardBusiInfo = bundle.getParcelable("cardBusiInfo");
		}
		if(bundle.containsKey("agencyDetail"))
		{
			agencyDetail = bundle.getParcelable("agencyDetail");
		}
	}
	
	private void clearViews()
	{
		busiIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pay_water));
		payMoney.setText("");
		costUnitName.setText("");
		
		adapter.clear();
		adapter.notifyDataSetChanged();
	}
	
	private void fillViews()
	{
		// A record whose details are null is treated like a missing record, so the header is
		// blanked as well as the list.
		if(agencyDetail == null || agencyDetail.getDetails() == null)
		{
			clearViews();
			return;
		}
		
		int iconResId = BusiInfo.getIconRes(agencyDetail.getBusiType());
		String busiName = appEnv.getInstance().preferences.getBusiName(agencyDetail.getBusiType());
		appEnv.getInstance().preferences.findItem(agencyDetail.getBusiType(), agencyDetail.getCostUnitCode());
		String costUnitName = agencyDetail.getCostUnitName();
		
		busiIcon.setImageDrawable(ContextCompat.getDrawable(this, iconResId));
		payMoney.setText(MoneyUtil.formatYuanString(agencyDetail.getPayMoney()));
		this.costUnitName.setText(costUnitName);
		
		// Old rows are removed first, so calling fillViews again does not append duplicates.
		adapter.clear();
		// each row: [0] = head, [1] = content
		String[][] dataSet = JsonUtils.parseStringArray2D(agencyDetail.getDetails());
		// Each inner array becomes one row map with "head" and "content" keys. Missing or null
		// entries become "" and extra entries are ignored. For example,
		// [["Fee","12.00"],["Note"],[]] gives the rows Fee/12.00, Note/"" and ""/"".
		for (String[] item : dataSet) {
			String head = "";
			String content = "";
			Map<String, String> map = new HashMap<String, String>();
			if(item.length > 0) {
				head = item[0];
				if(head==null) head = "";
			}
			if(item.length > 1) {
				content = item[1];
				if(content==null) content = "";
			}
			
			map.put("head", head);
			map.put("content", content);
			adapter.add(map);
		}
		
		// The list is refreshed once, after every row has been added, rather than once per row.
		adapter.notifyDataSetChanged();
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_agency_trading_record_detail_list);
		readIntentParams();
		setStatusBarColor(Color.parseColor("#ffffff"));
		setupToolbar("缴费明细");
		
		mobileAccount = readMobileAccount();
		cardAccount = readCardAccount();
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setAccounts(mobileAccount, cardAccount);
	}
	
}
