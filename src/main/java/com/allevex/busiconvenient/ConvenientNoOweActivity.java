/*
 * Sets up the screen for one card business: it reads the business info passed in by the caller and
 * uses it for the title, then finds the basic info views. The mobile and card accounts are loaded
 * once in onCreate and handed to the base class on every resume. The toolbar can only be set up
 * after setContentView, because it is found by view id.
 */
package com.allevex.busiconvenient;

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

public class ConvenientNoOweActivity extends BaseAppCompatActivity {
    // 用于缴费的手机账户
    private CardInfo mobileAccount = null;
    // 用于缴费的卡账户
    private OrderInfo cardAccount = null;
    // 当前用户已经设置好的支付密码
    private PayPasswordInfo userPay = null;
    // 用于处理密码输入框
    private PayKeyListener keyboardHelper = null;
    // 传递进来的公众通相关的信息
    private BusiInfo cardBusiInfo = null;

    // ================================================================
    // 标题栏相关
    // ================================================================
        // 初始化标题栏
    private void setupToolBar(String title) {
        // setupToolBar is called from onCreate only after setContentView, so the toolbar view can
        // be found by this id.
        AppToolBar toolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(toolBar);
        toolBar.setMainTitle(title);
        // The left title closes this page and returns to whichever screen opened it.
        toolBar.setLeftTitleClickListener((view) -> {
            finish();
        });
        toolBar.setRightTitleText("缴费历史");
        toolBar.setRightTitleColor(Color.parseColor("#0291D5"));
        toolBar.setRightTitleClickListener((view) -> {
        });
    }

    // ================================================================
    // UI相关
    // ================================================================
    // 基本信息部分
    private ImageView baseImageView;
    private TextView baseTextView;

    // 获取界面上所有的View
    private void findViews() {
        baseImageView = (ImageView) findViewById(R.id.imageViewBase);
        baseTextView = (TextView) findViewById(R.id.textViewBase);
    }

    // 初始化界面
    private void initViews() {
        findViews();
    }

    // ================================================================
    // 初始化
    // ================================================================
    // 读取其他页面传递进来的数据
    private void readIntentParams() {
        // If there is no "params" bundle, cardBusiInfo stays null and the title falls back to
        // "公众通". If there is a bundle without the "cardBusiInfo" key, finish() is requested, but
        // onCreate still runs to the end with cardBusiInfo null.
        Intent intent = getIntent();
        Bundle params = intent.getBundleExtra("params");
        if (params == null) {
            return;
        }
        if (params.containsKey("cardBusiInfo")) {
            // 拿到卡交易的具体的账户信息
            cardBusiInfo = params.getParcelable("cardBusiInfo");
        } else {
            // 其他情况直接关闭当前页面
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that findViewById in setupToolBar and findViews can resolve.
        setContentView(R.layout.activity_convenient_no_owe);
        readIntentParams();
        setStatusBarColor(Color.parseColor("#ffffff"));

        // 设置标题
        String title = cardBusiInfo == null ? "公众通" : cardBusiInfo.getCurrentName();
        setupToolBar(title);

        // Both accounts come from base-class readers and are kept in fields so that onResume can
        // pass the same objects on every resume.
        mobileAccount = readMobileAccount();
        cardAccount = readCardAccount();

        // 1.初始化界面
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume right after onCreate, so the fields must already be
        // filled there.
        setAccounts(mobileAccount, cardAccount);
    }
}
