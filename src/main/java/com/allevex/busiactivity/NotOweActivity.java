/*
 * Shows a screen saying the selected item has nothing owed. onCreate reads cardBusiInfo from the
 * "params" bundle and uses it for the toolbar title. It then caches both accounts from the base
 * class and fills the icon, headline, unit name and number from cardBusiInfo. onResume hands the
 * cached accounts back to setAccounts, and the toolbar's left item closes the screen without
 * setting a result.
 */
package com.allevex.busiactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

public class NotOweActivity extends BaseAppCompatActivity {

    // UI对象
    private ImageView imageViewNoCharge = null;
    private TextView textViewNoCharge = null;
    private TextView textViewUnitHead = null;
    private TextView textViewUnitName = null;
    private TextView textViewNumberHead = null;
    private TextView textViewNumber = null;

    // 参数对象
    private CardInfo mobileAccount = null;
    private OrderInfo cardAccount = null;
    private PayPasswordInfo payKeyboard = null;
    private PayKeyListener keyboardHelper = null;
    /**
     * Set only by readParams; showPaidInfo reads it without a null check, so it must be set by the
     * time onCreate calls showPaidInfo.
     */
    private BusiInfo cardBusiInfo = null;

    // 初始化界面工具条
    private void initToolBar(String title) {
        // 初始化工具条
        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(appToolBar);
        appToolBar.setMainTitle(title);
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 绑定UI对象到成员变量
    private void bindViews() {
        imageViewNoCharge = (ImageView) findViewById(R.id.imageViewNoneCharge);
        textViewNoCharge = (TextView) findViewById(R.id.textViewNoCharge);
        textViewUnitHead = (TextView) findViewById(R.id.textViewUnitHead);
        textViewUnitName = (TextView) findViewById(R.id.textViewUnitName);
        textViewNumberHead = (TextView) findViewById(R.id.textViewNumberHead);
        textViewNumber = (TextView) findViewById(R.id.textViewNumber);
    }

    // 显示无欠费的信息
    private void showPaidInfo() {
        // 绑定UI对象
        bindViews();
        // 图标，标题，标签，数据
        if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("3")) {
            // Runs when the current code equals "3" (case ignored) and picks the gas_payoff icon
            // with a #FF6A39 headline; any other code gets the water icon with #0291D5.
            imageViewNoCharge.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.gas_payoff));
            textViewNoCharge.setTextColor(Color.parseColor("#FF6A39"));
        } else {
            imageViewNoCharge.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_payoff_water));
            textViewNoCharge.setTextColor(Color.parseColor("#0291D5"));
        }
        // The headline embeds the current item name, e.g. a name 水费 gives 您的水费已缴清.
        textViewNoCharge.setText(String.format("您的%s已缴清", cardBusiInfo.getCurrentName()));
        textViewUnitName.setText(cardBusiInfo.getItemName(cardBusiInfo.getCurrentKind()));
        textViewNumber.setText(cardBusiInfo.getCurrentDesc());
    }

    // 读取参数
    private void readParams() {
        // 读取Bundle
        Bundle args = getIntent().getBundleExtra("params");
        // With no bundle the method returns quietly and cardBusiInfo stays null; only a bundle
        // lacking the cardBusiInfo key calls finish().
        if (args == null) return;
        // 业务参数
        if (args.containsKey("cardBusiInfo")) {
            this.cardBusiInfo = args.getParcelable("cardBusiInfo");
        } else {
            // 业务参数不存在
            finish();
        }
    }

    // 当创建界面时
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_owe);
        // readParams must come before initToolBar so the title can use the item name, falling back
        // to 公众通 when cardBusiInfo is null.
        readParams();
        // 任务栏颜色
        setStatusBarColor(Color.parseColor("#ffffff"));
        // 创建界面
        initToolBar(this.cardBusiInfo == null ? "公众通" : this.cardBusiInfo.getCurrentName());
        this.mobileAccount = readMobileAccount();
        this.cardAccount = readCardAccount();
        showPaidInfo();
    }

    // 当激活界面时
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the accounts cached in onCreate to the base class on every resume, not only
        // the first.
        setAccounts(this.mobileAccount, this.cardAccount);
    }
}
