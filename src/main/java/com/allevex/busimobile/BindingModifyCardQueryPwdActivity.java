/*
 * Lets the user set a new numeric query password for a card account, typed on a secure keyboard.
 * onCreate sets up the toolbar, then setupListeners binds the views, reads both accounts from the
 * intent, resets the two secure inputs and wires their listeners. Each text change re-evaluates
 * the Next button. A press compares the two entries and, if they match, posts a signed, encrypted
 * CardResetPwd request. The HTTP callback forwards its result as a Message to resultHandler, which
 * checks the response and either returns RESULT_OK with both accounts or clears the inputs for
 * another try.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.helper.RequestHelper;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.keyboard.usafe.SafeInputView;
import com.allevex.keyboard.usafe.SafeKeyboardView;
import com.allevex.ui.ToastUtil;

import java.util.Map;

/**
 * <h1>绑定修改卡账户查询密码</h1>
 */
public class BindingModifyCardQueryPwdActivity extends BaseAppCompatActivity {

    /**
     * Marker stored in requestState while the reset request is pending; resultHandler handles a
     * reply only when requestState equals this value.
     */
    private static final int RESET_PASSWORD_TYPE = 1;
    /**
     * Static, so it is shared by every instance of this screen; sendResetRequest sets it before
     * posting and resultHandler reads it to choose how to handle the reply.
     */
    private static int requestState;
    private TextView promptView;
    private SafeInputView newPwdInput;
    private ImageView newPwdClearButton;
    private SafeInputView confirmPwdInput;
    private ImageView confirmPwdClearButton;
    private LinearLayout statePromptLayout;
    private TextView statePromptText;
    private Button nextButton;
    private SafeKeyboardView keyboardView;
    /**
     * 移动端账户
     */
    private CardInfo mobileAccount = null;
    /**
     * Supplies strUserCode and strCardOpenID for the request and is handed back in the result; it
     * stays null unless the intent's params bundle carries it.
     */
    private OrderInfo cardAccount = null;

    /**
     * 密码键盘回调
     */
    private SafeKeyboardView.ResultListener keyboardListener = new SafeKeyboardView.ResultListener() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onResult(int resultCode, String message) {
            // Result codes 0 and 1 pass silently; any other code is logged with its message.
            switch(resultCode) {
                case 0:
                case 1:
                    break;

                default:
                    Logger.logMessage(String.format("密码键盘回调：code=%d message=%s", resultCode, message));
                    break;
            }
        }
    };

    /**
     * 网络请求异步回调
     */
    private SimpleHttpCallback networkCallback = new SimpleHttpCallback() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onResult(int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s",
                    netCode, serverCode, serverMessage));

            // The codes are copied into a Bundle and posted through resultHandler, so the UI
            // updates run on the handler's thread rather than on whichever thread invokes this
            // callback.
            Bundle bundle = new Bundle();
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message message = new Message();
            message.setData(bundle);

            resultHandler.sendMessage(message);
        }
    };

    /**
     * 网络结果处理
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            int netCode = bundle.getInt("netCode");
            bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");

            // Any status other than 200 shows the failure toast, whatever request state is set.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }

            // Only a pending reset is handled: a 200 reply is parsed, and any other status clears
            // and re-enables the inputs so the user can retry.
            if (requestState == RESET_PASSWORD_TYPE) {
                if (netCode == 200) {
                    handleModifyResponse(serverMessage);
                } else {
                    resetInputs();
                    setInputsEnabled(true);
                    Logger.logMessage("修改卡账户查询密码时通信错误：netCode=" + netCode);
                }
            }
        }
    };

    /**
     * 设置标题栏
     *
     * @param title
     */
    private void initToolbar(String title) {
        AppToolBar toolbar = (AppToolBar) findViewById(R.id.appToolBar);
        initToolBar(toolbar);
        toolbar.setMainTitle(title);
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 显示错误提示
     */
    private void showStatePrompt(String message) {

        // A null message is treated as empty, so null or whitespace-only input hides the prompt;
        // otherwise "abc" is shown as "* abc".
        if (message == null) {
            message = "";
        }

        if (message.trim().length() <= 0) {
            statePromptLayout.setVisibility(View.GONE);
        } else {
            statePromptText.setText(String.format("* %s", message));
            statePromptLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置输入框是否可用
     *
     * @param enabled
     */
    private void setInputsEnabled(boolean enabled) {
        // Disabling the inputs and clear buttons blocks edits while a request is in flight;
        // re-enabling defers to updateNextButtonState so the button reflects the current lengths
        // instead of being switched on blindly.
        newPwdInput.setEnabled(enabled);
        confirmPwdInput.setEnabled(enabled);
        newPwdClearButton.setEnabled(enabled);
        confirmPwdClearButton.setEnabled(enabled);

        if (enabled) {
            updateNextButtonState();
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    /**
     * 处理修改密码响应
     *
     * @param result
     */
    private void handleModifyResponse(String result) {

        // A missing body is treated as a communication failure and the form is reset.
        if (result == null) {
            resetInputs();
            setInputsEnabled(true);
            ToastUtil.showToast("通信异常");
            return;
        }

        // The codes are first read from the raw text; if ProtocolParser can convert the reply, the
        // values from the converted message replace them.
        int retCode = JsonUtils.getIntFromJsonText(result, "resultCode");
        String desc = JsonUtils.getStringFromJsonText(result, "resultMsg");

        // One-element array used as an out parameter that parseResult fills.
        String[] message = new String[1];
        if (ProtocolParser.parseResult(result, message)) {
            Logger.logMessage("转换后的响应报文=" + message[0]);
            retCode = JsonUtils.getIntFromJsonText(message[0], "resultCode");
            desc = JsonUtils.getStringFromJsonText(message[0], "resultMsg");
        }

        // A nonzero outer resultCode means failure, with resultMsg as the text to show; on zero,
        // resultMsg carries an encrypted payload instead.
        if (retCode != 0) {
            resetInputs();
            setInputsEnabled(true);
            ToastUtil.showToast(desc);
            Logger.logMessage("修改卡账户查询密码返回失败：" + desc);
            return;
        } else {
            // The payload is decrypted to JSON, turned into a map and its signature checked; a
            // failed check rejects the reply before its code is trusted.
            String jsonText = RequestHelper.decryptValue(desc);
            Logger.logMessage("修改卡账户查询密码返回的JSON：" + jsonText);

            boolean verified = RequestHelper.verifySign(RequestHelper.parseJsonToMap(jsonText));
            if (!verified) {
                resetInputs();
                setInputsEnabled(true);
                ToastUtil.showToast("签名错误");
                return;
            }

            int code = JsonUtils.getIntFromJsonText(jsonText, "code");
            String description = JsonUtils.getStringFromJsonText(jsonText, "description");
            JsonUtils.getStringFromJsonText(jsonText, "md5");
            JsonUtils.getStringFromJsonText(jsonText, "responseid");
            JsonUtils.getStringFromJsonText(jsonText, "time");

            // A nonzero inner code shows the server's description under the fields and puts focus
            // back on the new-password input.
            if (code != 0) {
                resetInputs();
                setInputsEnabled(true);
                newPwdInput.requestFocus();
                showStatePrompt(description);
            } else {
                Logger.logMessage("修改卡账户查询密码成功");
                ToastUtil.showToast("查询密码修改成功");
                returnResult();
            }
        }

    }

    /**
     * Must run before any method that touches the view fields, since all of them start null.
     */
    private void bindViews() {
        promptView = (TextView) findViewById(R.id.textViewPrompt);

        newPwdInput = (SafeInputView) findViewById(R.id.safeInputViewCardPwdNew);
        newPwdClearButton = (ImageView) findViewById(R.id.imageViewCardPwdNewCancel);

        confirmPwdInput = (SafeInputView) findViewById(R.id.safeInputViewCardPwdNewConfirm);
        confirmPwdClearButton = (ImageView) findViewById(R.id.imageViewCardPwdNewConfirmCancel);

        statePromptLayout = (LinearLayout) findViewById(R.id.linearLayoutStatePrompt);
        statePromptText = (TextView) findViewById(R.id.textViewStatePrompt);

        nextButton = (Button) findViewById(R.id.buttonNext);
        keyboardView = (SafeKeyboardView) findViewById(R.id.safeKeyboardView);
    }

    /**
     * 输入框重置
     */
    private void resetInputs() {

        // Clears both inputs, reattaches the shared keyboard, caps the length, starts the keyboard
        // with keyboardListener, binds it to the new-password input and hides it. It runs at
        // startup, after each failed reply and from onActivityResult.
        newPwdInput.clearText();
        newPwdInput.setKeyboardView(keyboardView);
        newPwdInput.setMaxPwdLength(queryPasswordPatternLength);

        confirmPwdInput.clearText();
        confirmPwdInput.setKeyboardView(keyboardView);
        confirmPwdInput.setMaxPwdLength(queryPasswordPatternLength);

        keyboardView.start(keyboardListener);
        keyboardView.bindInput(newPwdInput, queryPasswordPatternLength);
        keyboardView.hide();
    }

    /**
     * 注册控件监听器
     */
    private void setupListeners() {
        // Views must be bound before resetInputs and updateNextButtonState use them.
        // queryPasswordPatternLength is already 6 here because field initializers run at
        // construction, so the prompt reads "请重置6位数字查询密码".
        bindViews();
        readIntentParams();
        resetInputs();
        updateNextButtonState();

        promptView.setText(String.format("请重置%d位数字查询密码", queryPasswordPatternLength));
        TextStyleUtils.setEditHintStyle(newPwdInput, ServiceCodes.retryLimit, null); //设置提示文字
        // LengthFilter stops typing past queryPasswordPatternLength characters.
        newPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(queryPasswordPatternLength)});
        // Every edit to either field re-runs updateNextButtonState.
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextButtonState();
            }
        });
        TextStyleUtils.setEditHintStyle(confirmPwdInput, ServiceCodes.retryLimit, null); //设置提示文字
        confirmPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(queryPasswordPatternLength)});
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextButtonState();
            }
        });

        newPwdClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPwdInput.clearText();
                newPwdInput.requestFocus();
            }
        });

        confirmPwdClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPwdInput.clearText();
                confirmPwdInput.requestFocus();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
    }

    /**
     * 读取Intent数据
     */
    private void readIntentParams() {

        // Without a "params" bundle both accounts stay null.
        Intent intent = getIntent();
        Bundle params = intent.getBundleExtra("params");
        if (params == null) {
            return;
        }

        if (params.containsKey("mobileAccount")) {
            mobileAccount = (CardInfo) params.getParcelable("mobileAccount");
        }

        if (params.containsKey("cardAccount")) {
            cardAccount = (OrderInfo) params.getParcelable("cardAccount");
        }
    }
    // 查询密码长度
    private int queryPasswordPatternLength = 6;

    /**
     * Clears any error prompt on every call, so a prompt disappears at the next keystroke. Next is
     * enabled only when both fields hold at least 6 characters; 6 and 5 leave it gray and
     * disabled. Each clear icon shows only while its field has non-blank text.
     */
    private void updateNextButtonState() {
        showStatePrompt("");// 清除提示
        if ((newPwdInput.getText().toString().length() >= queryPasswordPatternLength)
                && (confirmPwdInput.getText().toString().length() >= queryPasswordPatternLength)) {
            nextButton.setEnabled(true);
            nextButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }

        if (newPwdInput.getText().toString().trim().length() > 0) {
            newPwdClearButton.setVisibility(View.VISIBLE);
        } else {
            newPwdClearButton.setVisibility(View.GONE);
        }

        if (confirmPwdInput.getText().toString().trim().length() > 0) {
            confirmPwdClearButton.setVisibility(View.VISIBLE);
        } else {
            confirmPwdClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * 验证并提交表单
     */
    private void validateAndSubmit() {
        // Length is checked on the displayed text, while equality is checked on the password text
        // from the secure input. A mismatch such as 123456 against 123457 clears both fields and
        // shows the prompt.
        String newPassword = newPwdInput.getPasswordText();
        String confirmPassword = confirmPwdInput.getPasswordText();

        if (newPwdInput.getText().toString().length() >= queryPasswordPatternLength &&
                newPassword.equals(confirmPassword)) {
            sendResetRequest();
        } else {
            newPwdInput.clearText();
            confirmPwdInput.clearText();
            newPwdInput.requestFocus();
            showStatePrompt("两次密码输入不一致，请重新输入");
        }
    }

    /**
     * 发送重置密码请求
     */
    private void sendResetRequest() {
        // Inputs and button are locked before posting, so a second tap cannot send a duplicate
        // request.
        setInputsEnabled(false);

        String password = newPwdInput.getPasswordText();
        confirmPwdInput.getPasswordText();

        // Set before the post so that resultHandler recognizes the reply.
        requestState = RESET_PASSWORD_TYPE;

        // 组建请求参数
        Map<String, String> requestParams = RequestHelper.buildRequestParams("CardResetPwd");
        // Both cardAccount and mobileAccount are dereferenced here, so the caller must have
        // supplied both in the intent.
        requestParams.put("strUserCode", cardAccount.getRemoteRef());
        requestParams.put("nCodeType", "1");
        requestParams.put("strAppOpenID", mobileAccount.getCardName());
        requestParams.put("strCardOpenID", cardAccount.getOrderNo());
        requestParams.put("nPwdFlag", "1");
        requestParams.put("strNewPwd", password);
        requestParams.put("dev_id", keyboardView.getDevID());
        requestParams.put("decryptFieldName", "strNewPwd");
        // The signature is computed over the map as it stands, so any parameter added after this
        // line would not be covered by md5.
        requestParams.put("md5", RequestHelper.signParams(requestParams));

        // 发送数据
        Map<String, String> secretRequestParams = RequestHelper.encryptMap(requestParams);

        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), secretRequestParams, networkCallback);
    }

    /**
     * 返回上一页
     */
    private void returnResult() {
        // The caller receives a "result" bundle tagged with action "modifyQueryPassword" that also
        // carries both accounts.
        Intent mIntent = new Intent();
        Bundle result = new Bundle();
        result.putString("action", "modifyQueryPassword");
        result.putParcelable("mobileAccount", mobileAccount);
        result.putParcelable("cardAccount", cardAccount);
        mIntent.putExtra("result", result);

        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 closes this screen; in every case the inputs are cleared and rebound.
        if (requestCode == 1) {
            finish();
        }
        resetInputs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_modify_card_query_pwd);
        setStatusBarColor(Color.parseColor("#ffffff"));

        initToolbar("修改查询密码");
        setupListeners();
        // A separate EditText takes the initial focus so neither secure input is focused when the
        // screen opens, and the system keyboard is hidden.
        EditText initFocusView = (EditText) findViewById(R.id.editTextInitFocus);
        RequestHelper.hideKeyboard(BindingModifyCardQueryPwdActivity.this, initFocusView);
        initFocusView.requestFocus();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Entered password text is cleared from both inputs when the screen is destroyed.
        newPwdInput.clearText();
        confirmPwdInput.clearText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the current mobileAccount, which may be null, to the base class each time the
        // screen resumes.
        setMobileAccount(mobileAccount);
    }
}
