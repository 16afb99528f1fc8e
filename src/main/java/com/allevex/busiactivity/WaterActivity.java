/*
 * Runs one bill-payment screen. On open it loads the cost units for the business passed in, lets
 * the user pick a unit and enter a number, then queries what is owed and opens the matching
 * payment screen. Both server queries send signed, encrypted params through SimpleAsyncHttp and
 * share queryCallback, which hands each reply to responseHandler; the static queryState decides
 * whether the reply is parsed as a unit list or an arrears list. Most unit-list failures re-post
 * queryUnitRunnable on pollHandler after pollInterval, while arrears failures re-enable the
 * controls. cardBusiInfo is the shared state: the replies fill it, the views read it, and it is
 * passed as a Parcelable to each follow-up screen.
 */
package com.allevex.busiactivity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.sdk.core.util.NumberParser;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.AccountInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class WaterActivity extends BaseAppCompatActivity {

    /**
     * Values for queryState. Each request method sets one of them just before it posts, so the
     * reply is sent to the parser that matches the request.
     */
    private static final int STATE_LOAD_UNITS = 1;
    private static final int STATE_LOAD_OWED = 2;
    /**
     * 0 means no query has been sent yet. In that state responseHandler only shows the failure
     * toast for a non-200 reply and parses nothing. Because the field is static, every instance of
     * the activity reads the same value.
     */
    private static int queryState = 0;
    private TextView costUnitView;
    private ImageView costUnitMoreIcon;
    private EditText chargeNumberEdit;
    private ImageView chargeNumberCancelIcon;
    private Button nextButton;
    /**
     * mobileAccount and cardAccount are read in onCreate and packed into the "params" bundle of
     * every screen opened from here. requestOweList reads the order number from cardAccount.
     */
    private CardInfo mobileAccount = null;
    private OrderInfo cardAccount = null;
    private PayPasswordInfo userPayHelper = null;
    private PayKeyListener keyboardHelper = null;
    /**
     * Taken from the intent in readParams. Almost every method dereferences it, so the rest of the
     * activity needs it to be non-null.
     */
    private BusiInfo cardBusiInfo = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * queryUnitRunnable runs on that thread.
     */
    private Handler pollHandler = new Handler();
    /**
     * Delay in milliseconds before a failed unit-list query is sent again. For example, a non-200
     * reply starts the next attempt about 1000 ms later.
     */
    private int pollInterval = 1000;
    /**
     * Set in onDestroy. responseHandler checks it so that a reply arriving after destruction does
     * not touch views that are gone.
     */
    private boolean destroyed = false;
    private Handler delayHandler = new Handler();
    /**
     * Reloads the unit list for the current code of cardBusiInfo. onCreate posts it after 200 ms,
     * and each unit-list failure posts it again.
     */
    private Runnable queryUnitRunnable = new Runnable() {
        @Override
        public void run() {
            requestCostUnitList(cardBusiInfo.getCurrentCode());
        }
    };
    private Runnable queryOweRunnable = new Runnable() {
        @Override
        public void run() {
            requestOweList();
        }
    };
    /**
     * Copies the three result values into a Bundle under netCode, ServerCode and ServerMessage and
     * sends it to responseHandler. All parsing and view work therefore happens on the handler's
     * thread. These keys must stay the same as the ones read in handleMessage.
     */
    private SimpleHttpCallback queryCallback = new SimpleHttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int serverCode, String serverMessage) {
            String message = String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s",
                    netCode, serverCode, serverMessage);
            Logger.logMessage(message);
            Bundle bundle = new Bundle();
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message handlerMessage = new Message();
            handlerMessage.setData(bundle);
            responseHandler.sendMessage(handlerMessage);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Drops any reply that arrives after onDestroy.
            if (destroyed) {
                return;
            }
            Bundle messageBundle = message.getData();
            int netCode = messageBundle.getInt("netCode");
            messageBundle.getInt("ServerCode");
            String serverMessage = messageBundle.getString("ServerMessage");
            // Any non-200 reply shows the connection toast first, in either state. The
            // state-specific handling below still runs afterwards.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }
            if (queryState == STATE_LOAD_UNITS) {
                if (netCode == 200) {
                    handleCostUnitResponse(serverMessage);
                } else {
                    // Retries the unit list while requestCostUnitList has left the controls
                    // disabled, so the user cannot act until a load succeeds.
                    pollHandler.postDelayed(queryUnitRunnable, pollInterval);
                    String message1 = String.format("查询%s[%s]资源方列表时通信错误：netCode=%d",
                            cardBusiInfo.getCurrentName(),
                            cardBusiInfo.getCurrentCode(),
                            netCode);
                    Logger.logMessage(message1);
                }
            } else if (queryState == STATE_LOAD_OWED) {
                if (netCode == 200) {
                    handleOweResponse(serverMessage);
                } else {
                    // An arrears query is not retried. The controls are re-enabled so the user can
                    // press next again.
                    setControlsEnabled(true);
                    String message1 = "查询欠费列表时通信错误：netCode=" + netCode;
                    Logger.logMessage(message1);
                }
            }
        }
    };

    /**
     * Shows the name of the item at position in costUnitView and logs that item's code and name.
     * Callers pass getCurrentKind(), so position must be a valid item index.
     */
    private void isLightColor(int position) {
        costUnitView.setText(cardBusiInfo.getItem(position).getName());
        String logMessage = String.format("选择了缴费资源方：position=%d [%s]%s",
                position,
                cardBusiInfo.getItem(position).getCode(),
                cardBusiInfo.getItem(position).getName());
        Logger.logMessage(logMessage);
    }

    // 设置工具栏
    private void setupToolBar(String currentName) {
        AppToolBar toolBar = findViewById(R.id.appToolBar);
        initToolBar(toolBar);
        toolBar.setMainTitle(currentName);
        // The toolbar's left title works as a back button and simply closes this screen.
        toolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Disables input and shows a loading text. It sets queryState before posting so the reply is
     * routed to handleCostUnitResponse. The signature is computed over the plain params without
     * md5, then stored under md5, and only then is the whole map, md5 included, encrypted.
     * Changing that order would change what is signed or what is sent.
     */
    private void requestCostUnitList(String businessId) {
        setControlsEnabled(false);
        costUnitView.setText("正在获取资源方列表");
        queryState = STATE_LOAD_UNITS;
        // 组织查询参数
        Map<String, String> requestParams = RequestHelper.buildRequestParams("BusinessIDQuery");
        requestParams.put("BuExtend1", businessId);
        String sign = RequestHelper.signParams(requestParams);
        requestParams.put("md5", sign);
        Map<String, String> cipherParams = RequestHelper.encryptMap(requestParams);
        // 发送请求
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), cipherParams, queryCallback);
    }

    // 缴费资源方，充值号码相关控件，是否可编辑
    private void setControlsEnabled(boolean enabled) {
        if (cardBusiInfo.getItemCount() <= 1) {
            costUnitView.setEnabled(false);
        } else {
            costUnitView.setEnabled(enabled);
        }
        chargeNumberEdit.setEnabled(enabled);
        if (enabled == false) {
            nextButton.setEnabled(false);
            nextButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        } else {
            refreshNextButton();
        }
    }

    /**
     * Checks the reply in stages: outer resultCode and resultMsg, an optional converted form from
     * ProtocolParser, decryption of resultMsg, signature check, then the inner code. A failure at
     * any stage re-posts queryUnitRunnable and returns. Only a reply that passes every stage
     * reaches parseCostUnits.
     */
    private void handleCostUnitResponse(String serverMessage) {
        if (serverMessage == null) {
            pollHandler.postDelayed(queryUnitRunnable, pollInterval);
            return;
        }
        String resultMsg, log;
        int resultCode;
        // 解析接收到的服务器响应报文
        resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");
        // One-element array used as an output slot. When parseResult returns true, result[0] holds
        // the converted text, and resultCode and resultMsg are read again from it, replacing the
        // values read from the raw reply.
        String[] result = new String[1];
        if (ProtocolParser.parseResult(serverMessage, result)) {
            log = "转换后的响应报文=" + result[0];
            Logger.logMessage(log);
            resultCode = JsonUtils.getIntFromJsonText(result[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(result[0], "resultMsg");
        }
        if (resultCode != 0) {
            pollHandler.postDelayed(queryUnitRunnable, pollInterval);
            log = String.format("查询%s[%s]资源方列表返回失败：%s",
                    cardBusiInfo.getCurrentName(),
                    cardBusiInfo.getCurrentCode(),
                    resultMsg);
            Logger.logMessage(log);
            return;
        } else {

            // On success resultMsg holds encrypted JSON. Everything below reads the decrypted
            // text.
            resultMsg = RequestHelper.decryptValue(resultMsg);
            log = String.format("查询%s[%s]资源方列表返回的JSON：%s",
                    cardBusiInfo.getCurrentName(),
                    cardBusiInfo.getCurrentCode(),
                    resultMsg);
            Logger.logMessage(log);
        }
        // 验证签名
        Map<String, String> jsonObject1 = RequestHelper.parseJsonToMap(resultMsg);
        // The signature is checked on the decrypted fields before any field is used. A failed
        // check counts as a failure and is retried.
        boolean signOk = RequestHelper.verifySign(jsonObject1);
        if (!signOk) {
            pollHandler.postDelayed(queryUnitRunnable, pollInterval);
            return;
        }
        // 提取JSON中的信息
        int code = JsonUtils.getIntFromJsonText(resultMsg, "code");
        String description = JsonUtils.getStringFromJsonText(resultMsg, "description");
        JsonUtils.getStringFromJsonText(resultMsg, "md5");
        JsonUtils.getStringFromJsonText(resultMsg, "responseid");
        JsonUtils.getStringFromJsonText(resultMsg, "time");
        if (code != 0) {
            pollHandler.postDelayed(queryUnitRunnable, pollInterval);
            log = String.format("查询%s[%s]资源方列表返回码错误：code=%d， description=%s",
                    cardBusiInfo.getCurrentName(),
                    cardBusiInfo.getCurrentCode(),
                    code, description);
            Logger.logMessage(log);
            return;
        } else {
            parseCostUnits(resultMsg);
        }
    }

    /**
     * BusiExtend holds a two-dimensional string array, one row per unit. A row with at least 3
     * columns becomes an item: row[0] is passed as key and code, row[1] as value. A row with 5 or
     * more columns also sets the current name to row[3] and the title to row[4] and renames its
     * item to row[4]; a later such row overwrites an earlier one. For example,
     * [["A","0","x"],["B","2","y","N","T"]] gives items A and B, B renamed to T, with current name
     * N and title T.
     */
    private void parseCostUnits(String jsonString) {
        int itemCount = 0;
        String responseData = JsonUtils.getStringFromJsonText(jsonString, "BusiExtend");
        String[][] rows = JsonUtils.parseStringArray2D(responseData);
        itemCount = rows.length;
        // A reply whose array is empty is not retried. The screen shows a toast and closes.
        if (itemCount <= 0) {
            ToastUtil.showToast("没有有效资源方数据");
            String log = String.format("查询%s[%s]资源方列表解析没有有效数据：%s",
                    cardBusiInfo.getCurrentName(),
                    cardBusiInfo.getCurrentCode(),
                    responseData);
            Logger.logMessage(log);
            finish();
            return;
        } else {
            // Clears the old items first, so rows from a retried reply are not added twice.
            cardBusiInfo.clearItems();
            for (String[] row : rows) {
                if (row.length >= 3) {
                    String key = row[0], value = row[1], code = row[0];
                    NumberParser.safeParseInt(code);
                    cardBusiInfo.putItem(key, value, code);
                    if (row.length >= 5) {
                        cardBusiInfo.setCurrentName(row[3]);
                        cardBusiInfo.setCurrentTitle(row[4]);
                        cardBusiInfo.updateItemName(key, row[4]);
                    }
                }
            }
            itemCount = cardBusiInfo.getItemCount();
            // If every row had fewer than 3 columns, nothing was added and the query is retried.
            if (itemCount <= 0) {
                pollHandler.postDelayed(queryUnitRunnable, pollInterval);
                return;
            }
            // Re-enables the controls, selects the first unit, saves cardBusiInfo to preferences,
            // then redraws the unit view. With exactly one unit, that unit's name is shown and the
            // view stays locked.
            setControlsEnabled(true);
            cardBusiInfo.setCurrentIndex(0);
            appEnv.getInstance().preferences.addBusi(cardBusiInfo);
            refreshCostUnit();
        }
    }

    /**
     * Uses the same envelope, decryption and signature steps as handleCostUnitResponse. Here a
     * failure shows a toast and re-enables the controls instead of retrying.
     */
    private void handleOweResponse(String serverMessage) {
        if (serverMessage == null) {
            ToastUtil.showToast("通信异常");
            setControlsEnabled(true);
            return;
        }
        String resultMsg, log;
        int resultCode;
        // 解析接收到的服务器响应报文
        resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
        resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");
        String[] result = new String[1];
        if (ProtocolParser.parseResult(serverMessage, result)) {
            log = "转换后的响应报文=" + result[0];
            Logger.logMessage(log);
            resultCode = JsonUtils.getIntFromJsonText(result[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(result[0], "resultMsg");
        }
        if (resultCode != 0) {
            ToastUtil.showToast(resultMsg);
            setControlsEnabled(true);
            log = "查询欠费列表返回失败：" + resultMsg;
            Logger.logMessage(log);
            return;
        }
        resultMsg = RequestHelper.decryptValue(resultMsg);
        log = "查询欠费列表返回的JSON：" + resultMsg;
        Logger.logMessage(log);
        // 验证签名
        Map<String, String> jsonObject1 = RequestHelper.parseJsonToMap(resultMsg);
        boolean signOk = RequestHelper.verifySign(jsonObject1);
        if (!signOk) {
            ToastUtil.showToast("签名错误");
            setControlsEnabled(true);
            return;
        }
        // 提取JSON中的信息
        int code = JsonUtils.getIntFromJsonText(resultMsg, "code");
        String description = JsonUtils.getStringFromJsonText(resultMsg, "description");
        JsonUtils.getStringFromJsonText(resultMsg, "md5");
        JsonUtils.getStringFromJsonText(resultMsg, "responseid");
        JsonUtils.getStringFromJsonText(resultMsg, "time");
        // Re-enabled before either navigation, so the screen can be used again when the user comes
        // back.
        setControlsEnabled(true);
        // A nonzero code still moves on, to the no-charge screen. The code is stored through
        // setPostcode and the description through setNickname so that screen can show them.
        if (code != 0) {
            log = String.format("查询欠费列表失败：返回码=%d description=%s", code, description);
            Logger.logMessage(log);
            cardBusiInfo.extra.setPostcode(String.valueOf(code));
            cardBusiInfo.extra.setNickname(description);
            goNoChargeInfo();
        } else {
            String businessId = JsonUtils.getStringFromJsonText(resultMsg, "BusinessID");
            String feeItem = JsonUtils.getStringFromJsonText(resultMsg, "FeeItem");
            String userAddress = JsonUtils.getStringFromJsonText(resultMsg, "UserAddress");
            String userName = JsonUtils.getStringFromJsonText(resultMsg, "UserName");
            String garbageCost = JsonUtils.getStringFromJsonText(resultMsg, "garbageCost");
            String messageCode = JsonUtils.getStringFromJsonText(resultMsg, "MessageCode");
            // Stores the reply in cardBusiInfo.extra for the next screens. The current item code
            // goes to cardNo, BusinessID to cardName, UserName to mobile, UserAddress to address,
            // garbageCost to pin and MessageCode to email.
            cardBusiInfo.extra.setCardNo(cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind()));
            cardBusiInfo.extra.setCardName(businessId);
            cardBusiInfo.extra.setMobile(userName);
            cardBusiInfo.extra.setAddress(userAddress);
            cardBusiInfo.extra.setPin(garbageCost);
            cardBusiInfo.extra.setEmail(messageCode);
            // FeeItem is another two-dimensional string array, one row per fee. fees is cleared so
            // only this reply's rows remain.
            String[][] rows = JsonUtils.parseStringArray2D(feeItem);
            cardBusiInfo.fees.clear();
            // Each fee row is read as code then balance, so every row needs at least two columns.
            // Only the first fee gets the selected flag from getPin; the rest get "0".
            if (rows.length > 0) {
                new ArrayList<AccountInfo>();
                for (int i = 0; i < rows.length; i++) {
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setCode(rows[i][0]);
                    accountInfo.setBalance(rows[i][1]);
                    accountInfo.setSelectedFlag(i == 0 ? cardBusiInfo.extra.getPin() : "0");
                    cardBusiInfo.fees.add(accountInfo);
                }
            }
            // The fees are now filled, so the pay mode and totalFees can decide the next screen.
            this.routeByPayMode();
        }
    }

    /**
     * Must run before any method that touches the views. setupViews calls it first.
     */
    private void bindViews() {
        costUnitView = findViewById(R.id.textViewCostUnit);
        costUnitMoreIcon = findViewById(R.id.imageViewCostUnitMore);
        chargeNumberEdit = findViewById(R.id.editTextChargeNumber);
        chargeNumberCancelIcon = findViewById(R.id.imageViewChargeNumberCancel);
        nextButton = findViewById(R.id.buttonNext);
    }

    /**
     * Binds the views, sets hints and listeners, and sets the first state of the unit view and the
     * next button. It needs cardBusiInfo to be non-null.
     */
    private void setupViews() {
        bindViews();
        TextStyleUtils.setHintStyle(costUnitView, ServiceCodes.retryLimit, null);
        refreshCostUnit();
        costUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controls stay disabled while the picker is open. onActivityResult re-enables
                // them for request code 1, whatever the result.
                setControlsEnabled(false);
                Logger.logMessage("点击了资源方选择框");
                Intent intent = new Intent(WaterActivity.this, CostUnitListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("mobileAccount", mobileAccount);
                bundle.putParcelable("cardAccount", cardAccount);
                bundle.putParcelable("cardBusiInfo", cardBusiInfo);
                intent.putExtra("params", bundle);
                startActivityForResult(intent, 1);
            }
        });
        // Business code "4" asks for a different kind of number in the hint; requestOweList also
        // sends "I" as ResoIdentifier for this code.
        if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4")) {
            chargeNumberEdit.setHint("请输入智能卡号");
        }
        TextStyleUtils.setHintStyle(chargeNumberEdit, ServiceCodes.retryLimit, null);
        // Limits the number to 30 characters. Any longer input is cut off by the filter.
        chargeNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        chargeNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rechecks whether next can be pressed and whether the clear icon is
                // shown.
                refreshNextButton();
            }
        });
        chargeNumberCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargeNumberEdit.setText("");
                chargeNumberEdit.requestFocus();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A current extra of "1" goes straight to prestore without querying arrears, so the
                // number and the unit (the payment's BusinessID) are stored here.
                if (cardBusiInfo.getCurrentExtra().equalsIgnoreCase("1")) {
                    cardBusiInfo.setCurrentPayload(chargeNumberEdit.getText().toString().trim());
                    cardBusiInfo.extra.setCardName(cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind()));
                    goPrestore();
                } else {
                    requestOweList();
                }
            }
        });
        // Sets the button's starting state. The field is empty here, so the button starts
        // disabled.
        refreshNextButton();
    }

    // 刷新缴费资源方
    private void refreshCostUnit() {
        if (cardBusiInfo.getItemCount() == 1) {
            costUnitView.setEnabled(false);
            cardBusiInfo.setCurrentIndex(0);
            costUnitMoreIcon.setVisibility(View.GONE);
            this.isLightColor(cardBusiInfo.getCurrentKind());
        } else {
            costUnitView.setText("");
            costUnitMoreIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the "params" bundle. If the bundle has no cardBusiInfo, finish is called, but onCreate
     * keeps running, and cardBusiInfo stays null when the bundle itself is missing.
     */
    private void readParams() {
        Bundle bundle = getIntent().getBundleExtra("params");
        if (bundle == null) return;
        if (bundle.containsKey("cardBusiInfo")) {
            this.cardBusiInfo = bundle.getParcelable("cardBusiInfo");
        } else {
            this.finish();
        }
    }

    // 刷新下一步按钮
    private void refreshNextButton() {
        // Next is enabled only when the trimmed number is non-empty and a unit is selected
        // (getCurrentKind() >= 0). For example, input of "  " trims to "" and leaves the button
        // gray and the clear icon hidden.
        String chargeNumberText = chargeNumberEdit.getText().toString().trim();
        if ((chargeNumberText.length() <= 0) || (cardBusiInfo.getCurrentKind() < 0)) {
            chargeNumberCancelIcon.setVisibility(View.GONE);
            nextButton.setEnabled(false);
            nextButton.setBackground(this.getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        } else {
            chargeNumberCancelIcon.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
            nextButton.setBackground(this.getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        }
    }

    /**
     * Resets extra and fees first, so routing cannot use values from an earlier query. The payload
     * is stored untrimmed here; goOweInfo and goPrestoreUnicom later store the trimmed text.
     */
    private void requestOweList() {
        setControlsEnabled(false);
        cardBusiInfo.extra.reset();
        cardBusiInfo.fees.clear();
        String strDesc = chargeNumberEdit.getText().toString();
        cardBusiInfo.setCurrentPayload(strDesc);
        queryState = STATE_LOAD_OWED;
        // The service name carries the current item code. For example, item code "12" gives
        // "querysel-12".
        String businessCode = String.format("%s%s", "querysel-", cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind()));
        Map<String, String> requestParams = RequestHelper.buildRequestParams(businessCode);
        requestParams.put("ResoCode", cardBusiInfo.getCurrentDesc());
        requestParams.put("Extend2", cardAccount.getOrderNo());
        requestParams.put("Extend1", "");
        requestParams.put("ResoIdentifier", (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4")) ? "I" : cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind()));
        String sign = RequestHelper.signParams(requestParams);
        requestParams.put("md5", sign);
        Map<String, String> cipherParams = RequestHelper.encryptMap(requestParams);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), cipherParams, queryCallback);
    }

    /**
     * Looks up the pay mode as the item value for the current item code. Mode "0" opens NotOwe
     * when there are no fees or the total is 0 or less, otherwise OweInfo. Modes "1" and "3" open
     * prestore. Mode "2" opens prestore when nothing is owed, otherwise OweInfo. Mode "4" chooses
     * by business code: "7" or "8" go to goPrestoreUnicom, anything else to prestore. Any other
     * mode opens OweInfo. For example, mode "2" with one fee of 35.5 opens OweInfo.
     */
    private void routeByPayMode() {
        String itemCode = cardBusiInfo.getItemCode(cardBusiInfo.getCurrentKind());
        String costUnitPayFeeMode = cardBusiInfo.getItemValue(itemCode);
        Logger.logMessage(String.format("缴费方式：getPayFeeMode=%s costUnitPayFeeMode=%s", cardBusiInfo.getCurrentExtra(), costUnitPayFeeMode));
        if (costUnitPayFeeMode.equalsIgnoreCase("0")) { //可欠费
            if (cardBusiInfo.fees.size() <= 0 || cardBusiInfo.totalFees() <= 0) {
                goNotOwe();
            } else {
                goOweInfo();
            }
        } else if (costUnitPayFeeMode.equalsIgnoreCase("1")) { //可预存
            goPrestore();
        } else if (costUnitPayFeeMode.equalsIgnoreCase("2")) { //可欠费可预存(先缴欠费)
            Logger.logMessage(String.format("2-可欠费可预存(先缴欠费) size=%d getOweInfoListTotalMoney=%f", cardBusiInfo.fees.size(), cardBusiInfo.totalFees()));
            if (cardBusiInfo.fees.size() <= 0 || cardBusiInfo.totalFees() <= 0) {
                goPrestore();
            } else {
                goOweInfo();
            }
        } else if (costUnitPayFeeMode.equalsIgnoreCase("3")) { //可欠费可预存(先缴预存)
            goPrestore();
        } else if (costUnitPayFeeMode.equalsIgnoreCase("4")) { //需要预存
            if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4")) {
                if (cardBusiInfo.fees.size() > 0) {
                    cardBusiInfo.totalFees();
                }
                goPrestore();
            } else if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("7")) {
                if (cardBusiInfo.fees.size() > 0) {
                    cardBusiInfo.totalFees();
                }
                goPrestoreUnicom();
            } else if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("8")) {
                if (cardBusiInfo.fees.size() > 0) {
                    cardBusiInfo.totalFees();
                }
                goPrestoreUnicom();
            } else {
                goPrestore();
            }
        } else {
            goOweInfo();
        }
    }

    /**
     * Each launcher puts the same three Parcelables under "params" and uses its own request code
     * from 1 to 6. onActivityResult relies on these codes to tell the screens apart.
     */
    private void goNoChargeInfo() {
        Intent intent = new Intent(WaterActivity.this, NoChargeInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 2);
    }

    private void goNotOwe() {
        Intent intent = new Intent(WaterActivity.this, NotOweActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 3);
    }

    private void goPrestore() {
        Intent intent = new Intent(WaterActivity.this, PrestoreCostActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 5);
    }

    /**
     * Stores the trimmed number as the payload before the parcel is built, so the next screen gets
     * it without surrounding spaces.
     */
    private void goOweInfo() {
        String strDesc = chargeNumberEdit.getText().toString().trim();
        cardBusiInfo.setCurrentPayload(strDesc);
        Intent intent = new Intent(WaterActivity.this, OweInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 4);
    }

    private void goPrestoreUnicom() {
        String strDesc = chargeNumberEdit.getText().toString().trim();
        cardBusiInfo.setCurrentPayload(strDesc);
        Intent intent = new Intent(WaterActivity.this, PrestoreCostUnicomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", bundle);
        startActivityForResult(intent, 6);
    }

    /**
     * Code 1 is the unit picker. On OK, only the selected index is copied from the returned
     * BusiInfo into this activity's own cardBusiInfo, so the items loaded here are kept. Codes 2
     * and 3 pass their result back and close whatever the result code. Codes 4 to 6 do so only on
     * RESULT_OK; otherwise this screen stays open so the user can try again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            setControlsEnabled(true);
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getBundleExtra("result");
                // Calls containsKey on the "result" bundle without checking it for null, so an OK
                // result needs that bundle.
                if (bundle.containsKey("cardBusiInfo")) {
                    BusiInfo selectedInfo = (BusiInfo) bundle.getParcelable("cardBusiInfo");
                    cardBusiInfo.setCurrentIndex(selectedInfo.getCurrentKind());
                    isLightColor(cardBusiInfo.getCurrentKind());
                }
                refreshNextButton();
            }
        } else if (requestCode == 2 || requestCode == 3) {
            setResult(RESULT_OK, data);
            this.finish();
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water);
        // readParams must come before the title and setupViews, which read cardBusiInfo. When it
        // is null, a fixed title is used instead.
        readParams();
        setStatusBarColor(Color.parseColor("#ffffff"));
        String mainTitle = cardBusiInfo == null ? "公众通" : cardBusiInfo.getCurrentName();
        setupToolBar(mainTitle);
        mobileAccount = readMobileAccount();
        cardAccount = readCardAccount();
        setupViews();
        // The first unit-list load starts 200 ms after creation. Later retries wait pollInterval.
        pollHandler.postDelayed(queryUnitRunnable, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the flag and removes pending retries and queued replies, so no query or view update
        // starts after destruction. A reply still in flight is dropped by the destroyed check.
        destroyed = true;
        pollHandler.removeCallbacks(queryUnitRunnable);
        delayHandler.removeCallbacks(queryOweRunnable);
        responseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes both accounts to setAccounts each time the screen comes back to the front.
        this.setAccounts(mobileAccount, cardAccount);
    }



}
