/*
 * Collects a six-digit payment password through a secure keyboard, then runs a two-step server
 * exchange: it fetches a transaction token and then posts the payment with that token. Both
 * requests share one HTTP callback. The callback repackages each reply into a Message for the
 * Handler, which reads the `state` field (2 while the token is being fetched, 3 after the payment
 * is submitted) to pick the token or payment response handler. Each response is unwrapped,
 * decrypted and signature-checked. A failure re-enables input; a success moves to the next step.
 * Payment outcomes open a success or fail page, and onActivityResult passes the outcome back to
 * the caller and closes.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.config.PayKeyListener;
import com.allevex.keyboard.usafe.SafeInputView;
import com.allevex.keyboard.usafe.SafeKeyboardView;
import com.allevex.keyboard.userpay.PayPasswordInfo;
import com.allevex.model.BusiInfo;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.Map;

/**
 * 业务缴费的支付密码验证页面
 */
public class PaymentNormalActivity extends BaseAppCompatActivity {

    private SafeInputView passwordInput;            // 密码框
    private ImageView cancelImage;                  // 清空按钮
    private TextView authCodePrompt;                // 安全提示语
    private TextView statePrompt;                   // 状态提示
    private Button okButton;                        // 下一步按钮

    private SafeKeyboardView keyboardView;           // 加密的键盘

    /**
     * onCreate fills mobileAccount and cardAccount from readMobileAccount and readCardAccount.
     * They are read by submitPayment and handed on to both result pages and the returned fail
     * result.
     */
    private CardInfo mobileAccount = null;                   // 移动电话账号
    private OrderInfo cardAccount = null;                   // 一卡通或订单账号
    private PayPasswordInfo userPayHelper = null;       // 用户支付密码信息
    private PayKeyListener keyboardHelper = null;           // 安全键盘控件

    /**
     * Set only from the "params" bundle in readIntentParams. submitPayment dereferences its extra,
     * so a payment needs it non-null. handlePaymentResponse writes server values back into extra
     * before it is passed to the result pages.
     */
    private BusiInfo cardBusiInfo = null;               // 业务服务器接口需要的信息

    /**
     * requestToken sets this to 2 and submitPayment sets it to 3, each before posting. The Handler
     * reads it to route the reply, so it must be set before the post, not after.
     */
    private int state = 0;                          // 活动当前的状态，0为进入活动，
    // 2为正在获取业务交易Token，3为已提交业务缴费
    private SafeKeyboardView.ResultListener keyboardListener = new SafeKeyboardView.ResultListener() {

        @Override
        @SuppressLint("DefaultLocale")
        public void onResult(int code, String message) {

            // Codes 0 and 1 are ignored; any other code is only logged, so keyboard callbacks
            // never change the page's state.
            switch (code) {
                case 0:
                case 1:
                    break;
                default:
                    Logger.logMessage(String.format("密码键盘回调：code=%d message=%s", code, message));
                    break;
            }
        }
    };

    /**
     * 业务服务器响应事件
     **/
    private SimpleHttpCallback netCallback = new SimpleHttpCallback() {

        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int serverCode, String serverMessage) {

            // No UI work happens here. The results go to the Handler, which was created on the
            // activity's thread and runs handleMessage on that thread's Looper.
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode,
                    serverCode, serverMessage));

            // These key names must match the ones handleMessage reads back: "netCode",
            // "ServerCode" and "ServerMessage".
            Bundle data = new Bundle();
            data.putInt("netCode", netCode);
            data.putInt("ServerCode", serverCode);
            data.putString("ServerMessage", serverMessage);

            Message message = new Message();
            message.setData(data);

            handler.sendMessage(message);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            int netCode = data.getInt("netCode");
            int ServerCode = data.getInt("ServerCode");
            String ServerMessage = data.getString("ServerMessage");

            // A non-200 netCode shows the connection toast whatever the state; the state branch
            // below then re-enables input. In state 0 neither branch runs.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }

            // For example, a 200 reply while state is 2 goes to handleTokenResponse. On success
            // that calls submitPayment, which switches state to 3 for the next reply.
            if (state == 2) {
                if (netCode == 200) {
                    handleTokenResponse(ServerMessage);
                } else {
                    setButtonsEnabled(true);
                    Logger.logMessage(String.format("取业务交易Token时通信错误：netCode=%d", netCode));
                }
            } else if (state == 3) {
                // Runs for every payment reply, success or failure, before it is parsed. It clears
                // the password field and rebinds the keyboard, so any retry needs all six digits
                // typed again.
                setupKeyboard();
                if (netCode == 200) {
                    handlePaymentResponse(ServerMessage);
                } else {
                    setButtonsEnabled(true);
                    Logger.logMessage(String.format("缴费时通信错误：netCode=%d", netCode));
                }
            }
        }
    };

    /**
     * 设置标题栏
     */
    private void setupToolbar(String title) {

        AppToolBar appToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(appToolBar);
        appToolBar.setMainTitle(title);

        // The back arrow finishes without setting a result.
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 显示状态提示
     *
     * @param text
     */
    private void showStatePrompt(String text) {

        // Null or empty text hides the prompt instead of showing a blank line.
        if (text != null && text.length() > 0) {
            statePrompt.setVisibility(View.VISIBLE);
            statePrompt.setText(text);
        } else {
            statePrompt.setVisibility(View.GONE);
        }
    }

    /**
     * 设置按钮的状态
     *
     * @param b
     */
    private void setButtonsEnabled(boolean b) {

        // Passing true does not force the OK button on. updateButtonState decides that from the
        // password length, so OK stays off until six characters are present.
        passwordInput.setEnabled(b);
        cancelImage.setEnabled(b);

        if (b == true) {
            updateButtonState();
        } else {
            okButton.setEnabled(false);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    /**
     * 提交业务进行缴费
     *
     * @param token
     */
    private void submitPayment(String token) {

        // Input is disabled for as long as the request is pending, which blocks a second
        // submission. It comes back only through a failure path or after the keyboard reset.
        setButtonsEnabled(false);

        state = 3;

        String pwdExtra = passwordInput.getPasswordText();
        // The comma-separated value feeds two fields. For "A,B", BusiExtend is "A" and ExtInfo1 is
        // "B" for codes "3" and "4". For "A" with those codes, ExtInfo1 is "" and a message is
        // logged.
        String[] userInfo = cardBusiInfo.extra.getEmail().split(",");

        // The extra's cardName is used as the request operation name, where the token request uses
        // "GetToken".
        Map<String, String> dt2 = RequestHelper.buildRequestParams(cardBusiInfo.extra.getCardName());
        dt2.put("token", token);
        dt2.put("strAppOpenID", mobileAccount.getCardName());
        dt2.put("User", cardAccount.getOrderNo());
        dt2.put("Password", pwdExtra);
        dt2.put("PayMoney", cardBusiInfo.extra.getBalance());
        dt2.put("BusiCode1", cardBusiInfo.extra.getBankName());
        dt2.put("BusiCode2", cardBusiInfo.extra.getCvv());
        dt2.put("ThirdExtend", cardAccount.getRemoteRef());
        dt2.put("BusiExtend", userInfo[0]);

        // ExtInfo1 is added only when the current code is "3" or "4"; requests with other codes
        // omit it.
        if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("3")) {
            if (userInfo.length < 2) {
                dt2.put("ExtInfo1", "");
                Logger.logMessage("查询欠费列表时messageCode成员个数不足");
            } else {
                dt2.put("ExtInfo1", userInfo[1]);
            }
        } else if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4")) {
            if (userInfo.length < 2) {
                dt2.put("ExtInfo1", "");
                Logger.logMessage("查询欠费列表时messageCode成员个数不足");
            } else {
                dt2.put("ExtInfo1", userInfo[1]);
            }
        }

        // Code "3" sends the extra's card number as ExtInfo2, code "4" sends the literal "I", and
        // other codes omit ExtInfo2.
        if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("3")) {
            dt2.put("ExtInfo2", cardBusiInfo.extra.getCardNo());
        } else if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4")) {
            dt2.put("ExtInfo2", "I");
        }

        dt2.put("ExtInfo3", cardBusiInfo.extra.getCity());
        dt2.put("VerCodeUserType", "1");
        dt2.put("userPhone", mobileAccount.getCardName());
        dt2.put("verificationCode", "");
        dt2.put("dev_id", keyboardView.getDevID());
        dt2.put("decryptFieldName", "Password");
        // The md5 signature covers every field put before this line, so a field added after it
        // would be left out of the signature. The signed map is then encrypted as a whole before
        // posting.
        dt2.put("md5", RequestHelper.signParams(dt2));

        Map<String, String> dt3 = RequestHelper.encryptMap(dt2);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), dt3, netCallback);
    }

    /**
     * Handles the GetToken reply. Every failure path shows a toast and re-enables input so the
     * user can retry; only a zero code continues to payment.
     */
    private void handleTokenResponse(String ServerMessage) {

        if (ServerMessage == null) {
            ToastUtil.showToast("通信异常");
            setButtonsEnabled(true);
            return;
        }

        // The result fields are read from the raw message first. If ProtocolParser.parseResult
        // unwraps it into reportData[0], values from the unwrapped text replace them.
        int resultCode = JsonUtils.getIntFromJsonText(ServerMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(ServerMessage, "resultMsg");

        String[] reportData = new String[1];
        if (ProtocolParser.parseResult(ServerMessage, reportData)) {
            String jsonText = reportData[0];
            Logger.logMessage("转换后的响应报文=" + jsonText);
            resultCode = JsonUtils.getIntFromJsonText(jsonText, "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(jsonText, "resultMsg");
        }

        // A nonzero resultCode ends here, with resultMsg shown to the user.
        if (resultCode != 0) {
            ToastUtil.showToast(resultMsg);
            setButtonsEnabled(true);
            Logger.logMessage(String.format("取业务交易Token返回失败：%s", resultMsg));
            return;
        }

        // On success, resultMsg carries an encrypted payload. It is decrypted to JSON, turned into
        // a map, and its signature is checked before code or token is read.
        String jsonText = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage(String.format("取业务交易Token返回的JSON：%s", jsonText));
        Map<String, String> dt = RequestHelper.parseJsonToMap(jsonText);
        if (!RequestHelper.verifySign(dt)) {
            ToastUtil.showToast("签名错误");
            setButtonsEnabled(true);
            return;
        }

        int code = JsonUtils.getIntFromJsonText(jsonText, "code");
        String description = JsonUtils.getStringFromJsonText(jsonText, "description");
        String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
        String responseid = JsonUtils.getStringFromJsonText(jsonText, "responseid");
        String time = JsonUtils.getStringFromJsonText(jsonText, "time");

        // With code 0 the returned token goes straight to submitPayment, which keeps input
        // disabled. Otherwise the description is shown and input reopens.
        if (code != 0) {
            ToastUtil.showToast(description);
            setButtonsEnabled(true);
            Logger.logMessage(String.format("取业务交易Token返回码错误：code=%d， description=%s", code, description));
        } else {
            String businessToken = JsonUtils.getStringFromJsonText(jsonText, "token");
            submitPayment(businessToken); // 缴费
        }
    }

    /**
     * 获取页面控件
     */

    private void bindViews() {

        passwordInput = (SafeInputView) findViewById(R.id.safeInputViewPaymentPwd);
        cancelImage = (ImageView) findViewById(R.id.imageViewPaymentPwdCancel);
        authCodePrompt = (TextView) findViewById(R.id.textViewAuthCodePrompt);
        statePrompt = (TextView) findViewById(R.id.textViewStatePrompt);
        okButton = (Button) findViewById(R.id.buttonOK);

        keyboardView = (SafeKeyboardView) findViewById(R.id.safeKeyboardView);
    }

    /**
     * Uses the same null check, envelope unwrapping, decryption and signature check as
     * handleTokenResponse, then routes to a result page instead of requesting again.
     */
    private void handlePaymentResponse(String string) {

        if (string == null) {
            ToastUtil.showToast("通信异常");
            setButtonsEnabled(true);
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(string, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(string, "resultMsg");

        String[] reportData = new String[1];
        if (ProtocolParser.parseResult(string, reportData)) {
            String jsonText = reportData[0];
            Logger.logMessage("转换后的响应报文=" + jsonText);
            resultCode = JsonUtils.getIntFromJsonText(jsonText, "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(jsonText, "resultMsg");
        }

        if (resultCode != 0) {
            ToastUtil.showToast(resultMsg);
            setButtonsEnabled(true);
            Logger.logMessage(String.format("缴费返回失败：%s", resultMsg));
            return;
        }

        String jsonText = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage(String.format("缴费返回的JSON：%s", jsonText));
        Map<String, String> dt = RequestHelper.parseJsonToMap(jsonText);
        if (!RequestHelper.verifySign(dt)) {
            ToastUtil.showToast("签名错误");
            setButtonsEnabled(true);
            return;
        }

        int code = JsonUtils.getIntFromJsonText(jsonText, "code");
        String description = JsonUtils.getStringFromJsonText(jsonText, "description");
        String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
        String responseid = JsonUtils.getStringFromJsonText(jsonText, "responseid");
        String time = JsonUtils.getStringFromJsonText(jsonText, "time");
        // The server time is stored in extra's expiry before the code check, so both the success
        // and fail pages receive it.
        cardBusiInfo.extra.setExpiry(time);

        // On failure, the description is stored in extra's nickname for the fail page, which opens
        // with request code 1.
        if (code != 0) {
            setButtonsEnabled(true);
            Logger.logMessage(String.format("缴费返回码错误：code=%d， description=%s", code, description));
            cardBusiInfo.extra.setNickname(description);
            goToFailPage(); // 缴费失败
        } else {
            // On success, the server's UserName, UserAddress, PayMoney and BusiCode1 overwrite
            // extra's mobile, address, balance and bankName. The success page then opens with
            // request code 2.
            String UserName = JsonUtils.getStringFromJsonText(jsonText, "UserName");
            String UserAddress = JsonUtils.getStringFromJsonText(jsonText, "UserAddress");
            String PayMoney = JsonUtils.getStringFromJsonText(jsonText, "PayMoney");
            String BusiCode1 = JsonUtils.getStringFromJsonText(jsonText, "BusiCode1");
            cardBusiInfo.extra.setMobile(UserName);
            cardBusiInfo.extra.setAddress(UserAddress);
            cardBusiInfo.extra.setBalance(PayMoney);
            cardBusiInfo.extra.setBankName(BusiCode1);
            goToSuccessPage(); // 缴费完成
        }
    }

    /**
     * 设置控件监听
     */

    private void setupListeners() {

        // Views must be bound before anything uses them. updateButtonState then starts OK disabled
        // and the cancel icon hidden for the empty field, and the keyboard is set up after that.
        bindViews();
        updateButtonState();

        setupKeyboard();

        // 设置安全输入框的提示样式
        TextStyleUtils.setEditHintStyle(passwordInput, ServiceCodes.retryLimit, null);

        // 设置输入密码的长度为6位
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        // The six-character cap matches the threshold of six or more in updateButtonState, so OK
        // is enabled exactly when six characters are entered.
        passwordInput.setFilters(filters);

        // 监听密码输入情况
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-checks the OK button and the cancel icon and clears the state
                // prompt.
                updateButtonState();
            }
        });

        // 监听清空密码按钮
        cancelImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordInput.clearText();
                // Focus goes back to the input so the user can type again right after clearing.
                passwordInput.requestFocus();
            }
        });

        // 监听进入下一步的按钮
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the token request starts the two-step exchange.
                if (keyboardView != null) {
                    keyboardView.hide();
                }
                // 取交易Token
                requestToken();
            }
        });
    }

    /**
     * 加密软键盘相关信息的设置
     */
    private void setupKeyboard() {

        // Clears the field and binds input and keyboard, both capped at six, then hides the
        // keyboard. It runs at setup and again after every payment reply.
        passwordInput.clearText();

        passwordInput.setKeyboardView(keyboardView);
        passwordInput.setMaxPwdLength(6);

        keyboardView.start(keyboardListener); // 启动加密键盘
        keyboardView.bindInput(passwordInput, 6); // 加密键盘与密码框进行绑定
        keyboardView.hide();

    }

    /**
     * 读取上一个页面传过来的业务参数
     */

    private void readIntentParams() {

        // With no "params" bundle this returns and leaves cardBusiInfo null. If the bundle lacks
        // the key, finish() is called but onCreate still runs to the end.
        Intent intent = getIntent(); // 获取已有的intent对象
        Bundle bundle = intent.getBundleExtra("params");// 获取Bundle对象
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
     * 修改按钮图片及清空按钮的显示
     */

    private void updateButtonState() {

        // Every call clears the state prompt.
        showStatePrompt("");

        // The OK threshold uses the untrimmed length, while the cancel icon below uses the trimmed
        // text.
        String pwd = passwordInput.getText().toString();
        if (pwd.length() >= 6) {
            okButton.setEnabled(true);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            okButton.setEnabled(false);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }

        String paras = passwordInput.getText().toString();
        if (paras.trim().length() > 0) {
            cancelImage.setVisibility(View.VISIBLE);
        } else {
            cancelImage.setVisibility(View.GONE);
        }
    }

    /**
     * 请求取交易token
     */

    private void requestToken() {

        // Input is disabled and state is set to 2 before posting, so the reply reaches
        // handleTokenResponse. The "GetToken" parameters are signed, encrypted and posted to the
        // base URL, and the reply comes back through netCallback.
        setButtonsEnabled(false);
        state = 2;

        Map<String, String> dt2 = RequestHelper.buildRequestParams("GetToken");
        dt2.put("md5", RequestHelper.signParams(dt2));

        Map<String, String> dt3 = RequestHelper.encryptMap(dt2);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), dt3, netCallback);
    }

    /**
     * 缴费失败跳转
     */
    private void goToFailPage() {

        // The fail page gets the accounts and business info under "params". Request code 1 is what
        // onActivityResult matches to return the failure.
        Intent intent = new Intent(PaymentNormalActivity.this, PayCostFailActivity.class);
        Bundle param = new Bundle();
        param.putParcelable("mobileAccount", mobileAccount); // 需要的账户信息
        param.putParcelable("cardAccount", cardAccount); // 需要的订单信息
        param.putParcelable("cardBusiInfo", cardBusiInfo); // 业务信息
        intent.putExtra("params", param);
        startActivityForResult(intent, 1);
    }

    /**
     * 缴费成功跳转
     */
    private void goToSuccessPage() {

        Intent intent = new Intent(PaymentNormalActivity.this, PayCostSuccessActivity.class);
        Bundle param = new Bundle();
        param.putParcelable("mobileAccount", mobileAccount); // 需要的账户信息
        param.putParcelable("cardAccount", cardAccount); // 需要的订单信息
        param.putParcelable("cardBusiInfo", cardBusiInfo); // 业务信息
        intent.putExtra("params", param);
        startActivityForResult(intent, 2);
    }

    /**
     * 缴费失败返回数据
     */
    private void returnFailResult() {

        // The caller gets RESULT_OK with action "returnPayCostFail" and the three objects under
        // "result", so it must read the action to tell failure apart.
        Bundle result = new Bundle();
        result.putString("action", "returnPayCostFail"); // 设置失败的操作
        result.putParcelable("mobileAccount", mobileAccount); // 需要的账户信息
        result.putParcelable("cardAccount", cardAccount); // 需要的订单信息
        result.putParcelable("cardBusiInfo", cardBusiInfo); // 返回业务信息

        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 (fail page) always returns the failure result, whatever the fail page's result
        // code. Request 2 forwards the success page's data only on RESULT_OK but finishes either
        // way.
        if (requestCode == 1) {
            returnFailResult();
        } else if (requestCode == 2) {

            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_normal);

        // Intent parameters are read before the view setup. The accounts are loaded before
        // setupListeners, which installs the handlers that later use them.
        readIntentParams();
        setStatusBarColor(Color.parseColor("#ffffff"));
        setupToolbar("支付验证");

        mobileAccount = readMobileAccount();
        cardAccount = readCardAccount();

        setupListeners();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Clears the entered password when the activity is destroyed.
        passwordInput.clearText();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Passes the current accounts to the base class on every resume, including a return from a
        // result page.
        setAccounts(mobileAccount, cardAccount);
    }
}
