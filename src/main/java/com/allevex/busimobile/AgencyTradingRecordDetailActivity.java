/*
 * Shows the details of one agency payment record. onCreate sets the layout and reads the
 * Parcelable "cardBusiInfo" and "agencyDetail" from the intent's "params" bundle. It then colours
 * the status bar, sets up the toolbar and reads the two accounts through the base class helpers.
 * Last, initViews looks up every view and fills it from the record. The order matters:
 * setContentView must come before any findViewById, and readIntentParams must come before
 * initViews, because fillViews reads agencyDetail. onResume hands the stored accounts back to the
 * base class, whose own account fields are separate from the ones here.
 */
package com.allevex.busimobile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevex.customcontrols.AppToolBar;
import com.app.sdk.core.util.MoneyUtil;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.AgencyDetail;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;

public class AgencyTradingRecordDetailActivity extends BaseAppCompatActivity{

	private CardInfo mobileAccount = null;
	private OrderInfo cardAccount = null;
	private PayPasswordInfo userPay = null;
	private PayKeyListener keyboard = null;
	
	private BusiInfo cardBusiInfo = null;
	private AgencyDetail agencyDetail = null;
	
	private ImageView busiIcon;
	private TextView payMoney;
	private TextView costUnitName;
	private TextView chargeNumber;
	private TextView userName;
	private TextView address;
	private TextView cardNo;
	private TextView busiFlow;
	private TextView busiTime;
	private TextView meterTime;
	private TextView startDegree;
	private TextView endDegree;
	private TextView employDegree;
	private TextView busiTypeName;
	private TextView serviceCharge;
	private TextView feePaymentDay;
	private TextView fee;
	private TextView previousBalance;
	private TextView currentBalance;
	
	/**
	 * Makes the toolbar the action bar and sets its title. The left title closes the screen
	 * without setting a result.
	 */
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
	
	/**
	 * Looks up each widget from the layout set in onCreate. It must run before clearViews or
	 * fillViews, which dereference these fields.
	 */
	private void bindViews()
	{
		busiIcon = (ImageView) findViewById(R.id.imageViewBusiIcon);
		payMoney = (TextView) findViewById(R.id.textViewPayMoney);
		costUnitName = (TextView) findViewById(R.id.textViewCostUnitName);
		chargeNumber = (TextView) findViewById(R.id.textViewChargeNumber);
		userName = (TextView) findViewById(R.id.textViewUserName);
		address = (TextView) findViewById(R.id.textViewAddress);
		cardNo = (TextView) findViewById(R.id.textViewCardNo);
		busiFlow = (TextView) findViewById(R.id.textViewBusiFlow);
		busiTime = (TextView) findViewById(R.id.textViewBusiTime);
		meterTime = (TextView) findViewById(R.id.textViewMeterTime);
		startDegree = (TextView) findViewById(R.id.textViewStartDegree);
		endDegree = (TextView) findViewById(R.id.textViewEndDegree);
		employDegree = (TextView) findViewById(R.id.textViewEmployDegree);
		busiTypeName = (TextView) findViewById(R.id.textViewBusiTypeName);
		serviceCharge = (TextView) findViewById(R.id.textViewServiceCharge);
		feePaymentDay = (TextView) findViewById(R.id.textViewFeePaymentDay);
		fee = (TextView) findViewById(R.id.textViewFee);
		previousBalance = (TextView) findViewById(R.id.textViewPreviousBalance);
		currentBalance = (TextView) findViewById(R.id.textViewCurrentBalance);
		
	}
	
	private void initViews()
	{
		bindViews();
		fillViews();
	}
	
	/**
	 * With no "params" bundle, or with a key missing, the matching field keeps its null default. A
	 * null agencyDetail makes fillViews blank the screen.
	 */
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
	
	/**
	 * Used when there is no record: it shows the pay_water drawable as a placeholder icon and
	 * empties every text field, so no stale text is left on screen.
	 */
	private void clearViews()
	{
		busiIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pay_water));
		payMoney.setText("");
		costUnitName.setText("");
		chargeNumber.setText("");
		userName.setText("");
		address.setText("");
		cardNo.setText("");
		busiFlow.setText("");
		busiTime.setText("");
		meterTime.setText("");
		startDegree.setText("");
		endDegree.setText("");
		employDegree.setText("");
		busiTypeName.setText("");
		serviceCharge.setText("");
		feePaymentDay.setText("");
		fee.setText("");
		previousBalance.setText("");
		currentBalance.setText("");
		
	}
	
	private void fillViews()
	{
		if(agencyDetail == null)
		{
			clearViews();
			return;
		}
		
		// The icon resource and the display name are both chosen from the record's business type.
		// The cost unit name shown comes from the record itself.
		int iconResId = BusiInfo.getIconRes(agencyDetail.getBusiType());
		String busiName = appEnv.getInstance().preferences.getBusiName(agencyDetail.getBusiType());
		appEnv.getInstance().preferences.findItem(agencyDetail.getBusiType(), agencyDetail.getCostUnitCode());
		String costUnitName = agencyDetail.getCostUnitName();
		
		busiIcon.setImageDrawable(ContextCompat.getDrawable(this, iconResId));
		// All money fields (pay money, service charge, fee, previous and current balance) go
		// through MoneyUtil.formatYuanString. The other fields are shown as stored.
		payMoney.setText(MoneyUtil.formatYuanString(agencyDetail.getPayMoney()));
		// The local variable costUnitName hides the field of the same name, so "this." is needed
		// to reach the TextView.
		this.costUnitName.setText(costUnitName);
		chargeNumber.setText(agencyDetail.getChargeNumber());
		userName.setText(agencyDetail.getUserName());
		address.setText(agencyDetail.getAddress());
		// The card number is shown formatted by OrderInfo.formatCardNo rather than raw.
		cardNo.setText(OrderInfo.formatCardNo(agencyDetail.getCardNo()));
		busiFlow.setText(agencyDetail.getBusiFlow());
		busiTime.setText(agencyDetail.getBusiTime());
		meterTime.setText(agencyDetail.getMeterTime());
		startDegree.setText(agencyDetail.getStartDegree());
		endDegree.setText(agencyDetail.getEndDegree());
		employDegree.setText(agencyDetail.getEmployDegree());
		busiTypeName.setText(busiName);
		serviceCharge.setText(MoneyUtil.formatYuanString(agencyDetail.getServiceCharge()));
		feePaymentDay.setText(agencyDetail.getFeePaymentDay());
		fee.setText(MoneyUtil.formatYuanString(agencyDetail.getFee()));
		previousBalance.setText(MoneyUtil.formatYuanString(agencyDetail.getPreviousBalance()));
		currentBalance.setText(MoneyUtil.formatYuanString(agencyDetail.getCurrentBalance()));
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_agency_trading_record_detail);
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
		// Runs on every return to this screen, so the base class holds this screen's accounts
		// again before any finishWith method or onActivityResult relay uses them.
		setAccounts(mobileAccount, cardAccount);
	}
	
}
