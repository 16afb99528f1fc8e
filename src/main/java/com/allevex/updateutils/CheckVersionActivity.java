/*
 * Shows an update prompt for a VersionInfo passed under "versionInfo" in the launching intent's
 * "params" bundle. It lists the version's "|"-separated extra text one item per line, then chooses
 * which buttons to show: a forced upgrade hides "no tips" and "not now", and an ordinary outdated
 * version hides "exit". "No tips" stores the latest version in config.properties, which
 * VersionChecker.shouldSkipUpdate compares against later. "Exit", and "update now" on a forced
 * upgrade, call finishWithVersionCheck before closing.
 */
package com.allevex.updateutils;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.VersionInfo;

public class CheckVersionActivity extends BaseAppCompatActivity {
    public static boolean isVisible = false;
    private TextView newVersionNumber;
    private TextView content;
    private TextView noTips;
    private TextView noUpdate;
    private TextView exitApp;
    private TextView updateNow;
    private VersionInfo versionInfo;
    BaseAppCompatActivity baseActivity = null;
    private CardInfo cardInfo = null;
    private OrderInfo orderInfo = null;
    private PayPasswordInfo payPasswordInfo = null;
    private PayKeyListener keyListener = null;
    private BusiInfo busiInfo = null;
    private Handler handler = new Handler();

    private void bindViews() {
        newVersionNumber = (TextView) findViewById(R.id.textViewNewVersionNumber);
        content = (TextView) findViewById(R.id.textViewContent);
        noTips = (TextView) findViewById(R.id.textViewNoTips);
        noUpdate = (TextView) findViewById(R.id.textViewNoUpdate);
        exitApp = (TextView) findViewById(R.id.textViewExitApp);
        updateNow = (TextView) findViewById(R.id.textViewUpdateNow);
    }

    /**
     * Relies on readParams having set versionInfo; without a "params" bundle it stays null and the
     * first call on it throws.
     */
    private void setupViews() {
        bindViews();
        newVersionNumber.setText(versionInfo.getLatestVersion());
        StringBuilder sb = new StringBuilder();
        String extra  = versionInfo.getExtra();
        // The parts are joined with newlines, e.g. "Fixes|Speed" shows as two lines.
        String[] array = extra.split("\\|");
        if(array.length > 0){
            for(String str : array){
                if(sb.length()>0){
                    sb.append("\n");
                }
                sb.append(str);
            }
        }
        content.setText(sb.toString());

        // When neither case holds, all buttons stay visible.
        if(versionInfo.requiresForcedUpgrade()){
            noTips.setVisibility(View.GONE);
            noUpdate.setVisibility(View.GONE);
        }else if(versionInfo.isOutdated()){
            exitApp.setVisibility(View.GONE);
        }
        noTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored version makes VersionChecker skip later ordinary prompts for that
                // same version number, while a newer one prompts again.
                RequestHelper.storeValue(CheckVersionActivity.this,
                        "config.properties",
                        "uncheckVersion",
                        versionInfo.getLatestVersion());
                finish();
            }
        });
        noUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        exitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithVersionCheck();
                finish();
            }
        });
        updateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store is opened before finish so the launch still comes from a running
                // activity.
                openAppStore();
                if(versionInfo.requiresForcedUpgrade()){
                    finishWithVersionCheck();
                }
                finish();
            }
        });
    }

    private void readParams() {
        Bundle params = getIntent().getBundleExtra("params");
        if (params == null) {
            return;
        }
        if (params.containsKey("versionInfo")) {
            versionInfo = params.getParcelable("versionInfo");
        }
    }

    /**
     * 启动应用商店
     */
    private void openAppStore(){
        MarketUtils.openAppStore(CheckVersionActivity.this,"com.allevex.busimobile");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_version);
        readParams();

        // Read once at creation and given back to setAccounts on every resume.
        cardInfo = this.readMobileAccount();
        orderInfo = this.readCardAccount();
        this.setupViews();
    }

    @Override
    protected void onResume(){
        super.onResume();
        this.setAccounts(cardInfo, orderInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return false;
    }
}
