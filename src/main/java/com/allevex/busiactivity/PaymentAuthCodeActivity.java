/*
 * Runs a payment-confirmation screen that collects a six-character payment password through a
 * secure keyboard and a six-character SMS code, then pays in two requests: it fetches a
 * transaction token and then submits the payment with that token. Every request goes through
 * netCallback, which hands the raw result to responseHandler on the UI thread, and the handler
 * chooses the parser from the shared requestType field (1 SMS code, 2 token, 3 payment). A
 * Runnable on uiHandler drives the resend countdown, and flagStopCountdown lets response handlers
 * end it early. onCreate must read the intent and accounts before initListeners, because
 * initListeners binds the views and reads both accounts.
 */
package com.allevex.busiactivity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.R;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.ThreeButtonDialog;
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
 * 支付验证页面
 */
public class PaymentAuthCodeActivity extends BaseAppCompatActivity {

    /**
     * 移动账户
     */
    private CardInfo mobileAccount = null;
    /**
     * 卡账户
     */
    private OrderInfo cardAccount = null;
    private PayPasswordInfo payHelper = null;
    private PayKeyListener keyboardHelper = null;

    /**
     * 缴费信息
     */
    private BusiInfo cardBusiInfo = null;

    /**
     * Built while the activity is constructed, so countdownRunnable's ticks run on that thread's
     * looper and may change requestAuthCodeButton directly.
     */
    private Handler uiHandler = new Handler();
    /**
     * 停止倒计时
     */
    private boolean flagStopCountdown = false;

    /**
     * 页面控件
     */
    private SafeInputView passwordInput;
    private ImageView passwordCancelView;
    private TextView authCodePromptView;
    private EditText authCodeInput;
    private ImageView authCodeCancelView;
    private TextView requestAuthCodeButton;
    private TextView statePromptView;
    private Button confirmButton;
    private SafeKeyboardView keyboardView;

    /**
     * 网络请求状态类型
     * 0、无请求
     * 1、发送验证码，等待服务器应答
     * 2、获取业务交易Token，等待服务器应答
     * 3、业务交易，等待服务器应答
     */
    private int requestType = 0;

    /**
     * 初始化控件
     */
    private void initViews() {
        passwordInput = (SafeInputView) findViewById(R.id.safeInputViewPaymentPwd);
        passwordCancelView = (ImageView) findViewById(R.id.imageViewPaymentPwdCancel);
        authCodePromptView = (TextView) findViewById(R.id.textViewAuthCodePrompt);
        authCodeInput = (EditText) findViewById(R.id.editTextSMAuthCode);
        authCodeCancelView = (ImageView) findViewById(R.id.imageViewAuthCodeCancel);
        requestAuthCodeButton = (TextView) findViewById(R.id.textViewRequestAuthCode);
        statePromptView = (TextView) findViewById(R.id.textViewStatePrompt);
        confirmButton = (Button) findViewById(R.id.buttonOK);
        keyboardView = (SafeKeyboardView) findViewById(R.id.safeKeyboardView);
    }

    /**
     * 安全键盘回调函数
     */
    private SafeKeyboardView.ResultListener keyboardCallback = new SafeKeyboardView.ResultListener() {
        // Codes 0 and 1 from the secure keyboard are ignored, and every other code is only logged;
        // the callback never changes the screen.
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int code, String message) {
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
     * 请求验证码倒计时
     */
    private Runnable countdownRunnable = new Runnable() {

        // Lives inside the Runnable, so it persists between ticks and between requests; it is
        // reset to 59 only when a countdown ends. Trace: tick 1 shows "59秒" and leaves 58, and
        // tick k shows 60-k; tick 59 shows "1秒", drops to 0 and restores the button at once, so
        // the visible count runs from 59 down to 2.
        int countdown = 59;

        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            requestAuthCodeButton.setText(String.format("%d秒", countdown--));
            if (flagStopCountdown) {
                int remaining = countdown;
            }
            // flagStopCountdown is set by the failure paths of the SMS request, so the next tick
            // ends the countdown early, not after the full 59 ticks.
            if (countdown <= 0 || flagStopCountdown) {
                countdown = 59;
                //没有进行中的请求时才恢复可用
                if (requestType == 0){
                    // During a token or payment request setInputEnabled has disabled this button,
                    // so it is not re-enabled until requestType is back to 0.
                    requestAuthCodeButton.setEnabled(true);
                }
                requestAuthCodeButton.setText("获取验证码");
                requestAuthCodeButton.setTextColor(Color.parseColor("#0291D5"));
            } else {
                // Disabling on every tick keeps the button locked even if setInputEnabled(true)
                // re-enabled it while the countdown was still running.
                requestAuthCodeButton.setEnabled(false);
                requestAuthCodeButton.setTextColor(Color.parseColor("#666666"));
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 网络请求回调
     */
    private SimpleHttpCallback netCallback = new SimpleHttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, serverCode, serverMessage));
            // Copies the results into a Message so that handling moves to responseHandler's
            // thread. The keys "netCode", "ServerCode" and "ServerMessage" must match the ones
            // read in handleMessage.
            Bundle bundle = new Bundle();
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message message = new Message();
            message.setData(bundle);
            responseHandler.sendMessage(message);
        }
    };

    /**
     * 网络响应处理
     */
    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message message) {
            // requestType still holds the request that is in flight, because each sender sets it
            // just before posting. That is how one shared callback knows which parser should read
            // the reply.
            Bundle bundle = message.getData();
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");
            // The toast appears for any non-200 network code, even with no request pending, before
            // the type-specific recovery below.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }
            switch (requestType) {
                case 0:
                    break;
                //发送验证码
                case 1:
                    if (netCode == 200) {
                        handleSmsCodeResponse(serverMessage);
                    } else {
                        requestType = 0;
                        flagStopCountdown = true;
                        requestAuthCodeButton.setEnabled(true);
                        Logger.logMessage("取短信验证码时通信错误：netCode=" + netCode);
                    }
                    // After any SMS-code reply, success or failure, the code field is enabled and
                    // focused so the user can type or retry.
                    authCodeInput.setEnabled(true);
                    authCodeInput.requestFocus();
                    break;
                //发送token请求
                case 2:
                    if (netCode == 200) {
                        handlePayTokenResponse(serverMessage);
                    } else {
                        requestType = 0;
                        setInputEnabled(true);
                        Logger.logMessage(String.format("取业务交易Token时通信错误：netCode=%d", netCode));
                    }
                    break;
                //支付请求
                case 3:
                    // Rebinding the keyboard clears the password before the reply is parsed, so
                    // after every payment attempt the password must be typed again.
                    setupSafeKeyboard();
                    if (netCode == 200) {
                        handlePaymentResponse(serverMessage);
                    } else {
                        requestType = 0;
                        setInputEnabled(true);
                        Logger.logMessage(String.format("缴费时通信错误：netCode=%d", netCode));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 初始化标题栏
     * @param title 标题
     */
    private void setupToolBar(String title) {
        // The left title closes the screen without setting a result.
        AppToolBar AppToolBar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(AppToolBar);
        //app标题栏
        AppToolBar.setMainTitle(title);
        AppToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示风险提示
     */
    private void showWarningDialog(String description) {
        // Every way out of this dialog (cancel, contact customer service, or dismissing it)
        // finishes the activity, so once the dialog is shown the payment cannot go on.
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(PaymentAuthCodeActivity.this, true);
        builder.setTitle("温馨提示");
        builder.setMessage(description);
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setNeutralButton("联系客服",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RequestHelper.dialPhone(PaymentAuthCodeActivity.this,
                            getResources().getString(R.string.servicetel_number));
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * 设置输入控件是否可用
     * @param enabled 是否可用
     */
    private void setInputEnabled(boolean enabled){
        // The same switch is used for both directions: it locks the inputs while a token or
        // payment request runs, and each failure path calls it again to unlock them.
        passwordInput.setEnabled(enabled);
        passwordCancelView.setEnabled(enabled);
        authCodeInput.setEnabled(enabled);
        authCodeCancelView.setEnabled(enabled);
        requestAuthCodeButton.setEnabled(enabled);
        // Re-enabling recomputes the confirm button from the current input lengths, so it becomes
        // active only if both fields are still complete.
        if (enabled){
            refreshButtonState();
        }else{
            confirmButton.setEnabled(false);
            confirmButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    /**
     * 设置提示
     * @param value 提示内容，为空时隐藏
     */
    private void showStatePrompt(String value){
        // Null and empty both hide the view, which is how refreshButtonState clears an earlier
        // message.
        if (value != null && value.length()>0){
            statePromptView.setVisibility(View.VISIBLE);
            statePromptView.setText(value);
        }else{
            statePromptView.setVisibility(View.GONE);
        }

    }

    /**
     * 支付
     * @param payToken 业务交易的Token
     */
    private void submitPayment(String payToken) {
        // Called only from handlePayTokenResponse after a token arrives. requestType moves to 3 so
        // the reply reaches handlePaymentResponse.
        setInputEnabled(false);
        requestType = 3;
        //密码
        String passwordString = passwordInput.getPasswordText();
        //缴费项
        String[] listRemote = cardBusiInfo.extra.getEmail().split(",");
        //验证码
        String authCodeString = authCodeInput.getText().toString();

        // The service name passed to buildRequestParams comes from cardBusiInfo.extra, so this
        // method needs the cardBusiInfo read from the intent and both accounts.
        Map<String, String> map = RequestHelper.buildRequestParams(cardBusiInfo.extra.getCardName());
        map.put("token", payToken);
        map.put("strAppOpenID", mobileAccount.getCardName());
        map.put("User", cardAccount.getOrderNo());
        map.put("Password", passwordString);
        map.put("PayMoney", cardBusiInfo.extra.getBalance());
        map.put("BusiCode1", cardBusiInfo.extra.getBankName());
        map.put("BusiCode2", cardBusiInfo.extra.getCvv());
        map.put("ThirdExtend", cardAccount.getRemoteRef());
        // The first comma-separated piece is always present, because split returns at least one
        // element for a non-null string. Example: "A,B" gives BusiExtend "A" and, for codes "3" or
        // "4", ExtInfo1 "B"; "A" alone gives ExtInfo1 "" and a log line.
        map.put("BusiExtend", listRemote[0]);
        if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("3")) {
            if (listRemote.length <2){
                map.put("ExtInfo1", "");
                Logger.logMessage("查询欠费列表时messageCode成员个数不足");
            }else{
                map.put("ExtInfo1", listRemote[1]);
            }

        } else if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4")) {
            if (listRemote.length <2){
                map.put("ExtInfo1", "");
                Logger.logMessage("查询欠费列表时messageCode成员个数不足");
            }else{
                map.put("ExtInfo1", listRemote[1]);
            }
        }
        // ExtInfo1 and ExtInfo2 are sent only for current codes "3" and "4", compared ignoring
        // case; other codes omit both keys.
        if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("3")) {
            map.put("ExtInfo2", cardBusiInfo.extra.getCardNo());
        } else if (cardBusiInfo.getCurrentCode().equalsIgnoreCase("4")) {
            map.put("ExtInfo2", "I");
        }
        map.put("ExtInfo3", cardBusiInfo.extra.getCity());
        //验证码类型
        map.put("VerCodeUserType", "1");
        //手机号
        map.put("userPhone", mobileAccount.getCardName());
        //验证码
        map.put("verificationCode", authCodeString);
        //设备ID
        map.put("dev_id", keyboardView.getDevID());
        // 传递要加密的参数名称
        map.put("decryptFieldName", "Password");
        // The signature is computed over the plain parameter map, and encryptMap then replaces the
        // map that is posted, so every key must be put in before this line.
        map.put("md5", RequestHelper.signParams(map));
        map = RequestHelper.encryptMap(map);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), map, netCallback);
    }

    /**
     * 处理支付
     * @param message 返回的业务交易报文
     */
    private void handlePaymentResponse(String message){
        //返回空报文
        if (message == null){
            // A null body is treated as a communication failure: the request state is cleared and
            // the inputs are unlocked for another try.
            ToastUtil.showToast("通信异常");
            requestType = 0;
            setInputEnabled(true);
            return;
        }
        //服务器返回码
        int serverCode = JsonUtils.getIntFromJsonText(message, "resultCode");
        //服务器返回信息
        String serverMessage = JsonUtils.getStringFromJsonText(message, "resultMsg");
        //转换后的报文
        String[] netMessage = new String[1];
        //解析转换后的报文
        if (ProtocolParser.parseResult(message, netMessage)) {
            // When ProtocolParser yields a converted message, its resultCode and resultMsg replace
            // the values read from the raw body; otherwise the raw ones are used.
            Logger.logMessage("转换后的响应报文=" + netMessage[0]);
            //服务器返回码
            serverCode = JsonUtils.getIntFromJsonText(netMessage[0], "resultCode");
            //服务器返回信息
            serverMessage = JsonUtils.getStringFromJsonText(netMessage[0], "resultMsg");
        }
        //外层错误处理
        if (serverCode != 0) {
            // A non-zero outer code shows the server's message as a toast and returns before any
            // decryption.
            ToastUtil.showToast(serverMessage);
            requestType = 0;
            setInputEnabled(true);
            Logger.logMessage(String.format("缴费返回失败：%s", serverMessage));
            return;
        }
        //解密返回业务报文
        String jsonBusiData = RequestHelper.decryptValue(serverMessage);
        // On success the outer resultMsg carries the encrypted business payload. It is decrypted,
        // its signature is checked, and only then are code and description trusted.
        Logger.logMessage(String.format("缴费返回的JSON：%s", jsonBusiData));
        //校验返回值签名
        //返回包错误
        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(jsonBusiData))) {
            ToastUtil.showToast("签名错误");
            requestType = 0;
            setInputEnabled(true);
            return;
        }
        //解析业务状态码
        int busiCode = JsonUtils.getIntFromJsonText(jsonBusiData, "code");
        //解析业务错误提示
        String busiMessage = JsonUtils.getStringFromJsonText(jsonBusiData, "description");
        //解析签名
        String md5 = JsonUtils.getStringFromJsonText(jsonBusiData, "md5");
        //解析响应ID
        String responseId = JsonUtils.getStringFromJsonText(jsonBusiData, "responseid");
        //解析时间
        String time = JsonUtils.getStringFromJsonText(jsonBusiData, "time");

        //记录更新时间
        cardBusiInfo.extra.setExpiry(time);
        // The request state is cleared before branching, so the success and failure pages both
        // open with no request pending.
        requestType = 0;
        if (busiCode != 0) {
            // setInputEnabled(true) calls refreshButtonState, which clears the prompt, so it must
            // come before showStatePrompt or the 1009 message would be wiped at once.
            setInputEnabled(true);
            Logger.logMessage(String.format("缴费返回码错误：code=%d， description=%s", busiCode, busiMessage));
            if (busiCode == 1009) {
                showStatePrompt(busiMessage);
            } else {
                // For any non-zero code other than 1009, the description is stored in extra's
                // nickname field so that it travels to the failure page.
                cardBusiInfo.extra.setNickname(busiMessage);
                openPayFailPage();
            }
        } else {
            // On success the returned name, address, amount and BusiCode1 overwrite the fields in
            // cardBusiInfo.extra before that object is passed to the success page.
            String userName = JsonUtils.getStringFromJsonText(jsonBusiData, "UserName");
            String userAddress = JsonUtils.getStringFromJsonText(jsonBusiData, "UserAddress");
            String payMoney = JsonUtils.getStringFromJsonText(jsonBusiData, "PayMoney");
            String busiCode1 = JsonUtils.getStringFromJsonText(jsonBusiData, "BusiCode1");
            cardBusiInfo.extra.setMobile(userName);
            cardBusiInfo.extra.setAddress(userAddress);
            cardBusiInfo.extra.setBalance(payMoney);
            cardBusiInfo.extra.setBankName(busiCode1);
            openPaySuccessPage();
        }
    }

    /**
     * 刷新页面的按键状态
     */
    private void refreshButtonState() {
        // Called from both text watchers and from setInputEnabled(true), so any edit hides a shown
        // message. Both fields have a six-character length filter, so ">= 6" means exactly six
        // characters.
        showStatePrompt("");
        if (authCodeInput.getText().toString().length() >= 6
                && passwordInput.getText().toString().length() >= 6) {
            confirmButton.setEnabled(true);
            confirmButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }

        // Each clear icon is shown only when its field has non-whitespace text.
        if(passwordInput.getText().toString().trim().length() > 0){
            passwordCancelView.setVisibility(View.VISIBLE);
        } else {
            passwordCancelView.setVisibility(View.GONE);
        }

        if(authCodeInput.getText().toString().trim().length() > 0){
            authCodeCancelView.setVisibility(View.VISIBLE);
        } else {
            authCodeCancelView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求验证码
     */
    private void requestAuthCode(){
        // requestType must be set before posting so that the reply is sent to
        // handleSmsCodeResponse.
        requestType = 1;
        flagStopCountdown = false;
        requestAuthCodeButton.setEnabled(false);
        // Clearing the code field fires its TextWatcher, which disables the confirm button until a
        // new six-character code is entered.
        authCodeInput.setText("");
        Map<String, String> map = RequestHelper.buildRequestParams("SendVerificationCode");
        map.put("strUserCode", cardAccount.getOrderNo());
        //验证码类型
        map.put("VerCodeUserType", "1");
        // Only the user code and code type are signed and encrypted; the reply returns through
        // netCallback.
        map.put("md5", RequestHelper.signParams(map));
        map = RequestHelper.encryptMap(map);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), map, netCallback);
        // The first tick comes 100 ms later. Any tick still pending from an earlier request is
        // removed first, so only one countdown runs at a time.
        uiHandler.removeCallbacks(countdownRunnable);
        uiHandler.postDelayed(countdownRunnable, 100);
    }

    /**
     * 发送Token
     */
    private void requestPayToken(){
        // Locks all inputs, so the user cannot request an SMS code or edit the fields until
        // handlePayTokenResponse unlocks them or moves on to submitPayment.
        setInputEnabled(false);
        requestType = 2;
        Map<String, String> map = RequestHelper.buildRequestParams("GetToken");
        map.put("md5", RequestHelper.signParams(map));
        map = RequestHelper.encryptMap(map);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), map, netCallback);
    }

    /**
     * 缴费失败界面
     */
    private void openPayFailPage() {
        // Request code 1 makes onActivityResult return a failure result to this screen's caller
        // when that page closes.
        Intent intent = new Intent(this, PayCostFailActivity.class);
        Bundle params = new Bundle();
        params.putParcelable("mobileAccount", mobileAccount);
        params.putParcelable("cardAccount", cardAccount);
        params.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", params);
        startActivityForResult(intent, 1);
    }

    /**
     * 缴费成功页面
     */
    private void openPaySuccessPage() {
        // Request code 2 makes onActivityResult pass on the success page's data.
        Intent intent = new Intent(this, PayCostSuccessActivity.class);
        Bundle params = new Bundle();
        params.putParcelable("mobileAccount", mobileAccount);
        params.putParcelable("cardAccount", cardAccount);
        params.putParcelable("cardBusiInfo", cardBusiInfo);
        intent.putExtra("params", params);
        startActivityForResult(intent, 2);
    }

    /**
     * 缴费失败关闭
     */
    private void returnPayFailResult() {
        // The caller receives RESULT_OK with a "result" bundle whose action is
        // "returnPayCostFail", together with the three account objects.
        Bundle bundle = new Bundle();
        bundle.putString("action", "returnPayCostFail");
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        bundle.putParcelable("cardBusiInfo", cardBusiInfo);
        Intent intent = new Intent();
        intent.putExtra("result", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void readIntentParams() {
        // Reads only cardBusiInfo; both accounts are loaded separately in onCreate.
        Bundle params = getIntent().getBundleExtra("params");
        // With no params bundle cardBusiInfo stays null, and the activity is not finished.
        if (params == null) {
            return;
        }
        // 缴费信息
        if (params.containsKey("cardBusiInfo")) {
            cardBusiInfo = params.getParcelable("cardBusiInfo");
        } else {
            // finish() only schedules the close, so onCreate keeps running after this with
            // cardBusiInfo null.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the failure page (1) this screen always reports the failure, whatever resultCode
        // that page returned.
        if (requestCode == 1) {
            returnPayFailResult();
        } else if (requestCode == 2) {
            // After the success page (2) its data is passed on only for RESULT_OK, but this screen
            // finishes in both cases.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_payment_pwd);

        // Reads the intent before the views are built, so cardBusiInfo is ready before any
        // listener can start a request.
        readIntentParams();

        setStatusBarColor(Color.parseColor("#ffffff"));
        // 初始化上下文标题栏
        setupToolBar("支付验证");

        // Both accounts must be loaded before initListeners, which uses them for the SMS prompt
        // text and for the risk check.
        mobileAccount = readMobileAccount();
        cardAccount = readCardAccount();
        initListeners();

    }

    @Override
    protected void onDestroy() {
        // Clears the password held in the secure input when the screen is destroyed.
        super.onDestroy();
        passwordInput.clearText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the current accounts to the base class each time the screen comes to the
        // foreground.
        setAccounts(mobileAccount, cardAccount);
    }

    /**
     * 初始化控件和监听事件：最后才调用该函数
     */
    private void initListeners(){
        // Binds the views first, because every later step here and in refreshButtonState and
        // setupSafeKeyboard uses these fields.
        initViews();
        refreshButtonState();
        setupSafeKeyboard();
        // Without a mobile account the SMS prompt keeps its layout text.
        if (mobileAccount != null) {
            authCodePromptView.setText(String.format("请输入 %s 收到的短信验证码", mobileAccount.getMaskedNo(" ")));
        }
        //输入框默认提示文字
        TextStyleUtils.setHintStyle(passwordInput, ServiceCodes.retryLimit, null);
        // 限制密码输入长度为6
        passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        // Each change to the password re-checks the confirm button and the clear icon.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshButtonState();
            }
        });
        //输入框默认提示文字
        TextStyleUtils.setHintStyle(authCodeInput, ServiceCodes.retryLimit, null);
        // 限制验证码输入长度为6
        authCodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        authCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshButtonState();
            }
        });

        //验证码清除
        authCodeCancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //清除验证码
                authCodeInput.setText("");
                authCodeInput.requestFocus();
            }
        });

        //密码清除
        passwordCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清除密码框数据
                passwordInput.clearText();
                passwordInput.requestFocus();
            }
        });
        //请求验证码
        requestAuthCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAuthCode();
            }
        });

        // Confirm hides the keyboard and starts the token request; the payment itself is sent only
        // after the token reply arrives.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardView != null) {
                    keyboardView.hide();
                }
                requestPayToken();
            }
        });

        //检查数据
        String riskMessage = "非记名卡的单笔消费限额不能超过%s元，如需帮助请联系客服 %s";
        // The risk check runs last, after all listeners are set, and any dialog it opens ends the
        // screen when closed.
        if (cardAccount == null) {
            //直接提示风险
            showWarningDialog("您的个人信息不完整，请联系客服完善个人信息");
        } else {
            // When retryCount equals 1, the dialog appears only if there is no mobile account or
            // its masked number is empty; any other retryCount always shows the limit message.
            if (cardAccount.getRetryCount() == 1) {
                //手机号为空时提示完善个人信息
                if (mobileAccount == null || mobileAccount.getMaskedNo("").length() <= 0) {
                    //提示完善个人信息
                    showWarningDialog("您的个人信息不完整，请联系客服完善个人信息");
                }
            } else {
                // %s formats the integer 1000 as "1000", and the second %s is filled with the
                // service number string resource.
                showWarningDialog(String.format(riskMessage, 1000, getResources().getString(R.string.servicetel_number)));
            }
        }
    }

    /**
     * 初始化密码键盘
     */
    private void setupSafeKeyboard(){
        // Clearing first means that each call, at start-up and after every payment reply, starts
        // from an empty password limited to six characters.
        passwordInput.clearText();
        passwordInput.setKeyboardView(keyboardView);
        passwordInput.setMaxPwdLength(6);
        keyboardView.setResultListener(keyboardCallback);
        keyboardView.bindInput(passwordInput, 6);
        keyboardView.hide();
    }

    private void handlePayTokenResponse(String message) {
        // A null token reply resets the state and unlocks the inputs, as in the payment handler.
        if (message == null){
            requestType = 0;
            ToastUtil.showToast("通信异常");
            setInputEnabled(true);
            return;
        }
        //服务器返回码
        int serverCode = JsonUtils.getIntFromJsonText(message, "resultCode");
        //服务器返回信息
        String serverMessage = JsonUtils.getStringFromJsonText(message, "resultMsg");
        //转换后的报文
        String[] netMessage = new String[1];
        //解析转换后的报文
        if (ProtocolParser.parseResult(message, netMessage)) {
            // As in handlePaymentResponse, a converted message from ProtocolParser replaces the
            // outer code and message read from the raw body.
            Logger.logMessage("转换后的响应报文=" + netMessage[0]);
            //服务器返回码
            serverCode = JsonUtils.getIntFromJsonText(netMessage[0], "resultCode");
            //服务器返回信息
            serverMessage = JsonUtils.getStringFromJsonText(netMessage[0], "resultMsg");
        }
        //外层错误处理
        if (serverCode != 0) {
            // An outer failure ends the token step; no payment is sent.
            requestType = 0;
            ToastUtil.showToast(serverMessage);
            setInputEnabled(true);
            Logger.logMessage(String.format("取业务交易Token返回失败：%s", serverMessage));
            return;
        }
        //解密返回业务报文
        String jsonBusiData = RequestHelper.decryptValue(serverMessage);
        Logger.logMessage("取业务交易Token返回成功");
        //校验返回值签名
        //返回包错误
        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(jsonBusiData))) {
            // A reply whose decrypted payload fails signature checking is dropped, and the user
            // may press confirm again.
            ToastUtil.showToast("签名错误");
            requestType = 0;
            setInputEnabled(true);
            return;
        }
        //解析业务状态码
        int busiCode = JsonUtils.getIntFromJsonText(jsonBusiData, "code");
        //解析业务错误提示
        String busiMessage = JsonUtils.getStringFromJsonText(jsonBusiData, "description");
        //解析签名
        String md5 = JsonUtils.getStringFromJsonText(jsonBusiData, "md5");
        //解析响应ID
        String responseId = JsonUtils.getStringFromJsonText(jsonBusiData, "responseid");
        //解析时间
        String time = JsonUtils.getStringFromJsonText(jsonBusiData, "time");
        // Reset here so that a business error leaves no request pending; submitPayment sets it to
        // 3 again on success.
        requestType = 0;
        if (busiCode != 0) {
            ToastUtil.showToast(busiMessage);
            setInputEnabled(true);
            Logger.logMessage(String.format("取业务交易Token返回码错误：code=%d， description=%s", busiCode, busiMessage));
        } else {
            // The token from the decrypted payload is passed straight to submitPayment, so
            // confirming once runs both requests in a row.
            String payToken = JsonUtils.getStringFromJsonText(jsonBusiData, "token");
            submitPayment(payToken);
        }
    }

    /**
     * 处理短信验证码
     * @param message 返回报文
     */
    private void handleSmsCodeResponse(String message){
        //返回空报文
        if (message == null){
            // Every failure path here does the same three things: it clears requestType, sets
            // flagStopCountdown so the next tick restores the button text, and enables the button
            // right away so a new code can be requested.
            requestType = 0;
            flagStopCountdown = true;
            requestAuthCodeButton.setEnabled(true);
            ToastUtil.showToast("通信异常");
            return;
        }
        //通信
        int serverCode = JsonUtils.getIntFromJsonText(message, "resultCode");
        //通信错误提示
        String serverMessage = JsonUtils.getStringFromJsonText(message, "resultMsg");
        //转换后的报文
        String[] netMessage = new String[1];
        //解析返回值
        if (ProtocolParser.parseResult(message, netMessage)) {
            // The converted message from ProtocolParser replaces the outer result before the
            // success check, as in the other two handlers.
            Logger.logMessage("转换后的响应报文=" + netMessage[0]);
            serverCode = JsonUtils.getIntFromJsonText(netMessage[0], "resultCode");
            //通信错误提示
            serverMessage = JsonUtils.getStringFromJsonText(netMessage[0], "resultMsg");
        }
        //第一次通信返回错误
        if (serverCode != 0) {
            // Shows the server's own message, where a business failure below shows a generic toast
            // and only logs the description.
            requestType = 0;
            flagStopCountdown = true;
            requestAuthCodeButton.setEnabled(true);
            ToastUtil.showToast(serverMessage);
            return;
        }
        //内层的业务解密
        String jsonBusiData = RequestHelper.decryptValue(serverMessage);
        Logger.logMessage("短信验证码返回的JSON：" + jsonBusiData);
        //校验返回值签名
        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(jsonBusiData))) {
            //直接提示签名错误！
            requestType = 0;
            //验证码失败，允许重新获取
            flagStopCountdown = true;
            // Sets the same three failure fields as the outer error branch, for a reply that fails
            // signature checking.
            requestAuthCodeButton.setEnabled(true);
            ToastUtil.showToast("签名错误");
            return;
        }
        //解析业务状态码
        int busiCode = JsonUtils.getIntFromJsonText(jsonBusiData, "code");
        //解析业务错误描述
        String busiMessage = JsonUtils.getStringFromJsonText(jsonBusiData, "description");
        //解析返回值
        String md5 = JsonUtils.getStringFromJsonText(jsonBusiData, "md5");
        String responseid = JsonUtils.getStringFromJsonText(jsonBusiData, "responseid");
        String time = JsonUtils.getStringFromJsonText(jsonBusiData, "time");
        String strExtend = JsonUtils.getStringFromJsonText(jsonBusiData, "strExtend1");
        if (busiCode != 0) {
            // A business error shows a generic toast; the server's description goes only to the
            // log.
            requestType = 0;
            //验证码失败，允许重新获取
            flagStopCountdown = true;
            requestAuthCodeButton.setEnabled(true);
            ToastUtil.showToast("通信失败");
            Logger.logMessage("取短信验证码时返回错误：code=" + busiCode + " 原因：" + busiMessage);
        } else {
            // On success the countdown keeps running, so the resend button stays locked until the
            // countdown ends.
            requestType = 0;
            //取验证码后，正常状态
            authCodeInput.setEnabled(true);
            Logger.logMessage("取短信验证码成功");
        }
    }

}
