/*
 * Shows a payment-failure screen with the failure reason and reports the failure back to the
 * caller. onCreate caches both accounts, reads cardBusiInfo, sets a 缴费失败 toolbar and prints the
 * reason stored in cardBusiInfo.extra. The toolbar's 关闭 item and the back key both go through
 * returnPayCostFail, which sets the result and closes the screen.
 */
package com.allevex.busiactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class PayCostFailActivity extends BaseAppCompatActivity{

    // UI对象
    private ImageView imageViewPayFail = null;
    private TextView textViewPayFail = null;
    private TextView textViewPayFailMessage = null;

    // 参数对象
    private CardInfo mobileAccount = null;
    private OrderInfo cardAccount = null;
    private PayPasswordInfo payKeyboard = null;
    private PayKeyListener keyboardHelper = null;
    private BusiInfo cardBusiInfo = null;
    // 初始化界面工具条
    private void initToolBar(String title) {
        // 初始化工具条
        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(appToolBar);
        appToolBar.setMainTitle(title);
        // The back arrow is hidden and replaced by the text 关闭. Its click returns the failure
        // result instead of just finishing.
        appToolBar.setLeftTitleDrawableVisibility(View.GONE);
        appToolBar.setLeftTitleText("关闭");
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPayCostFail();
            }
        });
    }

    // 绑定UI对象到成员变量
    private void bindViews() {
        imageViewPayFail = (ImageView) findViewById(R.id.imageViewPayFail);
        textViewPayFail = (TextView) findViewById(R.id.textViewPayFail);
        textViewPayFailMessage = (TextView) findViewById(R.id.textViewPayFailMessage);
    }

    // 显示缴费失败信息
    private void showFailMessage() {
        // 绑定UI对象
        bindViews();
        // 失败原因
        String failMessage = cardBusiInfo.extra.getNickname();
        // The reason is read from extra's nickname field. An empty value becomes 未知错误, and the
        // text is then bracketed, e.g. [ 未知错误 ].
        if (failMessage.length() <= 0) failMessage = "未知错误";
        textViewPayFailMessage.setText(String.format("[ %s ]", failMessage));
    }

    // 读取参数
    private void readParams() {
        // 读取Bundle
        Bundle args = getIntent().getBundleExtra("params");
        if (args == null) return;
        // 业务参数
        if (args.containsKey("cardBusiInfo")) {
            this.cardBusiInfo = args.getParcelable("cardBusiInfo");
        } else {
            // 业务参数不存在
            finish();
        }
    }

    // 返回在线缴费失败
    private void returnPayCostFail() {
        Bundle bundle = new Bundle();
        // The result code is RESULT_OK (-1), so the caller must check this action string to learn
        // that the payment failed.
        bundle.putString("action", "returnPayCostFail");
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        Intent data = new Intent();
        data.putExtra("result", bundle);
        setResult(-1, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cost_fail);
        this.mobileAccount = readMobileAccount();
        this.cardAccount = readCardAccount();
        readParams();
        setStatusBarColor(Color.parseColor("#ffffff"));
        // 创建界面
        initToolBar("缴费失败");
        showFailMessage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sends the same failure result as the 关闭 item. Every key, back included,
        // returns false, and super.onKeyDown is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnPayCostFail();
        }
        return false;
    }

    // 当激活界面时
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the accounts cached in onCreate to the base class on every resume.
        setAccounts(this.mobileAccount, this.cardAccount);
    }
}
