/*
 * Base activity for the app's screens. It provides a status bar colour with matching icon
 * contrast, a toolbar used as the action bar, and reading of the accounts from the "params" extra.
 * It also finishes a screen with a result intent that carries a check request back up the activity
 * stack. Subclasses must hand in their accounts through setAccounts or setMobileAccount. Otherwise
 * the finishWith methods that need an account return without finishing. onCreate applies the
 * big-font preference and registers the activity with appEnv. onResume registers it again, so it
 * becomes current again whenever it returns to the foreground.
 */
package com.allevex.busimobile;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import android.support.v7.widget.Toolbar;
import com.allevex.helper.RequestHelper;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ServiceCodes;
import com.allevex.ui.AppPrefs;

public class BaseAppCompatActivity extends AppCompatActivity
{
	private CardInfo mobileAccount = null;
	private OrderInfo cardAccount = null;
	
	private boolean checkEnabled = false;
	
	/**
	 * Luminance is on a 0 to 1 scale. For example, white (#ffffff) gives 1.0 and counts as light,
	 * while black gives 0 and does not.
	 */
	private boolean isLightColor(@ColorInt int color)
    {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

	/**
	 * An empty hook that subclasses may override. Nothing here calls it.
	 */
	public void onAccountResult(Bundle result, PayKeyListener keyboard)
	{
	}

	public void setMobileAccount(CardInfo value) 
	{
		mobileAccount = value;
	}
	
	public void setAccounts(CardInfo mobile, OrderInfo card) 
	{
		mobileAccount = mobile;
		cardAccount = card;
	}

	public void setCheckEnabled(boolean value)
	{
		checkEnabled = value;
	}

    /**
     * Takes effect only on API 23 and later, because the light status bar flag does not exist
     * below that. Below 23 the window is left unchanged.
     */
    public void setStatusBarColor(@ColorInt int statusBarColor)
    {
        if(Build.VERSION.SDK_INT >= 23)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(statusBarColor);
            // dark status bar icons on a light background
            if(isLightColor(statusBarColor))
            {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            else
            {
                // Sets the visibility to 0 rather than removing one flag, so it clears every
                // system UI visibility flag on the decor view.
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
    }
	
	/** The screens' toolbar, shown as this activity's action bar. */
	public void initToolBar(Toolbar toolBar)
	{
		setSupportActionBar(toolBar);
	}

	/**
	 * Returns null when the bundle or the key is missing. readCardAccount below follows the same
	 * rule for "cardAccount".
	 */
	public CardInfo readMobileAccount()
	{
		Bundle bundle = getIntent().getBundleExtra("params");
		if(bundle == null) return null;
		return (bundle.containsKey("mobileAccount") ? 
				(CardInfo)bundle.getParcelable("mobileAccount") : null);
	}
	
	public OrderInfo readCardAccount()
	{
		Bundle bundle = getIntent().getBundleExtra("params");
		if(bundle == null) return null;
		return (bundle.containsKey("cardAccount") ? 
				(OrderInfo)bundle.getParcelable("cardAccount") : null);
	}
	
	public void finishWithMobileAccount()
	{
		Logger.logMessage("BasePage手机账户心跳检查");
		// Needs only the mobile account, although the heartbeat intent is built without it.
		if(mobileAccount == null) return;
		Intent intent = RequestHelper.buildDefaultHeartBeatIntent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	public void finishWithCardAccount()
	{
		Logger.logMessage("BasePage预付卡账户心跳检查");
		// Both accounts must be set, because the result intent is built from them.
		if(mobileAccount == null) return;
		if(cardAccount == null) return;
		Intent intent = RequestHelper.buildCardAccountHeartBeatIntent(mobileAccount, cardAccount);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void finishWithCardPwdExpired()
	{
		Logger.logMessage("BasePage预付卡账户查询密码到期，重新登录");
		if(mobileAccount == null) return;
		if(cardAccount == null) return;
		Intent intent = RequestHelper.buildRevalidateCardAccountIntent(mobileAccount, cardAccount);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Unlike the other finishWith methods, this one needs no account and always finishes.
	 */
	public void finishWithVersionCheck()
	{
		Logger.logMessage("BasePage版本检查退出应用");
		Intent intent = RequestHelper.buildDefaultVersionCheckIntent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/** Passes check requests coming back from child activities on up the activity stack. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) 
	{
		// Checks four result bundles in turn. For each one that is present and whose condition
		// holds, it sets a relayed result and finishes. More than one can match, and a later
		// setResult replaces an earlier one, so the version check wins when it is present.
		Bundle mobileHeartBeatCheck = null;
		if(data != null)
		{
			mobileHeartBeatCheck = data.getBundleExtra("mobileMobileHeartBeatCheck");
		}
		if(mobileHeartBeatCheck != null)
		{
			if(appEnv.getInstance().phoneHeartbeat.isRunning())
			{
				Intent resultIntent = RequestHelper.buildMobileHeartBeatIntent(mobileHeartBeatCheck);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}
		
		Bundle cardAccountHeartBeatCheck = null;
		if(data != null)
		{
			cardAccountHeartBeatCheck = data.getBundleExtra("cardAccountHeartBeatCheck");
		}
		if(cardAccountHeartBeatCheck != null)
		{
			if(appEnv.getInstance().cardHeartbeat.isEnabled())
			{
				Intent resultIntent = RequestHelper.buildCardAccountHeartBeatIntent(cardAccountHeartBeatCheck, mobileAccount, cardAccount);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}

		Bundle revalidateCardAccountQueryPwd = null;
		if(data != null)
		{
			revalidateCardAccountQueryPwd = data.getBundleExtra("revalidateCardAccountQueryPwd");
		}
		if(revalidateCardAccountQueryPwd != null)
		{
			// Relays only when a card account is set. The card heartbeat relay above makes no such
			// check.
			if(appEnv.getInstance().passwordExpiry.isEnabled() && cardAccount != null)
			{
				Intent resultIntent = RequestHelper.buildRevalidateCardAccountIntent(revalidateCardAccountQueryPwd, mobileAccount, cardAccount);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}

		Bundle versionCheck = null;
		if(data != null)
		{
			versionCheck = data.getBundleExtra("versionCheckUtils");
		}
		if(versionCheck != null)
		{
			Intent resultIntent = RequestHelper.buildVersionCheckIntent(versionCheck);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
		// Runs in every case, even after finish() has been called above.
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		boolean bigger = AppPrefs.isBigFontEnabled(this);
		// The big-font preference picks the retry limit passed to ServiceCodes and the font scale
		// applied to this activity.
		if (bigger)
			ServiceCodes.setRetryLimit(18);
		else
			ServiceCodes.setRetryLimit(14);

		TextStyleUtils.setFontScale(this, bigger);
		appEnv.getInstance().setCurrentActivity(this);

	}

	@Override
	protected void onResume()
	{
		// Registers the activity before super.onResume, so it becomes current again when it
		// returns from a child screen.
		appEnv.getInstance().setCurrentActivity(this);
		super.onResume();
	}
}
