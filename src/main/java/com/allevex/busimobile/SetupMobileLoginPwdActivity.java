/*
 * Lets a mobile account holder set a 6 to 12 character login password with a secure on-screen
 * keyboard, then registers it with the server. onCreate builds the toolbar and calls
 * setupListeners, which binds views, reads the intent extras and prepares the keyboard. Submitting
 * checks the agreement tag and that both passwords match, then submitRegistration signs, encrypts
 * and posts a "PhoneReg" request. registerCallback forwards the reply through resultHandler, and
 * handleRegisterResult unwraps, decrypts and signature-checks it. On success it writes the results
 * into mobileAccount and returns that account to the caller.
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
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.allevex.keyboard.usafe.SafeInputView;
import com.allevex.keyboard.usafe.SafeKeyboardView;
import com.allevex.model.CardInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.Map;

public class SetupMobileLoginPwdActivity extends BaseAppCompatActivity {
    /**
     * Comes from the "params" bundle and stays null if "mobileAccount" is absent;
     * handleRegisterResult writes the registration results into it, and finishWithResult returns
     * it to the caller.
     */
    private CardInfo mobileAccount = null;                  // 手机账户

    /**
     * Full number from the "mobileNumberFull" extra, sent as strUserCode; it stays empty when the
     * extra is missing.
     */
    private String mobileNumber = "";                        // 手机号码

    private TextView mobileInfoView = null;           // 手机账户信息
    private SafeInputView passwordInput = null;              // 登录密码
    private ImageView passwordClearIcon = null;
    private SafeInputView confirmPasswordInput = null;       // 确认密码
    private ImageView confirmPasswordClearIcon = null;
    private Button submitButton = null;                 // 确定按钮
    private LinearLayout agreementLayout = null;        // 相关协议区域
    private ImageView agreeCheckedIcon = null;          // 选中
    private ImageView agreeUncheckedIcon = null;        // 没有选中图标
    private TextView userServiceView = null;                  // 用户服务
    private TextView privacyView = null;                      // 隐私协议
    private SafeKeyboardView keyboardView = null;

    /**
     * Status listener for the secure keyboard: codes 0 and 1 are ignored, and any other code is
     * only logged together with its message.
     */
    private SafeKeyboardView.ResultListener keyboardListener = new SafeKeyboardView.ResultListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(final int code, final String message) {
            switch (code) {
                case 0:
                    break;
                case 1:
                    break;
                default:
                    Logger.logMessage(String.format("密码键盘回调：code=%d message=%s", code, message));
                    break;
            }
        }
    };

    /**
     * 显示工具条
     */
    private void setupToolbar(String title) {
        // The back title only finishes the activity without calling setResult, so the caller
        // receives the default canceled result.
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
     * Must run before every other setup step, because all later methods dereference these fields.
     */
    private void bindViews() {
        mobileInfoView = (TextView) findViewById(R.id.textViewMobileInfo);
        passwordInput = (SafeInputView) findViewById(R.id.safeInputViewPwd);
        passwordClearIcon = (ImageView) findViewById(R.id.imageViewPwd);
        confirmPasswordInput = (SafeInputView) findViewById(R.id.safeInputViewConfirmPwd);
        confirmPasswordClearIcon = (ImageView) findViewById(R.id.imageViewConfirmPwd);
        submitButton = (Button) findViewById(R.id.buttonOK);
        agreementLayout = (LinearLayout) findViewById(R.id.linearLayoutCheck);
        agreeCheckedIcon = (ImageView) findViewById(R.id.imageViewCheck);
        agreeUncheckedIcon = (ImageView) findViewById(R.id.imageViewCheckNo);
        userServiceView = (TextView) findViewById(R.id.textViewUserService);
        privacyView = (TextView) findViewById(R.id.textViewPrivate);
        keyboardView = (SafeKeyboardView) findViewById(R.id.safeKeyboardView);
    }

    /**
     * Order matters: readIntentParams writes into mobileInfoView, so views are bound first, and
     * the keyboard is configured before refreshSubmitState reads the field text.
     */
    private void setupListeners() {
        bindViews();
        readIntentParams();
        setupKeyboard();

        refreshSubmitState();
        TextStyleUtils.setHintStyle(passwordInput, ServiceCodes.retryLimit, null);
        TextStyleUtils.setHintStyle(confirmPasswordInput, ServiceCodes.retryLimit, null);

        // Every edit to either password field re-evaluates the submit button and the clear icons.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitState();
            }
        });

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitState();
            }
        });

        // Wipes the field and returns focus to it, so the user can type again straight away.
        passwordClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.clearText();
                passwordInput.requestFocus();
            }
        });

        confirmPasswordClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordInput.clearText();
                confirmPasswordInput.requestFocus();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the secure keyboard before either the agreement dialog or the request
                // takes over the screen.
                if (passwordInput != null) keyboardView.hide();

                // The agreement state lives in the checked icon's tag as a Boolean. The tag is set
                // to true further down in this method, so it already holds a value by the time any
                // click arrives.
                boolean bChecked = (Boolean) agreeCheckedIcon.getTag();
                if (!bChecked) {
                    ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(SetupMobileLoginPwdActivity.this, true);
                    builder.setTitle("温馨提示");
                    // Names both agreement links by their current on-screen text.
                    builder.setMessage(String.format("请阅读并同意\n%s及%s", userServiceView.getText(), privacyView.getText()));
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }

                checkPasswordsAndSubmit();
            }
        });

        // The agreement starts accepted. The tag must be set before refreshAgreeState runs,
        // because that method unboxes it.
        agreeCheckedIcon.setTag(true);
        refreshAgreeState();
        // Tapping the row flips the tag and swaps which of the two icons is visible.
        agreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bChecked = (Boolean) agreeCheckedIcon.getTag();
                agreeCheckedIcon.setTag(!bChecked);
                refreshAgreeState();
            }
        });

        // Shows the user agreement from UrlConfig.getPayUrl() in a ProtocolDialog; both closing
        // and cancelling only dismiss it.
        userServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolDialog.Builder builder = new ProtocolDialog.Builder(SetupMobileLoginPwdActivity.this);
                builder.setTitle("公众通用户协议");
                builder.setUrl(UrlConfig.getPayUrl());
                builder.setCloseListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // Same dialog flow as the user agreement, but it loads UrlConfig.getReportUrl().
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolDialog.Builder builder = new ProtocolDialog.Builder(SetupMobileLoginPwdActivity.this);
                builder.setTitle("隐私保密协议");
                builder.setUrl(UrlConfig.getReportUrl());
                builder.setCloseListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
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
     * 刷新提交按钮颜色
     */
    private void refreshSubmitState() {
        // Enabled only when both fields hold at least 6 characters; for example, lengths 6 and 5
        // leave the button disabled and gray. The 12 character maximum comes from setMaxPwdLength,
        // and a mismatch between the fields is caught later in checkPasswordsAndSubmit.
        if (passwordInput.getText().toString().length() >= 6 && confirmPasswordInput.getText().toString().length() >= 6) {
            submitButton.setEnabled(true);
            submitButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }

        // Each clear icon is shown only while its field's trimmed text is non-empty.
        String inputValue = passwordInput.getText().toString().trim();
        if (inputValue.length() > 0) {
            passwordClearIcon.setVisibility(View.VISIBLE);
        } else {
            passwordClearIcon.setVisibility(View.GONE);
        }

        inputValue = confirmPasswordInput.getText().toString().trim();
        if (inputValue.length() > 0) {
            confirmPasswordClearIcon.setVisibility(View.VISIBLE);
        } else {
            confirmPasswordClearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Makes exactly one of the two icons visible to match the tag, and returns that state.
     */
    private boolean refreshAgreeState() {
        boolean bChecked = (Boolean) agreeCheckedIcon.getTag();
        if (bChecked) {
            agreeCheckedIcon.setVisibility(View.VISIBLE);
            agreeUncheckedIcon.setVisibility(View.GONE);
        } else {
            agreeCheckedIcon.setVisibility(View.GONE);
            agreeUncheckedIcon.setVisibility(View.VISIBLE);
        }

        return bChecked;
    }

    private void checkPasswordsAndSubmit() {
        // Compares getPasswordText of both fields, unlike the getText length checks above. A
        // mismatch shows a dialog and stops; a match goes on to registration.
        if (!passwordInput.getPasswordText().equals(confirmPasswordInput.getPasswordText())) {
            ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, true);
            builder.setTitle("温馨提示");
            builder.setMessage("新登录密码和确认新密码不一致，请检查后重新输入");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }

        submitRegistration();
    }

    /**
     * Locks the form while a request is pending. Re-enabling delegates to refreshSubmitState, so
     * the button reflects the current lengths rather than turning on unconditionally.
     */
    private void setInputsEnabled(boolean isEnabled) {
        passwordInput.setEnabled(isEnabled);
        confirmPasswordInput.setEnabled(isEnabled);
        passwordClearIcon.setEnabled(isEnabled);
        confirmPasswordClearIcon.setEnabled(isEnabled);

        if (isEnabled) {
            refreshSubmitState();
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    /**
     * Clears both fields, attaches them to the shared keyboard with a 12 character cap, starts it
     * with keyboardListener, binds it to the first field and hides it. resultHandler calls this
     * again after each response, so the user re-enters both passwords after a failed attempt.
     */
    private void setupKeyboard() {
        passwordInput.clearText();
        passwordInput.setKeyboardView(keyboardView);
        passwordInput.setMaxPwdLength(12);
        confirmPasswordInput.clearText();
        confirmPasswordInput.setKeyboardView(keyboardView);
        confirmPasswordInput.setMaxPwdLength(12);
        keyboardView.start(keyboardListener);
        keyboardView.bindInput(passwordInput, 12);
        keyboardView.hide();
    }

    //=============================== 网络回调相关 ==================================

    private static int registerInProgress;  // 注册操作等待网络回调的标记

    /**
     * Packs the three results into a Bundle and sends them to resultHandler, so all UI work
     * happens in handleMessage. The keys "netCode", "ServerCode" and "ServerMessage" must match
     * those read there.
     */
    private SimpleHttpCallback registerCallback = new SimpleHttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, serverCode, serverMessage));

            Bundle bundle = new Bundle();
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message message = new Message();
            message.setData(bundle);
            resultHandler.sendMessage(message);
        }
    }; // end of registerCallback

    /**
     * 网络回调数据
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");

            // Any netCode other than 200 shows a connection toast. With a registration pending,
            // 200 goes to handleRegisterResult and other codes are only logged; in both cases the
            // fields are reset and the form is unlocked.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }

            // 手机账户注册
            if (registerInProgress == 1) {
                if (netCode == 200) {
                    handleRegisterResult(serverMessage);
                } else {
                    Logger.logMessage("手机账户注册时通信错误：netCode=" + netCode);
                }

                setupKeyboard();
                setInputsEnabled(true);
            }
        }
    }; // end of resultHandler

    /**
     * A null reply only shows a toast. Otherwise resultCode and resultMsg are read from the raw
     * text. If ProtocolParser.parseResult converts it, the converted text replaces both values.
     */
    private void handleRegisterResult(String httpResult) {
        if (httpResult == null) {
            ToastUtil.showToast("通信异常");
            return;
        }

        int retcode = JsonUtils.getIntFromJsonText(httpResult, "resultCode");
        String retmesg = JsonUtils.getStringFromJsonText(httpResult, "resultMsg");
        // A one-element array that serves as the out-parameter for parseResult.
        String mesgNoEncrypt[] = new String[1];
        if (ProtocolParser.parseResult(httpResult, mesgNoEncrypt)) {
            Logger.logMessage("转换后的响应报文已解析");
            retcode = JsonUtils.getIntFromJsonText(mesgNoEncrypt[0], "resultCode");
            retmesg = JsonUtils.getStringFromJsonText(mesgNoEncrypt[0], "resultMsg");
        }

        // A non-zero resultCode shows resultMsg directly; only when it is 0 is resultMsg treated
        // as an encrypted payload.
        if (retcode != 0) {
            ToastUtil.showToast(retmesg);
            Logger.logMessage("手机账户注册返回失败：" + retmesg);
            return;
        }

        // On success, resultMsg holds the encrypted inner JSON rather than readable text.
        String jsonText = RequestHelper.decryptValue(retmesg);
        Logger.logMessage("手机账户注册返回的JSON已解密");

        Map<String, String> jsonMap = RequestHelper.parseJsonToMap(jsonText);
        // The signature is checked on the decrypted map before any account field is touched, so a
        // bad signature leaves mobileAccount unchanged.
        if (!RequestHelper.verifySign(jsonMap)) {
            ToastUtil.showToast("签名错误");
            return;
        }

        int code = JsonUtils.getIntFromJsonText(jsonText, "code");
        String description = JsonUtils.getStringFromJsonText(jsonText, "description");
        String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
        String responseid = JsonUtils.getStringFromJsonText(jsonText, "responseid");
        String time = JsonUtils.getStringFromJsonText(jsonText, "time");

        // Success needs both code 0 and responseid "PhoneReg", the request type built in
        // submitRegistration. Code 1000 gets a generic failure toast, and any other code shows the
        // server's description.
        if (code == 0 && responseid.equals("PhoneReg")) {
            String strAppOpenID = JsonUtils.getStringFromJsonText(jsonText, "strAppOpenID");
            String strPinExpire = JsonUtils.getStringFromJsonText(jsonText, "strPinExpire");
            String strAccoCert = JsonUtils.getStringFromJsonText(jsonText, "strAccoCert");
            String strAccoCertValidTime = JsonUtils.getStringFromJsonText(jsonText, "strAccoCertValidTime");

            // The validity time arrives as text and is converted with NumberParser.safeParseInt
            // before being stored.
            int nAccoCertValidTime = NumberParser.safeParseInt(strAccoCertValidTime);

            // Stores the results through the existing CardInfo setters: open ID via setCardName,
            // pin expiry via setBankName, certificate via setCardType and validity via
            // setCardStatus. This requires mobileAccount to have been supplied in the intent.
            mobileAccount.setCardName(strAppOpenID);
            mobileAccount.setBankName(strPinExpire);
            mobileAccount.setCardType(strAccoCert);
            mobileAccount.setCardStatus(nAccoCertValidTime);
            Logger.logMessage("手机账户注册成功");
            finishWithResult();
        } else if (code == 1000) {
            ToastUtil.showToast("注册失败");
            Logger.logMessage("手机账户注册时返回错误：code=" + code + " 原因：" + description);
        } else {
            ToastUtil.showToast(description);
            Logger.logMessage("手机账户注册时返回错误：code=" + code + " 原因：" + description);
        }
    }

    /**
     * 提交手机用户注册
     */
    private void submitRegistration() {
        // Locking the form and hiding the keyboard before sending stops a second submit while this
        // one is pending.
        setInputsEnabled(false);
        keyboardView.hide();

        final String password = passwordInput.getPasswordText();
        registerInProgress = 1;

        // The request carries the base "PhoneReg" parameters, the phone number, the password, the
        // keyboard device ID, and "decryptFieldName", which names strPwd.
        Map<String, String> map = RequestHelper.buildRequestParams("PhoneReg");
        map.put("strUserCode", mobileNumber);
        map.put("strPwd", password);
        map.put("dev_id", keyboardView.getDevID());
        map.put("decryptFieldName", "strPwd");

        // The signature is computed before "md5" is added, so it covers every other field but not
        // itself. The whole map is then encrypted and posted to the base URL.
        String md5 = RequestHelper.signParams(map);
        map.put("md5", md5);

        Map<String, String> encryptMap = RequestHelper.encryptMap(map);

        String requestUrl = UrlConfig.getBaseUrl();
        SimpleAsyncHttp.postWithDefaultHeaders(requestUrl, encryptMap, registerCallback);
    }

    /**
     * Returns the updated account inside a "result" bundle tagged with action "setupPassword",
     * with RESULT_OK.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle1 = new Bundle();
        bundle1.putString("action", "setupPassword");
        bundle1.putParcelable("mobileAccount", mobileAccount);
        intent.putExtra("result", bundle1);
        setResult(RESULT_OK, intent);

        Logger.logMessage("手机账户设置登录密码页面  执行返回上一级页面操作");
        finish();
    }

    @Override
    protected void onResume() {
        // Hands the current account to the base class each time the screen comes back to the
        // foreground.
        super.onResume();
        setMobileAccount(mobileAccount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_setup_mobile_login_pwd);
        setStatusBarColor(Color.parseColor("#ffffff"));

        setupToolbar("设置登录密码");
        // Runs after setContentView, because every view lookup depends on the inflated layout.
        setupListeners();

        // Parks focus on a separate EditText and calls RequestHelper.hideKeyboard on it, so
        // neither password field takes focus when the screen opens.
        EditText initInputFocus = (EditText) findViewById(R.id.editTextInitFocus);
        RequestHelper.hideKeyboard(this, initInputFocus);
        initInputFocus.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the phone number and clears both password fields when the activity is destroyed.
        mobileNumber = null;
        passwordInput.clearText();
        confirmPasswordInput.clearText();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the secure keyboard is showing, Back only hides it; otherwise default back
        // handling runs. Any other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果当前打开了键盘，那么就不要执行返回操作了
            if (!keyboardView.isShowing()) {
                return super.onKeyDown(keyCode, event);
            } else {
                keyboardView.hide();
                return false;
            }
        }

        return false;
    }

    /**
     * 读取传入的参数
     */
    @SuppressLint("DefaultLocale")
    private void readIntentParams() {
        // Without a "params" bundle, mobileAccount stays null and mobileNumber stays empty.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("params");
        if (bundle == null) return;

        if (bundle.containsKey("mobileAccount")) {
            mobileAccount = (CardInfo) bundle.getParcelable("mobileAccount");
            // The prompt shows the masked number and the 6 to 12 range, which match the minimum in
            // refreshSubmitState and the cap from setupKeyboard.
            mobileInfoView.setText(String.format("%s 用户，请设置%d-%d位登录密码", mobileAccount.getMaskedNo(" "), 6, 12));
        }

        if (bundle.containsKey("mobileNumberFull")) {
            mobileNumber = bundle.getString("mobileNumberFull");
        }
    }
}
