/*
 * Drives a new-user registration screen where the user enters a phone number and a six-character
 * SMS code, then either requests a code, logs in with the code, or is sent back as an existing
 * user. Each button action first calls checkPhoneRegistered, and pendingAction (1 code, 2 login)
 * tells onPhoneRegisterResult what to run next. All three requests post to the same base URL with
 * the shared apiCallback, and resultHandler picks onSendCodeResult, onLoginResult or
 * onPhoneRegisterResult by the static requestType. Each reply is unwrapped the same way: outer
 * resultCode/resultMsg, decryption of resultMsg, signature check, then the inner code and
 * responseid. The screen finishes with a "result" bundle whose action is newUserRegister or
 * registerExist.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.sdk.core.util.NumberParser;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.ProtocolDialog;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.helper.RequestHelper;
import com.allevex.model.CardInfo;
import com.allevex.model.IntentExtras;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.net.HttpURLConnection;
import java.util.Map;

public class MobileAccountNewUserRegisteActivity  extends BaseAppCompatActivity {
    private EditText mobileEditText;
    private ImageView mobileClearIcon;
    private EditText authCodeEdit;
    private TextView requestCodeView;
    private Button nextButton;
    private LinearLayout checkLayout;
    private ImageView checkIcon;
    private ImageView checkNoIcon;
    private TextView userServiceText;
    private TextView privacyText;

    /**
     * Used only to schedule countdownTask; sendAuthCode and onDestroy remove its pending posts.
     */
    private Handler handler = new Handler();
    /**
     * Set true by request failures, after every login reply, by any edit of the phone number and
     * by the "去登录" button; countdownTask reads it on each tick and stops early when it is true,
     * and sendAuthCode clears it.
     */
    private boolean canResendCode = false;  //可否重发验证码
    /**
     * Filled in steps: cardNo from the typed number when a check or login is sent, the other
     * fields from a successful login reply, or replaced whole by onActivityResult; both result
     * bundles carry it back to the caller.
     */
    CardInfo mobileAccount = new CardInfo();

    /**
     * Static, so it holds only the most recent request kind for all instances, and resultHandler
     * routes each reply by whichever request was sent last.
     */
    private static int requestType = 0; //1=短信验证码 2=登录 3=查手机是否已注册
    // 记录用户点击的按钮类型
    private int pendingAction = 0;
    // 短信验证码或登录请求是否尚未返回
    private boolean requestPending = false;


    /**
     * Runs about once a second while a code request is fresh, turning requestCodeView into a
     * disabled grey countdown and restoring it when the count ends or canResendCode becomes true.
     */
    private Runnable countdownTask = new Runnable() {
        // Lives in this runnable instance across runs; it is put back to 59 only when the
        // countdown ends or is stopped by canResendCode.
        int second = 59;
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            // Shows the value and then decrements it: at 0 it shows "0秒", drops to -1, and the
            // branch below restores the button, so a full run shows 59 down to 0.
            requestCodeView.setText(String.format("%d秒", second--));
            // canResendCode ends the countdown on the next tick even mid-count, for example after
            // the phone number is edited or the code request fails.
            if (second < 0 || canResendCode) {
                second = 59;
                requestCodeView.setEnabled(true);
                requestCodeView.setText("获取验证码");
                requestCodeView.setTextColor(Color.parseColor("#000000"));
            } else {
                requestCodeView.setEnabled(false);
                requestCodeView.setTextColor(Color.parseColor("#666666"));
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Shared by all three requests; the three values are packed under the keys netCode, ServerCode
     * and ServerMessage, which handleMessage reads back with the same spellings.
     */
    private SimpleHttpCallback apiCallback = new SimpleHttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, serverCode, serverMessage));
            Bundle bundle = new Bundle();
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);

            Message msg = new Message();
            msg.setData(bundle);
            // resultHandler was created with the activity, so handling moves onto that thread and
            // the views below can be touched whatever thread onResult runs on.
            resultHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Cleared for every reply, including registration-check replies, which never set it.
            requestPending = false;
            Bundle bundle = msg.getData();
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");
            // Shown for any non-200 status before the branch on requestType, so each failed
            // request also gets the branch-specific recovery below.
            if(netCode!=HttpURLConnection.HTTP_OK)
                ToastUtil.showToast("连接服务器失败");

            if(requestType == 1) { //取短信验证码
                if(netCode==HttpURLConnection.HTTP_OK)
                    onSendCodeResult(serverMessage);
                else {
                    // A transport failure re-allows code requests at once; the running countdown
                    // sees canResendCode and stops on its next tick.
                    canResendCode = true;
                    requestCodeView.setEnabled(true); //允许重新取验证码
                    authCodeEdit.requestFocus();
                    setInputsEnabled(true);
                    Logger.logMessage("取短信验证码时通信错误：netCode=" + netCode);
                }
            }
            else if(requestType == 2) { //手机账户登录
                if(netCode==HttpURLConnection.HTTP_OK)
                    onLoginResult(serverMessage);
                else {
                    Logger.logMessage("手机账户登录时通信错误：netCode=" + netCode);
                }

                // Runs after onLoginResult whatever the outcome, so every login attempt ends with
                // the code cleared and code requests allowed again.
                canResendCode = true;
                requestCodeView.setEnabled(true); //允许重新取验证码
                // Clearing fires authCodeEdit's watcher, which disables the next button because
                // the code is now shorter than 6.
                authCodeEdit.setText("");

                setInputsEnabled(true);
            }
            else if(requestType == 3) { //手机账户是否已注册
                if(netCode==HttpURLConnection.HTTP_OK)
                    onPhoneRegisterResult(serverMessage);
                else {
                    Logger.logMessage("检查手机账户是否注册时通信错误：netCode=" + netCode);
                    mobileEditText.requestFocus();

                    setInputsEnabled(true);
                }
            }

        }
    };

    /**
     * The left title click only finishes, without setResult, so the caller receives the default
     * canceled result.
     */
    private void setupToolbar(String title){
        AppToolBar upTInfo = (AppToolBar)findViewById(R.id.appToolBar);
        initToolBar(upTInfo);
        upTInfo.setMainTitle(title);
        //设置编辑界面的action bar的返回侦听事件
        upTInfo.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileAccountNewUserRegisteActivity.this.finish();  //结束当前activity，返回前一个界面
            }
        });
    }

    /**
     * Every failure path re-enables the inputs and refocuses the phone field, and shows a toast
     * only when a button started the check, so a check started by focus loss fails silently. On
     * success the first cell of BusiExtend decides: "1" (case-insensitive) means the number is
     * registered and offers a login dialog; any other value runs the pending action.
     */
    private void onPhoneRegisterResult(String serverMessage){
        int serverCode;
        String sResultMsg;
        if(serverMessage==null) {
            setInputsEnabled(true);
            mobileEditText.requestFocus();
            if(pendingAction!=0)
                ToastUtil.showToast("通信异常");
            return;
        }

        String jsonText = serverMessage;
        // The outer fields are read from the raw text first; if ProtocolParser.parseResult
        // produces converted text they are read again from that, so either form of the reply is
        // handled.
        serverCode = JsonUtils.getIntFromJsonText(jsonText, "resultCode");
        sResultMsg = JsonUtils.getStringFromJsonText(jsonText, "resultMsg");
        String [] parsedJson = new String[1];
        if(ProtocolParser.parseResult(jsonText, parsedJson)){
            //把json中的resultCode和resultMsg的值提取出来
            Logger.logMessage("转换后的响应报文="+parsedJson[0]);
            jsonText = parsedJson[0];
            serverCode = JsonUtils.getIntFromJsonText(jsonText, "resultCode");    //操作的响应代码
            sResultMsg = JsonUtils.getStringFromJsonText(jsonText, "resultMsg");  //响应附加信息(如果为业务错误，返回的是错误消息)
        }
        // A nonzero outer code means the server reported an error and resultMsg holds its message
        // rather than an encrypted payload.
        if (serverCode != 0){
            setInputsEnabled(true);
            mobileEditText.requestFocus();
            if(pendingAction!=0)
                ToastUtil.showToast(sResultMsg);
            return;
        }

        // On success resultMsg carries the encrypted inner JSON; it is decrypted and verifySign
        // checks its md5 over the parsed fields before any inner field is used.
        serverMessage = RequestHelper.decryptValue(sResultMsg);
        Logger.logMessage("检查手机账户是否注册返回的JSON：" + serverMessage);
        //2.用返回的加密字符串重新生成MD5去比对是否不相同
        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(serverMessage))) {
            setInputsEnabled(true);
            mobileEditText.requestFocus();
            if(pendingAction!=0)
                ToastUtil.showToast("签名错误");
            return;
        } else {
            int resultCode;
            String resultMessage;
            String sign;
            String transactionId;  //流水号
            String sendTime;
            String BusiExtend1;
            resultCode = JsonUtils.getIntFromJsonText(serverMessage, "code");
            resultMessage = JsonUtils.getStringFromJsonText(serverMessage, "description");
            sign = JsonUtils.getStringFromJsonText(serverMessage, "md5");
            transactionId = JsonUtils.getStringFromJsonText(serverMessage, "responseid");
            sendTime = JsonUtils.getStringFromJsonText(serverMessage, "time");
            BusiExtend1 = JsonUtils.getStringFromJsonText(serverMessage, "strExtend1");

            // Both conditions are needed: code 0 alone, with a responseid other than
            // PhoneIsRegister, falls to the error branch.
            if (resultCode == 0 && transactionId.equals("PhoneIsRegister")) { //返回成功
                Logger.logMessage("检查手机账户是否注册返回成功");
                String[][] arrayBusiExtend = null;
                String BusiExtend = JsonUtils.getStringFromJsonText(serverMessage, "BusiExtend");
                // BusiExtend is parsed as a two-dimensional string array; the four checks below
                // reject null, an empty outer array, an empty first row and a null first cell,
                // each returning with inputs re-enabled and no toast.
                arrayBusiExtend = JsonUtils.parseStringArray2D(BusiExtend);
                if(arrayBusiExtend==null) {
                    setInputsEnabled(true);
                    mobileEditText.requestFocus();
                    Logger.logMessage("不满足arrayBusiExtend != null");
                    return;
                }
                if(arrayBusiExtend.length<1) {
                    setInputsEnabled(true);
                    mobileEditText.requestFocus();
                    Logger.logMessage("不满足arrayBusiExtend.length >= 1");
                    return;
                }
                if(arrayBusiExtend[0].length<1) {
                    setInputsEnabled(true);
                    mobileEditText.requestFocus();
                    Logger.logMessage("不满足arrayBusiExtend[0].length >= 1");
                    return;
                }

                if(arrayBusiExtend[0][0] == null){
                    setInputsEnabled(true);
                    mobileEditText.requestFocus();
                    Logger.logMessage("不满足arrayBusiExtend[0][0] != null");
                    return;
                }

                // For example [["1"]] shows the already-registered dialog, while [["0"]] goes on
                // to the pending action.
                if(arrayBusiExtend[0][0].equalsIgnoreCase("1")) {
                    final ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, true);
                    builder.setTitle("温馨提示");
                    builder.setMessage("该手机号已注册，是否立即登录");
                    builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling clears the pending action, so a later focus-loss
                                // check stays silent.
                                pendingAction = 0;
                                setInputsEnabled(true);
                                mobileEditText.requestFocus();
                                dialogInterface.dismiss();
                            }
                        });
                    builder.setNeutralButton("去登录",
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Makes any running countdown stop before the screen closes and
                                // returns the number as an existing user.
                                canResendCode = true;
                                finishWithExistingUser();
                                dialogInterface.dismiss();
                            }
                        });
                    builder.create().show();
                } else {
                    // pendingAction 1 requests the code and re-enables inputs so the user can type
                    // it; 2 logs in, and loginByPassword disables the inputs again itself.
                    if(pendingAction==1) {
                        pendingAction = 0;
                        sendAuthCode();
                        setInputsEnabled(true);
                    }
                    else if(pendingAction==2) {
                        pendingAction = 0;
                        loginByPassword();
                    }
                    else
                        setInputsEnabled(true);
                }
            } else {
                setInputsEnabled(true);
                mobileEditText.requestFocus();
                if(pendingAction!=0)
                    ToastUtil.showToast("通信失败");
                Logger.logMessage("检查手机账户是否注册时返回错误：code=" + resultCode + " 原因：" + resultMessage);
                return;
            }
        }
    }

    /**
     * Enabling hands the next button to updateButtonState so it matches the current input;
     * disabling only greys its background. requestCodeView is not touched here; its state is set
     * by the countdown and the result paths.
     */
    private void setInputsEnabled(boolean enabled){
        mobileEditText.setEnabled(enabled);
        authCodeEdit.setEnabled(enabled);
        mobileClearIcon.setEnabled(enabled);
        checkLayout.setEnabled(enabled);

        if(enabled)
            updateButtonState();
        else
            nextButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
    }

    /**
     * Unwraps the reply the same way as onPhoneRegisterResult. Each failure re-enables inputs,
     * sets canResendCode and re-enables requestCodeView, so the countdown stops on its next tick.
     * Success only moves focus to the code field and leaves the countdown running. Unlike the
     * registration check, inner success needs only code 0; responseid is not compared.
     */
    private void onSendCodeResult(String serverMessage){
        int serverCode;
        String sResultMsg;
        if(serverMessage==null) {
            setInputsEnabled(true);
            canResendCode = true;
            requestCodeView.setEnabled(true); //允许重新取验证码
            ToastUtil.showToast("通信异常");
            return;
        }

        String jsonText = serverMessage;
        serverCode = JsonUtils.getIntFromJsonText(jsonText, "resultCode");
        sResultMsg = JsonUtils.getStringFromJsonText(jsonText, "resultMsg");
        String [] parsedJson = new String[1];
        if(ProtocolParser.parseResult(jsonText, parsedJson)){
            //把json中的resultCode和resultMsg的值提取出来
            Logger.logMessage("转换后的响应报文="+parsedJson[0]);
            jsonText = parsedJson[0];
            serverCode = JsonUtils.getIntFromJsonText(jsonText, "resultCode");    //操作的响应代码
            sResultMsg = JsonUtils.getStringFromJsonText(jsonText, "resultMsg");  //响应附加信息(如果为业务错误，返回的是错误消息)
        }
        if (serverCode != 0){
            setInputsEnabled(true);
            canResendCode = true;
            requestCodeView.setEnabled(true); //允许重新取验证码
            ToastUtil.showToast(sResultMsg);
            return;

        }

        serverMessage = RequestHelper.decryptValue(sResultMsg);
        Logger.logMessage("短信验证码返回的JSON：" + serverMessage);
        //2.用返回的加密字符串重新生成MD5去比对是否不相同
        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(serverMessage))) {
            setInputsEnabled(true);
            canResendCode = true;
            requestCodeView.setEnabled(true); //允许重新取验证码
            ToastUtil.showToast("签名错误");
            return;

        } else {
            int resultCode;
            String resultMessage;
            String sign;
            String transactionId;  //流水号
            String sendTime;
            String BusiExtend1;
            resultCode = JsonUtils.getIntFromJsonText(serverMessage, "code");
            resultMessage = JsonUtils.getStringFromJsonText(serverMessage, "description");
            sign = JsonUtils.getStringFromJsonText(serverMessage, "md5");
            transactionId = JsonUtils.getStringFromJsonText(serverMessage, "responseid");
            sendTime = JsonUtils.getStringFromJsonText(serverMessage, "time");
            BusiExtend1 = JsonUtils.getStringFromJsonText(serverMessage, "strExtend1");

            if (resultCode == 0) { //返回成功
                authCodeEdit.requestFocus();
                Logger.logMessage("取短信验证码成功");
            } else {
                setInputsEnabled(true);
                canResendCode = true;
                requestCodeView.setEnabled(true); //允许重新取验证码
                ToastUtil.showToast("通信失败");
                Logger.logMessage("取短信验证码时返回错误：code=" + resultCode + " 原因：" + resultMessage);
                return;
            }
        }
    }

    /**
     * Failures here only toast and return; resultHandler then re-enables the inputs and clears the
     * code after this method returns. Inner code 0 with responseid PhoneLogin completes
     * registration, code 1000 opens the password setup screen, and any other code shows the
     * server's description.
     */
    private void onLoginResult(String serverMessage){
        int serverCode;
        String sResultMsg;
        // Unlike the other two handlers, an empty string is also treated as a communication
        // failure.
        if(serverMessage==null||serverMessage.length()<=0) {
            ToastUtil.showToast("通信异常");
            return;
        }

        String jsonText = serverMessage;
        serverCode = JsonUtils.getIntFromJsonText(jsonText, "resultCode");
        sResultMsg = JsonUtils.getStringFromJsonText(jsonText, "resultMsg");
        String [] parsedJson = new String[1];
        if(ProtocolParser.parseResult(jsonText, parsedJson)){
            //把json中的resultCode和resultMsg的值提取出来
            Logger.logMessage("转换后的响应报文="+parsedJson[0]);
            jsonText = parsedJson[0];
            serverCode = JsonUtils.getIntFromJsonText(jsonText, "resultCode");    //操作的响应代码
            sResultMsg = JsonUtils.getStringFromJsonText(jsonText, "resultMsg");  //响应附加信息(如果为业务错误，返回的是错误消息)
        }
        if (serverCode != 0){
            ToastUtil.showToast(sResultMsg);
            Logger.logMessage("手机账户登录返回失败：" + sResultMsg);
            return;

        }

        serverMessage = RequestHelper.decryptValue(sResultMsg);
        Logger.logMessage("手机账户登录返回的JSON已解密");
        //2.用返回的加密字符串重新生成MD5去比对是否不相同
        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(serverMessage))) {
            ToastUtil.showToast("签名错误");
            return;

        } else {
            int resultCode;
            String resultMessage;
            String sign;
            String transactionId;  //流水号
            String sendTime;
            resultCode = JsonUtils.getIntFromJsonText(serverMessage, "code");
            resultMessage = JsonUtils.getStringFromJsonText(serverMessage, "description");
            sign = JsonUtils.getStringFromJsonText(serverMessage, "md5");
            transactionId = JsonUtils.getStringFromJsonText(serverMessage, "responseid");
            sendTime = JsonUtils.getStringFromJsonText(serverMessage, "time");
            String strAppOpenID = JsonUtils.getStringFromJsonText(serverMessage, "strAppOpenID");
            String strPinExpire = JsonUtils.getStringFromJsonText(serverMessage, "strPinExpire");
            String strAccoCert = JsonUtils.getStringFromJsonText(serverMessage, "strAccoCert");
            String strAccoCertValidTime = JsonUtils.getStringFromJsonText(serverMessage, "strAccoCertValidTime");

            // The certificate validity time string is converted to an int and stored below as the
            // card status.
            int accountStatus = NumberParser.safeParseInt(strAccoCertValidTime);

            if (resultCode == 0 && transactionId.equals("PhoneLogin")) { //返回成功

                // Login fields are stored in CardInfo slots: open ID as card name, PIN expiry as
                // bank name, certificate as card type.
                mobileAccount.setCardName(strAppOpenID);
                mobileAccount.setBankName(strPinExpire);
                mobileAccount.setCardType(strAccoCert);
                mobileAccount.setCardStatus(accountStatus);
                Logger.logMessage("手机账户登录成功");
                finishWithNewUser();
            } else if (resultCode == 1000) { //手机账户没有设置密码
                //界面跳转到手机账户设置密码
                Intent nextActivity = new Intent(this, SetupMobileLoginPwdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("mobileAccount", mobileAccount);
                bundle.putString("mobileNumberFull", mobileEditText.getText().toString());
                nextActivity.putExtra("params", bundle);
                startActivityForResult(nextActivity,1);
            } else {
                ToastUtil.showToast(resultMessage);
                Logger.logMessage("手机账户登录时返回错误：code=" + resultCode + " 原因：" + resultMessage);
                return;
            }
        }
    }


    /**
     * Looks up the views, caps the fields at 11 and 6 characters (the lengths updateButtonState
     * requires), wires every listener and starts with the agreement unchecked.
     */
    private void initViews() {
        //mobileEditText是一个EditText控件
        mobileEditText = findViewById(R.id.editTextMobile);
        TextStyleUtils.setEditHintStyle(mobileEditText, ServiceCodes.retryLimit , null);
        //控制字符串的长度不能超过11个字符
        mobileEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        mobileClearIcon = findViewById(R.id.imageViewMobileCancel);
        //authCodeEdit是一个EditText控件
        authCodeEdit = findViewById(R.id.editTextSMAuthCode);
        TextStyleUtils.setEditHintStyle(authCodeEdit, ServiceCodes.retryLimit , null);
        //控制字符串的长度不能超过6个字符
        authCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        requestCodeView = findViewById(R.id.textViewRequestAuthCode);
        nextButton = findViewById(R.id.buttonNext);
        this.checkLayout = findViewById(R.id.linearLayoutCheck);
        checkIcon = findViewById(R.id.imageViewCheck);
        checkNoIcon = findViewById(R.id.imageViewCheckNo);
        userServiceText = findViewById(R.id.textViewUserService);
        privacyText = findViewById(R.id.textViewPrivate);

        updateButtonState();

        //Editext失去焦点时可以触发的事件  用于判断输入的手机号是否已经注册，如果已经注册，给予用户相应的提示
        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    Logger.logMessage("editTextMobile获得了焦点");
                }
                else
                {
                    // Every focus loss sends a registration check, unless a code or login request
                    // is pending, whatever the field holds, including an empty or partial number.
                    Logger.logMessage("editTextMobile失去了焦点");
                    if(!requestPending)
                        checkPhoneRegistered();
                }
            }
        });

        //文字进行编辑之后会被触发的事件
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit of the number ends a running countdown on its next tick, so a code can
                // be requested for the new number.
                canResendCode = true; //手机号改变了，则允许重新取验证码
                updateButtonState();
            }
        });

        //手机号输入框清空按钮
        mobileClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which hides this icon and disables the
                // next button.
                mobileEditText.setText("");
                mobileEditText.requestFocus();
            }
        });

        //文字进行编辑之后会被触发的事件
        authCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });
        // Fires the code field's watcher once so the button state is computed before the user
        // types.
        authCodeEdit.setText("");
        authCodeEdit.setEnabled(true);

        //发送验证码按钮被点击之后会被触发的事件
        requestCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before validation and reset on failure; on success checkPhoneRegistered
                // leads to sendAuthCode only if the number is not registered.
                pendingAction = 1;
                String mobileNumberFull = mobileEditText.getText().toString();
                if (!RequestHelper.isValidPhoneNumber(mobileNumberFull)) {
                    final ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(MobileAccountNewUserRegisteActivity.this, true);
                    builder.setTitle("温馨提示");
                    builder.setMessage("手机号格式有误，请重新输入");
                    builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    builder.create().show();

                    pendingAction = 0;
                    return;
                }

                checkPhoneRegistered();
            }
        });

        //注册按钮被点击之后会被触发的事件
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the Boolean agreement flag set during initViews before any click
                // can happen; unchecked shows a dialog naming both agreement texts.
                if((Boolean)checkIcon.getTag()==false){
                    final ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(MobileAccountNewUserRegisteActivity.this,true);
                    builder.setTitle("温馨提示");
                    String mess = String.format("请阅读并同意\n%s及%s", userServiceText.getText(), privacyText.getText());
                    builder.setMessage(mess);
                    builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    builder.create().show();
                } else {
                    // Login runs only after the check reports the number as not registered.
                    pendingAction = 2;
                    checkPhoneRegistered();
                }
            }
        });

        //协议复选框初始显示为未选中状态
        checkIcon.setTag(false);
        updateCheckState();

        //上面”同意“区域点击后切换复选框显示
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag, then redraws the two icons from it.
                boolean isChecked = (boolean)checkIcon.getTag();
                checkIcon.setTag(!isChecked);
                updateCheckState();
            }
        });

        //点击用户服务协议，弹出协议页面
        userServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //生成自定义弹窗对象
                ProtocolDialog.Builder builder = new ProtocolDialog.Builder(MobileAccountNewUserRegisteActivity.this);
                builder.setTitle("公众通用户协议");
                // The dialog loads its page from the address UrlConfig provides.
                builder.setUrl(UrlConfig.getPayUrl());
                //关闭页面
                builder.setCloseListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                //屏幕边缘区域触摸事件
                builder.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        //点击隐私协议，弹出隐私保密协议页面
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //生成自定义弹窗对象
                ProtocolDialog.Builder builder = new ProtocolDialog.Builder(MobileAccountNewUserRegisteActivity.this);
                builder.setTitle("隐私保密协议");
                // Same dialog as the user agreement, loading the address from
                // UrlConfig.getReportUrl.
                builder.setUrl(UrlConfig.getReportUrl());
                //关闭页面
                builder.setCloseListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                //屏幕边缘区域触摸事件
                builder.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Shows exactly one of the two icons according to the tag and returns the flag.
     */
    private boolean updateCheckState(){
        boolean isChecked = (boolean)checkIcon.getTag();
        if(isChecked){
            checkIcon.setVisibility(View.VISIBLE);
            checkNoIcon.setVisibility(View.GONE);
        } else {
            checkIcon.setVisibility(View.GONE);
            checkNoIcon.setVisibility(View.VISIBLE);
        }

        return  isChecked;
    }

    /**
     * Called after every edit of either field and whenever inputs are re-enabled. Next is enabled
     * only when the number has 11 characters and the code 6, which with the length filters means
     * both fields are full; for example an 11-digit number with a 5-character code leaves it grey
     * and disabled.
     */
    private void updateButtonState(){
        if(mobileEditText.getText().toString().length() >= 11 &&
                authCodeEdit.getText().toString().length() >= 6){
            nextButton.setEnabled(true);
            nextButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        }else{
            nextButton.setEnabled(false);
            nextButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }

        //判断手机号是否合法
        if (mobileEditText.getText().toString().trim().length() >= 11) {
            if (!RequestHelper.isValidPhoneNumber(mobileEditText.getText().toString().trim())) {
                mobileEditText.requestFocus();
                nextButton.setEnabled(false);
                nextButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));

                RequestHelper.showPhoneFormatErrorDialog(this);
            }
        }

        //输入框清空按钮显示处理
        if(mobileEditText.getText().toString().trim().length() > 0) {
            mobileClearIcon.setVisibility(View.VISIBLE);
        } else {
            mobileClearIcon.setVisibility(View.GONE);
        }

        //发送验证码按钮显示状态
        if (mobileEditText.getText().toString().trim().length() >= 11) {
            requestCodeView.setTextColor(Color.parseColor("#000000"));  //黑色
        } else {
            requestCodeView.setTextColor(Color.parseColor("#666666"));  //灰色
        }
    }

    /**
     * Strips spaces and validates again before sending, then sets requestType and requestPending
     * so the reply goes to onSendCodeResult. The md5 signature is computed over the parameters
     * before it is added, and the whole map including it is then encrypted for the post.
     */
    private void sendAuthCode() {
        String mobileNumberFull = mobileEditText.getText().toString().replaceAll(" ", "");

        if (!RequestHelper.isValidPhoneNumber(mobileNumberFull)) {
            ToastUtil.showToast("手机号格式有误，请重新输入");
            mobileEditText.requestFocus();
            return;
        }

        requestType = 1;
        requestPending = true;
        // With canResendCode false the countdown runs until 0 unless a failure or a number edit
        // sets it again.
        canResendCode = false;
        requestCodeView.setEnabled(false);
        authCodeEdit.setText("");
        Map<String, String> data = RequestHelper.buildRequestParams("SendVerificationCode");//接口服务代码
        data.put("strUserCode", mobileNumberFull);  //手机号
        data.put("VerCodeUserType", "0");

        data.put("md5", RequestHelper.signParams(data));

        Map<String, String> postParams = RequestHelper.encryptMap(data);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), postParams, apiCallback);

        // Removing first keeps a single countdown chain; second is not reset here, so a chain
        // already running continues from its current value.
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 100);
    }

    /**
     * Sends the typed code as strPwd with nPwdFlag "2"; the inputs stay disabled until
     * resultHandler re-enables them after the reply. The number is sent as typed, without the
     * space stripping used in sendAuthCode.
     */
    private void loginByPassword() {
        setInputsEnabled(false);
        String mobile = mobileEditText.getText().toString();
        String authCode = authCodeEdit.getText().toString();
        requestType = 2;
        requestPending = true;
        // Recorded before sending so the account handed to the password screen or returned on
        // success holds the number.
        mobileAccount.setCardNo(mobile);

        Map<String, String> data = RequestHelper.buildRequestParams("PhoneLogin");//接口服务代码
        data.put("strUserCode", mobile);
        data.put("nPwdFlag", "2");
        data.put("strPwd", authCode);

        data.put("md5", RequestHelper.signParams(data));

        Map<String, String> postParams = RequestHelper.encryptMap(data);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), postParams, apiCallback);
    }

    /**
     * Sends the typed number in BuExtend1 with inputs disabled until the reply; unlike the other
     * two requests it does not set requestPending.
     */
    private void checkPhoneRegistered() {
        //检查输入手机号是否已注册
        setInputsEnabled(false);
        String mobile = mobileEditText.getText().toString();
        requestType = 3;
        mobileAccount.setCardNo(mobile);
        Map<String, String> data = RequestHelper.buildRequestParams("PhoneIsRegister");//接口服务代码
        data.put("BuExtend1", mobile);  //手机号

        data.put("md5", RequestHelper.signParams(data));

        Map<String, String> postParams = RequestHelper.encryptMap(data);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), postParams, apiCallback);
    }

    private void finishWithNewUser(){
        // Sets cardNo again even when onActivityResult has just replaced mobileAccount with the
        // object returned from the password screen.
        mobileAccount.setCardNo(mobileEditText.getText().toString());
        Intent retIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("action", "newUserRegister");  //新用户注册成功，已登录成功
        bundle.putParcelable("mobileAccount", mobileAccount);
        retIntent.putExtra("result", bundle);
        setResult(RESULT_OK, retIntent);

        Logger.logMessage("新用户注册页面 执行返回操作registeSuccess");
        finish();
    }

    /**
     * Returns registerExist with the typed number so the caller can switch to login; mobileAccount
     * holds the cardNo set by the last check.
     */
    private void finishWithExistingUser(){
        Intent retIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("action", "registerExist");    //新用户注册时已经是老用户，切换到老用户登录界面
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putString("mobileNumberFull", mobileEditText.getText().toString());
        retIntent.putExtra("result", bundle);
        setResult(RESULT_OK, retIntent);

        Logger.logMessage("新用户注册页面 执行返回操作registerExist");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled; any other result just goes to super.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String action = IntentExtras.getResultExtra(data, "action").toString();
            if(action.equals("setupPassword")) { //已设置主账户密码
                Logger.logMessage("新用户注册页面 设置密码返回");
                // The returned account replaces the local one, and finishWithNewUser then sets its
                // cardNo from the phone field again.
                mobileAccount = (CardInfo)IntentExtras.getResultParcelable(data, "mobileAccount");

                finishWithNewUser();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setupToolbar and initViews look up their views.
        super.onCreate(savedInstanceState);
        //竖屏进入
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //加载布局
        setContentView(R.layout.activity_new_user_register);
        //设置状态栏颜色
        setStatusBarColor(Color.parseColor("#ffffff"));
        //生成ActionBar，标题：注册
        setupToolbar("注册");
        //初始化控件
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep touching requestCodeView after the screen is
        // destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }
}
