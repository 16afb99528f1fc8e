/*
 * Shows a phone-number account from the launching Intent and lets the user pick one of six fixed
 * top-up amounts from a grid before paying. onCreate reads cardBusiInfo, builds the toolbar and
 * calls initViews. initViews fills the labels, loads the amounts into MoneyChooseAdapter with the
 * first one selected, and wires the grid and the pay button. The grid listener only moves the
 * adapter's selection, and the button state follows whether a selection exists. Pressing pay locks
 * the grid, writes the chosen amount into extra's balance and opens a payment screen whose OK
 * result closes this one.
 */
package com.allevex.busiactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.sdk.core.util.MoneyUtil;
import com.allevex.json.Logger;
import com.allevex.adapter2.MoneyChooseAdapter;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.AccountInfo;
import com.allevex.model.AmountInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;

/**
 * 公共缴费
 */

public class PrestoreCostUnicomActivity extends BaseAppCompatActivity {

    // 单位/行业
    private TextView unitNameView;
    // 号码
    private TextView numberView;
    // 用户姓名
    private TextView userNameView;
    // 可用余额
    private LinearLayout accountBalanceLayout;
    private TextView balanceView;
    // 充值金额网格框
    private GridView moneyGridView;
    private MoneyChooseAdapter moneyAdapter;
    // 立即缴费
    private Button okButton;

    // 数据
    private CardInfo mobileAccount = null;
    private OrderInfo cardAccount = null;
    private PayPasswordInfo userPayKeyboard = null;
    private PayKeyListener keyboard = null;
    /**
     * Filled by readParams; every view update and both payment intents read or write through it,
     * so it must be non-null before initViews.
     */
    private BusiInfo cardBusiInfo = null;

    /**
     * Moves the selection to the tapped cell and redraws; the pay button is not recomputed here
     * because a tap leaves a selection at index zero or above.
     */
    private AdapterView.OnItemClickListener onMoneyClickListener = new AdapterView.OnItemClickListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.logMessage(String.format("点击了充值金额 position=%d 金额=%s", position, moneyAdapter.getItemAt(position).formatAmount()));
            moneyAdapter.setSelectedId(position);
            moneyAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Copies the first fee record's money into extra as the balance. A null record leaves it unchanged.
     */
    private void applyAccountInfo(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        cardBusiInfo.extra.setBalance(accountInfo.getBalance());
    }

    private void setupToolBar(String title) {
        String header = title;
        AppToolBar toolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(toolBar);

        toolBar.setMainTitle(header);
        toolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Both the grid and the adapter get the flag, and the adapter is redrawn so its cells reflect
     * it. Enabling reruns updateOkButton, so the button follows the kept selection.
     */
    private void setInputEnabled(boolean enabled) {
        moneyGridView.setEnabled(enabled);
        moneyAdapter.setSelectable(enabled);
        moneyAdapter.notifyDataSetChanged();
        if (enabled) {
            updateOkButton();
        } else {
            okButton.setEnabled(false);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    private void bindViews() {
        unitNameView = (TextView) findViewById(R.id.textViewUnitName);
        numberView = (TextView) findViewById(R.id.textViewNumber);
        userNameView = (TextView) findViewById(R.id.textViewUserName);
        balanceView = (TextView) findViewById(R.id.textViewBalance);
        accountBalanceLayout = (LinearLayout) findViewById(R.id.linearLayoutAccountBalance);
        moneyGridView = (GridView) findViewById(R.id.gridViewMoneyChoose);
        okButton = (Button) findViewById(R.id.buttonOK);
    }

    private void initViews() {
        // findViewById
        bindViews();

        if (cardBusiInfo.fees.size() > 0) {
            applyAccountInfo(cardBusiInfo.fees.get(0));
        }

        // 显示
        unitNameView.setText(cardBusiInfo.getItemName(cardBusiInfo.getCurrentKind()));         // 名称
        numberView.setText(cardBusiInfo.getCurrentDesc());         // 卡号
        userNameView.setText(cardBusiInfo.extra.getMobile());
        // The label shows the stored balance with its sign flipped: a stored "-45" is shown as 45
        // formatted, and a stored "20" as -20.
        double x = MoneyUtil.parseYuan(cardBusiInfo.extra.getBalance()) * -1.0;
        balanceView.setText(MoneyUtil.formatYuan(x));
        accountBalanceLayout.setVisibility(View.VISIBLE);

        // The adapter must exist before loadMoneyOptions and updateOkButton, which both read it,
        // and before a payment result can call setInputEnabled.
        moneyAdapter = new MoneyChooseAdapter(this);
        moneyGridView.setAdapter(moneyAdapter);
        moneyGridView.setOnItemClickListener(onMoneyClickListener);
        loadMoneyOptions();

        updateOkButton();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInputEnabled(false);
                // The amount comes from the selected item, which relies on updateOkButton enabling
                // the button only when the selection is at index zero or above.
                double x = moneyAdapter.getItemAt(moneyAdapter.getSelectedId()).getAmount();
                String address = MoneyUtil.formatYuan(x);
                // Nothing keeps the earlier balance here, so after a payment that does not end in
                // RESULT_OK, extra still holds the chosen amount.
                cardBusiInfo.extra.setBalance(address);
                // 超过1000时走验证码支付
                if (MoneyUtil.parseYuan(cardBusiInfo.extra.getBalance()) > 1000.0) {
                    // Above 1000 the auth-code screen with request 3 is used; the six amounts
                    // loaded here top out at 300, so they take the normal screen with request 4.
                    openAuthCodePayment();
                } else {
                    openNormalPayment();
                }
            }
        });
    }

    /**
     * A bundle without the key finishes the activity; a missing bundle returns with cardBusiInfo
     * still null, which onCreate's toolbar title checks for.
     */
    private void readParams() {
        Bundle bundle = getIntent().getBundleExtra("params");
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey("cardBusiInfo")) {
            cardBusiInfo = bundle.getParcelable("cardBusiInfo");
        } else {
            finish();
        }
    }

    /**
     * Clears the adapter, then adds six items with the index as count and the listed amount, so
     * index 3 holds 100. Selection starts at index 0 (20), so the later updateOkButton call
     * enables the button.
     */
    private void loadMoneyOptions() {
        moneyAdapter.clearItems();
        int[] moneys = {20, 30, 50, 100, 200, 300};
        for (int i=0; i<moneys.length; i++) {
            AmountInfo item = new AmountInfo();
            item.setCount(i);
            item.setAmount(moneys[i]);
            item.setCurrency("0");
            moneyAdapter.addOrReplaceItem(item);
        }
        moneyAdapter.setSelectedId(0);
        moneyAdapter.notifyDataSetChanged();
    }

    /**
     * A negative selected id is the no-selection case and grays the button.
     */
    private void updateOkButton() {
        if (moneyAdapter.getSelectedId() >= 0) {
            okButton.setEnabled(true);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            okButton.setEnabled(false);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    private void openNormalPayment() {
        Intent intent = new Intent(this, PaymentNormalActivity.class);
        Bundle pr = new Bundle();
        pr.putParcelable("mobileAccount", mobileAccount);
        pr.putParcelable("cardAccount", cardAccount);
        pr.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", pr);
        startActivityForResult(intent, 4);
    }

    private void openAuthCodePayment() {
        Intent intent = new Intent(this, PaymentAuthCodeActivity.class);
        Bundle pr = new Bundle();
        pr.putParcelable("mobileAccount", mobileAccount);
        pr.putParcelable("cardAccount", cardAccount);
        pr.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", pr);
        startActivityForResult(intent, 3);
    }

    /**
     * OK from either request code forwards the data to the caller and closes. Any other result for
     * 3 or 4 unlocks the grid with the previous selection kept, and unknown request codes return
     * without unlocking.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:     // 普通支付
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            case 3:     // 辅助支付
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                return;
        }
        setInputEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_owe_unicom);
        readParams();
        setStatusBarColor(Color.parseColor("#ffffff"));
        setupToolBar(cardBusiInfo == null ? "公众通" : cardBusiInfo.getCurrentName());

        // 数据
        mobileAccount = readMobileAccount();
        cardAccount = readCardAccount();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the accounts read in onCreate to setAccounts on every resume, including the
        // return from a payment screen.
        setAccounts(mobileAccount, cardAccount);
    }

}
