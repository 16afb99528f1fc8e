/*
 * Resets a login password after the user proves ownership with an SMS code, in three chained
 * server requests. requestSmsCode sends SendVerificationCode and starts a countdown on the request
 * label. The OK button leads through checkAndSubmit to submitLogin (PhoneLogin, with the SMS code
 * as the password); only when that response succeeds does submitResetPassword send PhoneResetPwd,
 * and its success returns to the caller with RESULT_OK. All three requests share networkCallback,
 * which hands results to responseHandler; requestStep, set just before each send, tells the
 * handler which response parser to run. Every parser unwraps an outer resultCode/resultMsg
 * envelope, decrypts the business JSON, checks its signature and then checks its inner code.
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
import com.allevex.customcontrols.AppToolBar;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.model.CardInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.usafe.SafeInputView;
import com.allevex.keyboard.usafe.SafeKeyboardView;
import com.allevex.ui.ToastUtil;

import java.util.Map;

public class ForgetMobilePwdResetActivity extends BaseAppCompatActivity {

    private TextView mobileInfoView;

    private EditText smsCodeInput;

    private TextView requestCodeView;

    private SafeInputView newPwdInput;

    private ImageView newPwdClearIcon;

    private SafeInputView confirmPwdInput;

    private ImageView confirmPwdClearIcon;

    private Button okButton;

    private SafeKeyboardView keyboardView;

    /**
     * Posts only the countdown ticks; onDestroy removes them from this handler.
     */
    private Handler handler = new Handler();

    /**
     * 指示当前验证码倒计时线程是否要强制取消
     */
    private boolean countdownCancelled = false;

    /**
     * Supplied through the intent. After a successful PhoneLogin its fields are overwritten with
     * login data, and submitResetPassword reads two of them back, so it must be non-null by then.
     */
    private CardInfo mobileAccount = null;

    /**
     * Stays empty unless the intent supplies "mobileNumberFull"; when non-empty it is sent as the
     * user code with VerCodeUserType "0", otherwise mobileAccount.getCardName() is sent with "1".
     */
    private String mobileNumber = "";

    /**
     * 0 until the first request; set to 1, 2 or 3 by requestSmsCode, submitLogin and
     * submitResetPassword, and read by responseHandler to route each reply. A reply arriving while
     * it is 0 is ignored.
     */
    private int requestStep = 0;

    /**
     * Codes 0 and 1 from the secure keyboard are ignored; any other code is only logged.
     */
    private SafeKeyboardView.ResultListener keyboardListener = new SafeKeyboardView.ResultListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int i, String s) {
            switch (i) {
                case 0:
                    break;
                case 1:
                    break;
                default:
                    Logger.logMessage(String.format("密码键盘回调：code=%d message=%s", i, s));
                    break;
            }
        }
    };

    /**
     * secondsLeft lives in this single runnable instance, so every countdown shares it and the
     * reset branch must restore it to 59 for the next one.
     */
    private Runnable countdownRunnable = new Runnable() {
        int secondsLeft = 59;

        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            // Post-decrement shows the current value, then lowers it. From 59 the label runs down
            // to "1秒". The run that shows "0秒" drops the counter to -1, falls into the else branch
            // and replaces the text with "获取验证码" in the same call. When countdownCancelled is set,
            // the next tick takes that branch early.
            requestCodeView.setText(String.format("%d秒", secondsLeft--));
            if (secondsLeft >= 0 && !countdownCancelled) {
                requestCodeView.setEnabled(false);
                requestCodeView.setTextColor(Color.parseColor("#666666"));
                handler.postDelayed(this, 1000);
            } else {
                secondsLeft = 59;
                requestCodeView.setEnabled(true);
                requestCodeView.setText("获取验证码");
                requestCodeView.setTextColor(Color.parseColor("#0291D5"));
            }
        }
    };

    /**
     * Does no UI work itself. It copies the network code, server code and message into a Bundle
     * and passes it to responseHandler, so the handling runs on the thread whose looper that
     * handler was created on.
     */
    private SimpleHttpCallback networkCallback = new SimpleHttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int gztEnvCode, String description) {
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, gztEnvCode, description));

            Bundle httpResult = new Bundle();
            httpResult.putInt("netCode", netCode);
            httpResult.putInt("ServerCode", gztEnvCode);
            httpResult.putString("ServerMessage", description);
            Message httpMessage = new Message();
            httpMessage.setData(httpResult);

            responseHandler.sendMessage(httpMessage);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int netCode = data.getInt("netCode");
            int serverCode = data.getInt("ServerCode");
            String message = data.getString("ServerMessage");

            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }
            // After the SMS request the code field is re-enabled and focused whether or not the
            // network call succeeded.
            if (requestStep == 1) {
                if (netCode == 200)
                    handleSmsCodeResponse(message);
                else {
                    countdownCancelled = true;
                    requestCodeView.setEnabled(true);
                    Logger.logMessage("取短信验证码时通信错误：netCode=" + netCode);
                }
                smsCodeInput.setEnabled(true);
                smsCodeInput.requestFocus();
            } else if (requestStep == 2) {
                if (netCode == 200)
                    handleLoginResponse(message);
                else {
                    countdownCancelled = true;
                    requestCodeView.setEnabled(true);
                    smsCodeInput.setText("");
                    setupKeyboard();
                    setInputsEnabled(true);
                    Logger.logMessage("验证码登录时通信错误：netCode=" + netCode);
                }
            } else if (requestStep == 3) {
                if (netCode == 200)
                    handleResetResponse(message);
                else {
                    Logger.logMessage("验证码登录时通信错误：netCode=" + netCode);
                }
                setupKeyboard();
                countdownCancelled = true;
                requestCodeView.setEnabled(true);
                smsCodeInput.setText("");
                setInputsEnabled(true);
            }
        }
    };

    /**
     * Delegates the toolbar setup to the base-class overload, then sets the title. The left title
     * closes the screen without calling setResult.
     */
    private void initToolBar(String title) {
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

    /**
     * A null payload or any failure along the way cancels the countdown and re-enables the label.
     * On success the countdown keeps running and only the code field is enabled.
     */
    private void handleSmsCodeResponse(String payload) {
        if (payload == null) {
            countdownCancelled = true;
            requestCodeView.setEnabled(true);
            ToastUtil.showToast("通信异常");
            return;
        }
        // 获取外层响应报文
        int resultCode = JsonUtils.getIntFromJsonText(payload, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(payload, "resultMsg");
        // One-element array used as an out-parameter. When parseResult returns true it holds a
        // converted response, and resultCode/resultMsg are read again from it instead of from the
        // raw payload.
        String[] newPayload = new String[1];
        if (ProtocolParser.parseResult(payload, newPayload)) {
            Logger.logMessage("转换后的响应报文=" + newPayload[0]);
            resultCode = JsonUtils.getIntFromJsonText(newPayload[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(newPayload[0], "resultMsg");
        }
        if (resultCode != 0) {
            countdownCancelled = true;
            requestCodeView.setEnabled(true);
            ToastUtil.showToast(resultMsg);
        } else {
            // 对业务数据进行解密
            String jsonText = RequestHelper.decryptValue(resultMsg);
            Logger.logMessage("短信验证码返回的JSON：" + jsonText);

            // 对解密后的业务报文进行签名校验
            Map busiResponse = RequestHelper.parseJsonToMap(jsonText);
            if (!RequestHelper.verifySign(busiResponse)) {
                countdownCancelled = true;
                requestCodeView.setEnabled(true);
                ToastUtil.showToast("签名错误");
                return;
            }
            int code = JsonUtils.getIntFromJsonText(jsonText, "code");
            String description = JsonUtils.getStringFromJsonText(jsonText, "description");
            String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
            String responseid = JsonUtils.getStringFromJsonText(jsonText, "responseid");
            String time = JsonUtils.getStringFromJsonText(jsonText, "time");
            String strExtend1 = JsonUtils.getStringFromJsonText(jsonText, "strExtend1");
            if (code != 0) {
                countdownCancelled = true;
                requestCodeView.setEnabled(true);
                ToastUtil.showToast("通信失败");
                Logger.logMessage("取短信验证码时返回错误：code=" + code + " 原因：" + description);
            } else {
                smsCodeInput.setEnabled(true);
                Logger.logMessage("取短信验证码成功");
            }
        }
    }

    /**
     * Enabling does not force the OK button on; it re-runs updateButtonState so the button still
     * follows the field lengths.
     */
    private void setInputsEnabled(boolean enabled) {
        smsCodeInput.setEnabled(enabled);
        newPwdInput.setEnabled(enabled);
        confirmPwdInput.setEnabled(enabled);
        newPwdClearIcon.setEnabled(enabled);
        confirmPwdClearIcon.setEnabled(enabled);
        if (enabled)
            updateButtonState();
        else {
            okButton.setEnabled(false);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    /**
     * Every failure path performs the same recovery as responseHandler's network-error branch:
     * cancel the countdown, clear the SMS code, wipe the passwords and re-enable the inputs.
     */
    private void handleLoginResponse(String payload) {
        if (payload == null) {
            countdownCancelled = true;
            requestCodeView.setEnabled(true);
            smsCodeInput.setText("");
            setupKeyboard();
            setInputsEnabled(true);
            ToastUtil.showToast("通信异常");
            return;
        }
        // 获取外层响应报文
        int resultCode = JsonUtils.getIntFromJsonText(payload, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(payload, "resultMsg");
        String[] newPayload = new String[1];
        if (ProtocolParser.parseResult(payload, newPayload)) {
            Logger.logMessage("转换后的响应报文=" + newPayload[0]);
            resultCode = JsonUtils.getIntFromJsonText(newPayload[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(newPayload[0], "resultMsg");
        }
        if (resultCode != 0) {
            countdownCancelled = true;
            requestCodeView.setEnabled(true);
            smsCodeInput.setText("");
            setupKeyboard();
            setInputsEnabled(true);
            ToastUtil.showToast(resultMsg);
            Logger.logMessage("验证码登录返回失败：" + resultMsg);
        } else {
            // 对业务数据进行解密
            String jsonText = RequestHelper.decryptValue(resultMsg);

            // 对解密后的业务报文进行签名校验
            Map busiResponse = RequestHelper.parseJsonToMap(jsonText);
            if (!RequestHelper.verifySign(busiResponse)) {
                countdownCancelled = true;
                requestCodeView.setEnabled(true);
                smsCodeInput.setText("");
                setupKeyboard();
                setInputsEnabled(true);
                ToastUtil.showToast("签名错误");
                return;
            }
            int code = JsonUtils.getIntFromJsonText(jsonText, "code");
            String description = JsonUtils.getStringFromJsonText(jsonText, "description");
            String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
            String responseid = JsonUtils.getStringFromJsonText(jsonText, "responseid");
            String time = JsonUtils.getStringFromJsonText(jsonText, "time");
            String strAppOpenID = JsonUtils.getStringFromJsonText(jsonText, "strAppOpenID");
            String strPinExpire = JsonUtils.getStringFromJsonText(jsonText, "strPinExpire");
            String strAccoCert = JsonUtils.getStringFromJsonText(jsonText, "strAccoCert");
            String covAccount = JsonUtils.getStringFromJsonText(jsonText, "strAccoCertValidTime");
            int nAccoCertValidTime = NumberParser.safeParseInt(covAccount);
            if (code != 0) {
                ToastUtil.showToast(description);

                countdownCancelled = true;
                requestCodeView.setEnabled(true);
                smsCodeInput.setText("");
                setupKeyboard();
                setInputsEnabled(true);
            } else {
                // Login results are stored in mobileAccount's fields: card name holds
                // strAppOpenID, bank name holds strPinExpire, card type holds strAccoCert and card
                // status holds the parsed strAccoCertValidTime. submitResetPassword depends on
                // this mapping.
                mobileAccount.setCardName(strAppOpenID);
                mobileAccount.setBankName(strPinExpire);
                mobileAccount.setCardType(strAccoCert);
                mobileAccount.setCardStatus(nAccoCertValidTime);
                Logger.logMessage("验证码登录成功");

                // 验证码登录成功，紧接着执行重置登录密码
                submitResetPassword();
            }
        }
    }

    /**
     * Failures here only clear the SMS code and show a message. Restoring the password fields and
     * inputs is left to responseHandler, which runs after this method returns.
     */
    private void handleResetResponse(String payload) {
        if (payload == null) {
            smsCodeInput.setText("");
            ToastUtil.showToast("通信异常");
            return;
        }
        // 获取外层响应报文
        int resultCode = JsonUtils.getIntFromJsonText(payload, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(payload, "resultMsg");
        String[] newPayload = new String[1];
        if (ProtocolParser.parseResult(payload, newPayload)) {
            Logger.logMessage("转换后的响应报文=" + newPayload[0]);
            resultCode = JsonUtils.getIntFromJsonText(newPayload[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(newPayload[0], "resultMsg");
        }
        if (resultCode != 0) {
            smsCodeInput.setText("");
            ToastUtil.showToast(resultMsg);
            Logger.logMessage("重置登录密码返回失败：" + resultMsg);
        } else {
            // 对业务数据进行解密
            String jsonText = RequestHelper.decryptValue(resultMsg);
            Logger.logMessage("重置登录密码返回的JSON：" + jsonText);

            // 对解密后的业务报文进行签名校验
            Map busiResponse = RequestHelper.parseJsonToMap(jsonText);
            if (!RequestHelper.verifySign(busiResponse)) {
                smsCodeInput.setText("");
                ToastUtil.showToast("签名错误");
                return;
            }
            int code = JsonUtils.getIntFromJsonText(jsonText, "code");
            String description = JsonUtils.getStringFromJsonText(jsonText, "description");
            String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
            String responseid = JsonUtils.getStringFromJsonText(jsonText, "responseid");
            String time = JsonUtils.getStringFromJsonText(jsonText, "time");
            if (code != 0) {
                ToastUtil.showToast(description);
            } else {
                Logger.logMessage("登录密码修改成功");
                finishWithResult();
            }
        }
    }

    /**
     * Must run before any other method touches these view fields; initViews calls it first.
     */
    private void bindViews() {
        mobileInfoView = (TextView) findViewById(R.id.textViewMobileInfo);
        smsCodeInput = (EditText) findViewById(R.id.editTextSMAuthCode);
        requestCodeView = (TextView) findViewById(R.id.textViewRequestAuthCode);
        newPwdInput = (SafeInputView) findViewById(R.id.safeInputViewPwd);
        newPwdClearIcon = (ImageView) findViewById(R.id.imageViewPwdCancel);
        confirmPwdInput = (SafeInputView) findViewById(R.id.safeInputViewConfirmPwd);
        confirmPwdClearIcon = (ImageView) findViewById(R.id.imageViewConfirmPwdCancel);
        okButton = (Button) findViewById(R.id.buttonOK);
        keyboardView = (SafeKeyboardView) findViewById(R.id.safeKeyboardView);
    }

    /**
     * Without a "params" bundle, mobileAccount stays null and mobileNumber stays empty.
     */
    private void readIntentParams() {
        Intent intent = getIntent();
        Bundle params = intent.getBundleExtra("params");
        if (params == null) {
            return;
        }
        if (params.containsKey("mobileAccount"))
            mobileAccount = params.getParcelable("mobileAccount");
        if (params.containsKey("mobileNumberFull"))
            mobileNumber = params.getString("mobileNumberFull");
    }

    /**
     * 清空密码框内容并挂接密码键盘，启动后先隐藏
     */
    private void setupKeyboard() {
        newPwdInput.clearText();
        newPwdInput.setKeyboardView(keyboardView);
        // This 12 matches the InputFilter.LengthFilter(12) set on both password fields in
        // initViews. Because this method also runs after each failed login or reset, both
        // passwords are wiped whenever the user must retry.
        newPwdInput.setMaxPwdLength(12);
        confirmPwdInput.clearText();
        confirmPwdInput.setKeyboardView(keyboardView);
        confirmPwdInput.setMaxPwdLength(12);

        keyboardView.start(keyboardListener);
        keyboardView.bindInput(newPwdInput, 12);
        keyboardView.hide();
    }

    /**
     * readIntentParams must come before the mobileAccount check below. The early updateButtonState
     * call leaves the OK button disabled because every field starts empty.
     */
    private void initViews() {
        bindViews();
        readIntentParams();

        updateButtonState();

        setupKeyboard();

        if (mobileAccount != null)
            mobileInfoView.setText(String.format("请输入%s收到的短信验证码", mobileAccount.getMaskedNo(" ")));

        TextStyleUtils.setEditHintStyle(smsCodeInput, ServiceCodes.retryLimit, null);
        // Caps the code at 6 characters. Together with updateButtonState's at-least-6 check, the
        // OK button enables only at exactly 6.
        smsCodeInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(6)
        });
        smsCodeInput.addTextChangedListener(new TextWatcher() {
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
        smsCodeInput.setEnabled(true);

        TextStyleUtils.setEditHintStyle(newPwdInput, ServiceCodes.retryLimit, null);
        // Caps the new password at 12 characters; with updateButtonState's minimum, an accepted
        // password has 6 to 12.
        newPwdInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(12)
        });
        newPwdInput.addTextChangedListener(new TextWatcher() {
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

        TextStyleUtils.setEditHintStyle(confirmPwdInput, ServiceCodes.retryLimit, null);
        confirmPwdInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(12)
        });
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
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

        newPwdClearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newPwdInput.clearText();
                newPwdInput.requestFocus();
            }
        });

        confirmPwdClearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmPwdInput.clearText();
                confirmPwdInput.requestFocus();
            }
        });

        // Each tap starts a new SMS request, but requestSmsCode disables this label at once, so it
        // cannot be tapped again until the countdown ends or is cancelled.
        requestCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });

        // Hides the secure keyboard, then validates and submits.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardView != null)
                    keyboardView.hide();
                checkAndSubmit();
            }
        });
    }

    /**
     * The button enables only when all three fields have at least 6 characters. For example, a
     * 5-character code keeps it disabled even if both passwords are 8 characters. Each clear icon
     * appears only when its field holds non-blank text.
     */
    private void updateButtonState() {
        if (smsCodeInput.getText().toString().length() >= 6 &&
                newPwdInput.getText().toString().length() >= 6 &&
                confirmPwdInput.getText().toString().length() >= 6) {
            okButton.setEnabled(true);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            okButton.setEnabled(false);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }

        if (newPwdInput.getText().toString().trim().length() > 0) {
            newPwdClearIcon.setVisibility(View.VISIBLE);
        } else {
            newPwdClearIcon.setVisibility(View.GONE);
        }
        if (confirmPwdInput.getText().toString().trim().length() > 0) {
            confirmPwdClearIcon.setVisibility(View.VISIBLE);
        } else {
            confirmPwdClearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Compares getPasswordText values, not the displayed getText. A mismatch shows a one-button
     * dialog and sends nothing. A match sends only the login request; the reset follows from
     * handleLoginResponse.
     */
    private void checkAndSubmit() {
        String newPwd = newPwdInput.getPasswordText();
        String newPwdAgain = confirmPwdInput.getPasswordText();
        if (!newPwd.equals(newPwdAgain)) {
            ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(ForgetMobilePwdResetActivity.this, true);
            builder.setTitle("温馨提示");
            builder.setMessage("两次密码输入不一致，请重新输入");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ThreeButtonDialog dialog = builder.create();
            dialog.show();
        } else {
            submitLogin();
        }
    }

    /**
     * requestStep is set before posting so the reply is routed to handleSmsCodeResponse. The first
     * countdown tick runs 100 ms after the request is posted.
     */
    private void requestSmsCode() {
        requestStep = 1;
        // A tick still pending from a cancelled countdown is dropped, and the counter is reset to
        // 59 by running the cancelled branch once.
        handler.removeCallbacks(countdownRunnable);
        if (countdownCancelled)
            countdownRunnable.run();
        countdownCancelled = false;
        requestCodeView.setEnabled(false);
        smsCodeInput.setText("");

        Map<String, String> params = RequestHelper.buildRequestParams("SendVerificationCode");
        String isCardNoFlag = "";
        if (mobileNumber.length() > 0) {
            params.put("strUserCode", mobileNumber);
            isCardNoFlag = "0";
        } else {
            params.put("strUserCode", mobileAccount.getCardName());
            isCardNoFlag = "1";
        }
        params.put("VerCodeUserType", isCardNoFlag);
        // The signature is computed over the plain map after every field, including
        // VerCodeUserType, has been added. Only then is the map encrypted, so adding a field after
        // this line would leave it unsigned.
        params.put("md5", RequestHelper.signParams(params));
        params = RequestHelper.encryptMap(params);

        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), params, networkCallback);
        handler.postDelayed(countdownRunnable, 100);
    }

    /**
     * Disables all inputs and the OK button until responseHandler handles the reply. The SMS code
     * is sent as strPwd together with nPwdFlag "2".
     */
    private void submitLogin() {
        requestStep = 2;
        setInputsEnabled(false);

        Map<String, String> params = RequestHelper.buildRequestParams("PhoneLogin");
        String isCardNoFlag = "";
        if (mobileNumber.length() > 0) {
            params.put("strUserCode", mobileNumber);
            isCardNoFlag = "0";
        } else {
            params.put("strUserCode", mobileAccount.getCardName());
            isCardNoFlag = "1";
        }
        params.put("VerCodeUserType", isCardNoFlag);
        params.put("nPwdFlag", "2");
        params.put("strPwd", smsCodeInput.getText().toString());
        params.put("md5", RequestHelper.signParams(params));
        params = RequestHelper.encryptMap(params);

        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), params, networkCallback);
    }

    /**
     * No inputs are re-enabled here: they stay disabled from submitLogin until responseHandler
     * restores them after this reply. strUserCode and strAppOpenID come from the values
     * handleLoginResponse stored in mobileAccount's card type and card name.
     */
    private void submitResetPassword() {
        requestStep = 3;

        Map<String, String> params = RequestHelper.buildRequestParams("PhoneResetPwd");
        params.put("strUserCode", mobileAccount.getCardType());
        params.put("nCodeType", "1");
        params.put("strAppOpenID", mobileAccount.getCardName());
        params.put("strNewPwd", newPwdInput.getPasswordText());
        params.put("dev_id", keyboardView.getDevID());
        // Names strNewPwd as the field this entry refers to; the password itself comes from the
        // secure input, and dev_id from the secure keyboard.
        params.put("decryptFieldName", "strNewPwd");
        params.put("md5", RequestHelper.signParams(params));
        params = RequestHelper.encryptMap(params);

        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), params, networkCallback);
    }

    /**
     * The caller receives a "result" bundle with action "forgetMobilePwdReset" and the
     * mobileAccount updated by the login step.
     */
    private void finishWithResult() {
        ToastUtil.showToast("重置登录密码成功");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("action", "forgetMobilePwdReset");
        bundle.putParcelable("mobileAccount", mobileAccount);
        intent.putExtra("result", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * setContentView must come before initToolBar and initViews, because both look up views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_forget_mobile_pwd_reset);
        setStatusBarColor(Color.parseColor("#ffffff"));

        initToolBar("重置登录密码");

        initViews();

        // Focus goes to editTextInitFocus after the soft keyboard is hidden, so none of the form's
        // inputs starts focused.
        EditText editTextInitFocus = (EditText) findViewById(R.id.editTextInitFocus);
        RequestHelper.hideKeyboard(this, editTextInitFocus);
        editTextInitFocus.requestFocus();
    }

    /**
     * Removing pending ticks stops the countdown runnable from updating requestCodeView after the
     * activity is destroyed; both password fields are also cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countdownRunnable);
        newPwdInput.clearText();
        confirmPwdInput.clearText();
    }

    /**
     * Passes mobileAccount to the base class on every resume; it may still be null if the intent
     * lacked it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setMobileAccount(mobileAccount);
    }
}
