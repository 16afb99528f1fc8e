/*
 * Shows one public-fee account read from the launching Intent, lets the user type a top-up amount,
 * then hands the account to a payment screen. onCreate reads the cardBusiInfo parcel, builds the
 * toolbar and calls initViews, which fills the labels and adds a text watcher so every edit reruns
 * updatePayState. Account code "4" shows a balance and sets a minimum amount, while any other code
 * only needs an amount above zero. Pressing the button locks input, puts the typed amount into
 * extra's balance field and starts one of two payment activities. onActivityResult then either
 * finishes with their result or puts the balance back and unlocks input.
 */
package com.allevex.busiactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.sdk.core.util.MoneyUtil;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.AccountInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ServiceCodes;

/**
 * 公共缴费
 */

public class PrestoreCostActivity extends BaseAppCompatActivity {

    // 单位/行业
    private TextView unitNameView;
    // 智能卡号类型(4-有线电视时显示, 否则不显示)
    private LinearLayout cardNumberTypeLayout;
    private TextView cardNumberTypeView;
    // 智能卡号/户号
    private TextView numberView;
    // 用户姓名
    private TextView userNameView;
    // 用户地址
    private TextView addressView;
    // 账户余额（4-有线电视时显示, 否则不显示账户余额）
    private LinearLayout accountBalanceLayout;
    private TextView accountBalanceView;
    // 预充值金额
    private EditText prestoreEditText;
    // 预充值金额输入框内取消图标
    private ImageView cancelImageView;
    // 缴费状态说明
    private TextView statePromptView;
    // 立即缴费按钮: 显示"立即缴费（金额）", 无效时按钮背景为gray_gray
    private Button okButton;

    // 数据
    private CardInfo mobileAccount = null;
    /**
     * Set from readMobileAccount and readCardAccount in onCreate, and passed unchanged to both
     * payment screens and to setAccounts on each resume.
     */
    private OrderInfo cardAccount = null;
    private PayPasswordInfo userPayKeyboard = null;
    private PayKeyListener keyboard = null;
    private BusiInfo cardBusiInfo = null;
    /**
     * Holds extra's balance while the typed amount occupies that field during a payment; null when
     * no payment is pending.
     */
    private String savedBalance = null;

    /**
     * Overwrites extra's balance with the record's balance, and a null record leaves it unchanged;
     * it writes through cardBusiInfo, so readParams must have filled that first.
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
     * A null or empty message hides the prompt row instead of leaving a blank line.
     */
    private void showStatePrompt(String msg) {
        if (msg != null && msg.length() > 0) {
            statePromptView.setVisibility(View.VISIBLE);
            statePromptView.setText(msg);
        } else {
            statePromptView.setVisibility(View.GONE);
        }
    }

    /**
     * Disabling forces the button gray and inactive without looking at the amount; enabling hands
     * the button back to updatePayState, so its state again follows the typed amount and the
     * current balance.
     */
    private void setInputEnabled(boolean enabled) {
        prestoreEditText.setEnabled(enabled);
        cancelImageView.setEnabled(enabled);

        if (enabled) {
            updatePayState();
        } else {
            okButton.setEnabled(false);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    private void bindViews() {
        unitNameView = (TextView) findViewById(R.id.textViewUnitName);
        cardNumberTypeLayout = (LinearLayout) findViewById(R.id.linearLayoutCardNumberType);
        cardNumberTypeView = (TextView) findViewById(R.id.textViewCardNumberTypeName);
        numberView = (TextView) findViewById(R.id.textViewNumber);
        userNameView = (TextView) findViewById(R.id.textViewUserName);
        addressView = (TextView) findViewById(R.id.textViewAddress);
        accountBalanceLayout = (LinearLayout) findViewById(R.id.linearLayoutAccountBalance);
        accountBalanceView = (TextView) findViewById(R.id.textViewAccountBalance);
        prestoreEditText = (EditText) findViewById(R.id.editTextPrestore);
        cancelImageView = (ImageView) findViewById(R.id.imageViewPrestoreCancel);
        statePromptView = (TextView) findViewById(R.id.textViewStatePrompt);
        okButton = (Button) findViewById(R.id.buttonOK);
    }

    /**
     * bindViews must run first because updatePayState and every later step use the bound views.
     * The first updatePayState call runs before the fee record's balance is copied into extra, so
     * for code 4 it reads the balance as passed in, and the watcher reruns it on the next edit.
     */
    private void initViews() {
        // findViewById
        bindViews();
        updatePayState();


        // Only the first fee record's money is used, as the balance. The name and address are the
        // ones the arrears query put in extra.
        if (cardBusiInfo.fees.size() > 0) applyAccountInfo(cardBusiInfo.fees.get(0));

        // 显示
        unitNameView.setText(cardBusiInfo.getItemName(cardBusiInfo.getCurrentKind()));         // 名称
        // Code "4" (cable TV per the field comments) shows the card-type and balance rows;
        // updatePayState branches on the same test.
        if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4")) {             // 有线电视
            cardNumberTypeLayout.setVisibility(View.VISIBLE);
            accountBalanceLayout.setVisibility(View.VISIBLE);

            cardNumberTypeView.setText("智能卡号");
        } else {
            cardNumberTypeView.setText("");
            cardNumberTypeLayout.setVisibility(View.GONE);
            accountBalanceLayout.setVisibility(View.GONE);             // 账户余额
        }
        numberView.setText(cardBusiInfo.getCurrentDesc());         // 卡号
        userNameView.setText(cardBusiInfo.extra.getMobile());
        addressView.setText(cardBusiInfo.extra.getAddress());
        accountBalanceView.setText(cardBusiInfo.extra.getBalance());

        TextStyleUtils.setEditHintStyle(prestoreEditText, ServiceCodes.retryLimit, null);
        // Caps the entry at four characters, so the largest whole amount that fits is 9999.
        InputFilter[] filters = {
                new InputFilter.LengthFilter(4)
        };
        prestoreEditText.setFilters(filters);
        prestoreEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the clear done by the cancel icon, recomputes the prompt,
                // the cancel icon and the button.
                updatePayState();
            }
        });
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher, which hides this icon and grays the button.
                prestoreEditText.setText("");
                prestoreEditText.requestFocus();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is locked first so the button can't start a second payment while one is
                // open.
                setInputEnabled(false);
                String address = prestoreEditText.getText().toString();        // 预充值金额信息
                // The typed amount replaces extra's balance before cardBusiInfo is parceled to the
                // payment screen; the previous balance is parked here so onActivityResult can put
                // it back.
                savedBalance = cardBusiInfo.extra.getBalance();
                cardBusiInfo.extra.setBalance(address);
                // 超过1000时走验证码支付
                if (MoneyUtil.parseYuan(cardBusiInfo.extra.getBalance()) > 1000.0) {
                    // The limit is strict: "1000" goes to the normal screen with request 4, and
                    // "1001" goes to the auth-code screen with request 3.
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
     * Chooses the button rule by account code; both rules also set the cancel icon and the prompt,
     * so this is the single refresh point for the input area.
     */
    private void updatePayState() {
        if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4")) {
            Logger.logMessage("有线电视业务检查输入" + cardBusiInfo.getCurrentCode());
            updateCableButton();
        } else {
            Logger.logMessage("非有线电视业务检查输入" + cardBusiInfo.getCurrentCode());
            updateNormalPayButton();
        }
    }

    /**
     * Any parsed amount above zero enables the button and shows the amount in its label; an amount
     * parsing to zero or less leaves it gray. The prompt text is the same in both cases.
     */
    private void updateNormalPayButton() {
        String address = prestoreEditText.getText().toString();
        if (address.length() > 0) {
            cancelImageView.setVisibility(View.VISIBLE);
        } else {
            cancelImageView.setVisibility(View.GONE);
        }

        double x = MoneyUtil.parseYuan(address);

        showStatePrompt("用户暂无欠费记录，可选择预存" + cardBusiInfo.getCurrentName());

        if (x > 0) {
            okButton.setText(String.format("立即缴费（%s）", MoneyUtil.formatYuan(x)));
            okButton.setEnabled(true);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            okButton.setText("立即缴费");
            okButton.setEnabled(false);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    private void updateCableButton() {
        String address = prestoreEditText.getText().toString();        // 预充值金额信息

        if (address.length() > 0) {
            cancelImageView.setVisibility(View.VISIBLE);
        } else {
            cancelImageView.setVisibility(View.GONE);
        }

        double x = MoneyUtil.parseYuan(address);
        double y = MoneyUtil.parseYuan(cardBusiInfo.extra.getBalance());

        // The minimum is the arrears when the balance is negative, otherwise zero. Example:
        // balance "-35" gives min_pay 35, so 35 keeps the button gray and 36 enables it; balance
        // "12" gives min_pay 0, so any amount above zero enables it.
        double min_pay = 0;
        if (y < 0) {
            min_pay = Math.abs(y);
        }

        if (x > min_pay) {
            showStatePrompt("温馨提示：单次充值金额须为整数");
            okButton.setText(String.format("立即缴费（%s）", MoneyUtil.formatYuan(x)));
            okButton.setEnabled(true);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            // The minimum is written into the prompt only when there are arrears to cover.
            if (min_pay == 0) {
                showStatePrompt("温馨提示：单次充值金额须为整数");
            } else {
                showStatePrompt(String.format("温馨提示：单次充值金额须为整数，且不低于%s", MoneyUtil.formatYuan(min_pay)));
            }
            okButton.setText("立即缴费");
            okButton.setEnabled(false);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    /**
     * Both launchers send the same three parcels under "params"; only the target class and the
     * request code differ, and onActivityResult tells them apart by that code.
     */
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
     * A RESULT_OK from either screen is forwarded to this activity's caller and closes it. Any
     * other result keeps the activity open, and request codes other than 3 and 4 return early
     * without changing anything.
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
        // The balance is restored before setInputEnabled(true) because updateCableButton derives
        // the minimum from it; in the other order the minimum would come from the typed amount.
        if (savedBalance != null) {
            cardBusiInfo.extra.setBalance(savedBalance);
            savedBalance = null;
        }
        setInputEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prestore_cost);
        readParams();
        setStatusBarColor(Color.parseColor("#ffffff"));
        // readParams may leave cardBusiInfo null, so the title falls back to a fixed label.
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
