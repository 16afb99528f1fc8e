/*
 * Collects the amount to recharge for the card held in cardAccount and hands it to
 * UnionpayFillActivity. onCreate reads the intent and the accounts, then builds the views, which
 * loads six preset amounts into the grid, and then posts the QueryCardRechargeQuota request. The
 * reply comes through queryCallback, is repackaged into a Bundle and posted to handler, and
 * handleQueryResponse uses the returned maximum to limit both the grid and the input field. Grid
 * taps, the amount field and the maximum label keep each other in step through updateFillAmount
 * and the field's TextWatcher. The confirm button starts the payment screen with request code 1,
 * and onActivityResult closes this screen when that screen reports success or reports no code.
 */
package com.allevex.accountfill;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.app.sdk.core.util.MoneyUtil;
import com.allevex.net.AsyncHttp;
import com.allevex.net.HttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.adapter2.MoneyChooseAdapter;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.DecimalInputFilter;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.AmountInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 输入银联充值金额的交易
 */
public class FillInputActivity extends BaseAppCompatActivity {

    /**
     * Both accounts are read in onCreate before setupViews and requestQuota, which read
     * cardAccount; onResume hands them back to the base class.
     */
    private CardInfo mobileAccount = null;
    private OrderInfo cardAccount = null;
    private PayPasswordInfo payKeyboard = null;
    private PayKeyListener numKeyboard = null;
    /**
     * Used only to pick the toolbar title; it stays null when the intent carries no "params"
     * bundle or that bundle has no "cardBusiInfo" entry.
     */
    private BusiInfo cardBusiInfo = null;//充值的主业务

    private TextView cardNoText;
    private TextView balanceText;
    private TextView maxFillText;
    private EditText fillMoneyEdit;
    private GridView moneyGrid;
    private MoneyChooseAdapter moneyAdapter;
    private Button okButton;

    /**
     * The left title closes this screen without setting a result.
     */
    private void setupToolbar(String mainTitle) {//ToolBar
        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(appToolBar);//父类提供的方法
        appToolBar.setMainTitle(mainTitle);
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FillInputActivity.this.finish();
            }
        });
    }


    /**
     * Marks the tapped preset, then writes its amount into the field; that setText fires the
     * field's TextWatcher, which selects the grid position matching the amount, so the grid and
     * the field point at the same item.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Logger.logMessage(String.format("点击了充值金额 position=%d 金额=%s", position, moneyAdapter.getItemAt(position).formatAmount()));

            moneyAdapter.setSelectedId(position);
            moneyAdapter.notifyDataSetChanged();
            updateFillAmount();
        }
    };
    /**
     * Runs on whatever thread AsyncHttp calls back on, so it only copies the four values into a
     * Bundle and posts them to handler, where the views are updated.
     */
    private HttpCallback queryCallback = new HttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(String uid, int netRetCode, int keyCode, String retMessage) {
            Logger.logMessage(String.format("uuid业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s", uid, netRetCode, keyCode, retMessage));
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putInt("netCode", netRetCode);
            bundle.putInt("ServerCode", keyCode);
            bundle.putString("ServerMessage", retMessage);
            Message msg = new Message();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")//内存泄漏
    private Handler handler = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String uid = bundle.getString("uid");
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");
            // Any transport code other than 200 shows this generic toast first, whatever the uid;
            // the quota branch below then shows its own toast and closes the screen.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }
            // The uid is the tag requestQuota passed to AsyncHttp, so only replies to that request
            // are processed here.
            if (uid.equalsIgnoreCase("QueryCardRechargeQuota")) {
                if (netCode == 200) {
                    handleQueryResponse(uid, serverMessage);
                } else {
                    Logger.logMessage(String.format("查询最大可充值金额时通信错误[uid=%s]：netCode=%d", uid, netCode));
                    ToastUtil.showToast("查询最大可充值金额失败");
                    FillInputActivity.this.finish();
                }
            }
        }
    };

    /**
     * Reads the reply in layers: the outer resultCode and resultMsg, then the decrypted and
     * signature-checked inner JSON with its own code, then BusiExtend. A null reply, a bad
     * signature, a non-zero outer code or a non-zero inner code each log and call finish().
     */
    private void handleQueryResponse(String uid, String serverMessage) {
        String message = null;
        if (serverMessage == null) {
            Logger.logMessage(String.format("%s时通信异常[uid=%s]", "查询最大可充值金额", uid));
            message = String.format("%s时通信异常", "查询最大可充值金额");
            ToastUtil.showToast(message);
            finish();
            return;
        }
        // Values read from the raw text are the defaults; when ProtocolParser.parseResult fills
        // tempArray[0], the values from the converted text replace them.
        int resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");
        String[] tempArray = new String[1];
        if (ProtocolParser.parseResult(serverMessage, tempArray)) {
            Logger.logMessage("转换后的响应报文=" + tempArray[0]);
            resultCode = JsonUtils.getIntFromJsonText(tempArray[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(tempArray[0], "resultMsg");
        }
        // With resultCode 0, resultMsg holds an encrypted payload; it is decrypted to JSON, and
        // its fields must pass verifySign before any of them is used.
        if (resultCode == 0) {
            String jsonText = RequestHelper.decryptValue(resultMsg);
            Logger.logMessage(String.format("%s返回的JSON：%s", "查询最大可充值金额", jsonText));
            Map<String, String> fieldMap = RequestHelper.parseJsonToMap(jsonText);
            if (!RequestHelper.verifySign(fieldMap)) {
                message = "签名错误";
                Logger.logMessage(String.format("%s时签名错误[uid=%s]", "查询最大可充值金额", uid));
                ToastUtil.showToast(message);
                finish();
                return;
            }
            int code = JsonUtils.getIntFromJsonText(jsonText, "code");
            String description = JsonUtils.getStringFromJsonText(jsonText, "description");
            String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
            String responseid = JsonUtils.getStringFromJsonText(jsonText, "responseid");
            String time = JsonUtils.getStringFromJsonText(jsonText, "time");
            // A non-zero inner code closes the screen; the description is only written to the log.
            if (code != 0) {
                Logger.logMessage(String.format("%s时返回失败[uid=%s][code=%d]%s", "查询最大可充值金额", uid, code, description));
                message = description;
                Logger.logMessage(String.format("%s", message));
                finish();
            } else {
                Logger.logMessage(String.format("%s成功", "查询最大可充值金额"));
                String busiExtend = JsonUtils.getStringFromJsonText(jsonText, "BusiExtend");

                // 取值范围和档位(可充值金额)
                String[][] valueArray = JsonUtils.parseStringArray2D(busiExtend);
                // The first cell of the first row of BusiExtend is the maximum. For example, with
                // a row starting "300.00", the label shows that text and threshold becomes 300.0.
                // The adapter gets 300 as both threshold and selectable limit, and the selection
                // returns to index 0. The field's filter is then rebuilt from 300 and 2, replacing
                // the filter set in setupViews.
                if (valueArray.length > 0 && valueArray[0].length >= 1) {
                    String maxFillMoney = valueArray[0][0];
                    maxFillText.setText(maxFillMoney);
                    double threshold = MoneyUtil.parseYuan(maxFillMoney);

                    // 根据阈值限制充值金额列表
                    moneyAdapter.setThreshold(threshold);
                    moneyAdapter.updateSelectableByAmount(threshold);
                    moneyAdapter.setSelectedId(0);
                    moneyAdapter.notifyDataSetChanged();
                    // 根据阈值限制最大输入
                    fillMoneyEdit.setFilters(new InputFilter[]{new
                            DecimalInputFilter(threshold, 2)
                    });
                    // 设置初始的充值金额(列表中最小，并被勾选)
                    updateFillAmount();
                }
                if (valueArray.length > 0 && valueArray[0].length >= 2) {
                    String currText = valueArray[0][1];
                }
            }
        } else {
            // A non-zero outer resultCode shows resultMsg as the toast and closes the screen.
            Logger.logMessage(String.format("%s时返回失败：[uid=%s]%s", "查询最大可充值金额", uid, resultMsg));
            message = resultMsg;
            message = String.format("%s", message);
            ToastUtil.showToast(message);
            finish();
        }
    }

    //绑定控件id
    private void bindViews() {
        cardNoText = (TextView) findViewById(R.id.textView_CardNo);
        balanceText = (TextView) findViewById(R.id.textView_Balance);
        maxFillText = (TextView) findViewById(R.id.textView_MaxFillMoney);
        fillMoneyEdit = (EditText) findViewById(R.id.editText_FillMoney);
        moneyGrid = (GridView) findViewById(R.id.gridViewMoneyChoose);
        okButton = (Button) findViewById(R.id.buttonOK);
    }

    //设置控件监听
    private void setupViews() {
        // The views must be bound before the adapter, grid and listeners below use them.
        bindViews();
        moneyAdapter = new MoneyChooseAdapter(this);
        moneyAdapter.setSelectMode(1);
        moneyGrid.setAdapter(moneyAdapter);
        moneyGrid.setOnItemClickListener(itemClickListener);
        // Runs before the TextWatcher is added below, so the first amount written into the field
        // skips the clamp and reselection logic.
        loadMoneyOptions();

        // cardAccount must already be set; onCreate reads it before calling setupViews.
        cardNoText.setText(OrderInfo.formatCardNo(cardAccount.getMerchantName()));
        balanceText.setText(cardAccount.getChannelName());

        // 点击最大可充值，将最大可充值金额填写到充值金额输入框中
        maxFillText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires the TextWatcher, which selects the grid position matching
                // the maximum.
                fillMoneyEdit.setText(maxFillText.getText().toString());
            }
        });

        // 设置输入提示
        TextStyleUtils.setEditHintStyle(fillMoneyEdit, ServiceCodes.retryLimit, null);
        // 设置输入过滤
        fillMoneyEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});
        // 监听输入变化
        fillMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Pattern patternNumber = Pattern.compile("^\\d+.$");
                patternNumber.matcher(s).matches();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the setText calls made by updateFillAmount,
                // by the maximum label and by the clamp below.
                String money = fillMoneyEdit.getText().toString().trim();
                double amount = MoneyUtil.parseYuan(money);
                // 更新可选
                if (amount > moneyAdapter.getThreshold()) {
                    amount = moneyAdapter.getThreshold();
                    fillMoneyEdit.setText(maxFillText.getText().toString());
                }
                // 更新选择
                int position = moneyAdapter.indexOfAmount(amount);
                moneyAdapter.setSelectedId(position);
                moneyAdapter.notifyDataSetChanged();
            }
        });
        // 点击确认
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断金额
                String money = fillMoneyEdit.getText().toString();
                double amount = MoneyUtil.parseYuan(money);
                if (amount <= 0) {
                    ToastUtil.showToast("充值金额无效");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("mobileAccount", mobileAccount);
                bundle.putParcelable("cardAccount", cardAccount);
                bundle.putString("fillMoney", fillMoneyEdit.getText().toString());
                Intent intent = new Intent(FillInputActivity.this, UnionpayFillActivity.class);
                intent.putExtra("params", bundle);
                // Request code 1 is the code that onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });
    }

    //取上个页面，我的容器存储的数据是否有，有则取出赋值
    private void readIntentParams() {
        // Without a "params" bundle, cardBusiInfo stays null and the toolbar uses the default
        // title.
        Bundle params = getIntent().getBundleExtra("params");
        if (params == null) {
            return;
        }
        if (params.containsKey("cardBusiInfo")) {
            cardBusiInfo = params.getParcelable("cardBusiInfo");
        }
    }


    //加载按钮Button信息
    private void loadMoneyOptions() {
        // Item i gets count i and amount moneyNumber[i], so index 0 is 50 and index 5 is 1000;
        // each item's currency is set to "0".
        moneyAdapter.clearItems();
        int[] moneyNumber = new int[]{50, 100, 200, 300, 500, 1000};
        for (int i = 0; i < moneyNumber.length; i++) {
            AmountInfo amountInfo = new AmountInfo();
            amountInfo.setCount(i);
            amountInfo.setAmount(moneyNumber[i]);
            amountInfo.setCurrency("0");
            moneyAdapter.addOrReplaceItem(amountInfo);
        }
        // Starts with a selectable limit of 0 and the first preset selected; handleQueryResponse
        // later replaces the limit with the server's maximum.
        moneyAdapter.updateSelectableByAmount(0d);
        moneyAdapter.setSelectedId(0);
        moneyAdapter.notifyDataSetChanged();
        updateFillAmount();
    }

    // 获取控件中的输入数据
    private void updateFillAmount() {//设置充值界面中的编辑text中的金额
        // A negative selection clears the field; otherwise the selected preset's amount is
        // formatted, so index 1 gives the formatYuan text for 100.
        int selectedId = moneyAdapter.getSelectedId();
        String money = "";
        if (selectedId >= 0) {
            money = MoneyUtil.formatYuan(moneyAdapter.getItemAt(selectedId).getAmount());
        }
        fillMoneyEdit.setText(money);
    }

    // 请求最大充值金额
    private void requestQuota() {
        // The same string is the request tag that handler compares against, so the two must stay
        // equal.
        String uid = String.format("%s", "QueryCardRechargeQuota");
        Map<String, String> values = RequestHelper.buildRequestParams(uid);
        values.put("BuExtend1", cardAccount.getOrderNo());
        // The signature is computed over the parameters before "md5" is added; then the whole map,
        // signature included, is encrypted and posted to the base URL.
        String sign = RequestHelper.signParams(values);
        values.put("md5", sign);
        Map<String, String> safeValues = RequestHelper.encryptMap(values);
        AsyncHttp.postWithDefaultHeaders(uid, UrlConfig.getBaseUrl(), safeValues, queryCallback);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Closes this screen when the payment screen returned RESULT_OK with no extras, with no
        // "retcode", or with retcode 0; any other code keeps this screen open so another amount
        // can be tried.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle resultdata = data.getExtras();
            if (resultdata == null || !resultdata.containsKey("retcode") || resultdata.getInt("retcode", -1) == 0) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_input);//银联充值 界面布局
        // readIntentParams runs before setupToolbar so that the title can come from cardBusiInfo;
        // requestQuota runs last because its reply updates the adapter and the field built by
        // setupViews.
        readIntentParams();
        setStatusBarColor(Color.parseColor("#ffffff"));
        setupToolbar(cardBusiInfo == null ? "银联充值" : cardBusiInfo.getCurrentName());
        //获取传过来的值
        mobileAccount = readMobileAccount();
        cardAccount = readCardAccount();
        setupViews();
        // 发送网络请求：查询最大可充值金额
        requestQuota();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAccounts(mobileAccount, cardAccount);
    }


}
