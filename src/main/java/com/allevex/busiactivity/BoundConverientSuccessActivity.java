/*
 * Shows the result screen after a binding and offers two ways back. Each way ends the screen with
 * RESULT_OK and a "result" bundle whose action string tells the caller where to go. The bundle
 * also carries the two accounts read through the base class and the BusiInfo received under
 * "params". The toolbar's left button finishes without setting a result.
 */
package com.allevex.busiactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;

public class BoundConverientSuccessActivity extends BaseAppCompatActivity {

	/**
	 * Read in onCreate and handed back to the base class on every onResume.
	 */
	private CardInfo mobileAccount = null;
	private OrderInfo cardAccount = null;
	private PayPasswordInfo payKeyboard = null;
	private PayKeyListener keyboardHelper = null;

	private TextView returnHomeButton;
	private TextView convenientButton;

	private BusiInfo cardBusiInfo = null;

	private void setupToolbar(String title) {
		AppToolBar toolBar = (AppToolBar) this.findViewById(R.id.appToolBar);
		initToolBar(toolBar);
		toolBar.setMainTitle(title);
		toolBar.setLeftTitleDrawableVisibility(View.GONE);
		// Replaces the back arrow with a text label; tapping it finishes with no result set, which
		// Android reports to the caller as cancelled.
		toolBar.setLeftTitleText("完成");
		toolBar.setLeftTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				BoundConverientSuccessActivity.this.finish();
			}
		});
	}

	private ImageView baseImage;
	private TextView baseTitle;
	private void bindViews() {
		baseImage = (ImageView) this.findViewById(R.id.imageViewBase);
		baseTitle = (TextView) this.findViewById(R.id.textViewBase);

		returnHomeButton = (TextView) this.findViewById(R.id.textViewReturnCardHomePage);
		convenientButton = (TextView) this.findViewById(R.id.textViewViewConverient);
	}

	private void bindListeners() {
		// Views are looked up first so the buttons are non-null before their listeners are
		// attached.
		this.bindViews();
		returnHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToHomePage();
			}
		});
		convenientButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToConvenientModule();
			}
		});
	}

	private void readCardBusiInfo() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("params");
		// Without a params bundle the screen stays open with cardBusiInfo null; with a bundle that
		// lacks the key, it closes.
		if (bundle == null) {
			return;
		}
		if (bundle.containsKey("cardBusiInfo")) {
			this.cardBusiInfo = bundle.getParcelable("cardBusiInfo");
		} else {
			finish();
		}
	}

	private void returnToHomePage() {
		Bundle bundle = new Bundle();
		// The caller tells the two buttons apart only by this action string; the rest of the
		// bundle is the same as in returnToConvenientModule.
		bundle.putString("action", "returnCardAccountHomePage");
		bundle.putParcelable("mobileAccount", mobileAccount);
		bundle.putParcelable("cardAccount", cardAccount);
		bundle.putParcelable("cardBusiInfo", this.cardBusiInfo);
		Intent result = new Intent();
		result.putExtra("result", bundle);
		this.setResult(RESULT_OK, result);
		this.finish();
	}

	private void returnToConvenientModule() {
		Bundle bundle = new Bundle();
			bundle.putString("action", "returnConvenientModule");
		bundle.putParcelable("mobileAccount", mobileAccount);
		bundle.putParcelable("cardAccount", cardAccount);
		bundle.putParcelable("cardBusiInfo", this.cardBusiInfo);
		Intent result = new Intent();
		result.putExtra("result", bundle);
		this.setResult(RESULT_OK, result);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_converient_success);

		// Runs before the toolbar and views are set up; a missing key calls finish here, but
		// onCreate still completes the rest of its setup.
		this.readCardBusiInfo();

		this.setStatusBarColor(Color.parseColor("#ffffff"));
		this.setupToolbar("绑定成功");
		this.mobileAccount = this.readMobileAccount();
		this.cardAccount = this.readCardAccount();

		this.bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applied each time the screen comes to the front.
		this.setAccounts(this.mobileAccount, this.cardAccount);
	}
}
