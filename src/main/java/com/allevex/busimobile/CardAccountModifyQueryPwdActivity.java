/*
 * Lets the user change a card account's query password using three secure-keypad fields: old, new
 * and confirm. setupViews binds the views and reads the two accounts from the launching Intent. It
 * also adds watchers so that refreshSubmitState enables submit only when all three fields hold at
 * least six characters. submit checks the entries locally. sendModifyRequest then disables the
 * form, builds, signs and encrypts a CardModiPwd request, and posts it. netCallback passes the
 * reply through handler to handleModifyResponse, which either finishes with a result or re-enables
 * the form and keypad.
 */
package com.allevex.busimobile;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.usafe.SafeInputView;
import com.allevex.keyboard.usafe.SafeKeyboardView;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.Map;

public class CardAccountModifyQueryPwdActivity extends BaseAppCompatActivity {
    /**
     * Read from the "mobileAccount" entry of the launch bundle. Its card name is sent as
     * strAppOpenID, and the object is returned as it is in the result bundle.
     */
    private CardInfo mobileAccount = null; // 移动账户
    /**
     * Read from the "cardAccount" entry of the launch bundle. It supplies strUserCode and
     * strCardOpenID for the request. Both account fields stay null when the Intent has no matching
     * entry.
     */
    private OrderInfo cardAccount = null; // 卡账户
    private SafeInputView oldPwdInput;
    private ImageView oldPwdClear;
    private SafeInputView newPwdInput;
    private ImageView newPwdClear;
    private SafeInputView confirmPwdInput;
    private ImageView confirmPwdClear;
    private LinearLayout promptLayout;
    private TextView promptText;
    private Button submitButton;
    private SafeKeyboardView keyboardView;

    /**
     * Static, so every instance of this activity shares it. sendModifyRequest sets it just before
     * posting, and handler only processes a reply while it equals modifyRequest.
     */
    private static int pendingRequest; // 当前等待响应的请求类型
    private static int modifyRequest = 1; // 密码修改请求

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
     * Null, empty and whitespace-only messages hide the prompt row. Any other text is shown with a
     * "* " prefix, so "bad" is displayed as "* bad".
     */
    private void showPrompt(String msg) {
        String msgDisp = msg == null ? "" : msg;
        if (msgDisp.trim().length() <= 0) {
            promptLayout.setVisibility(View.GONE);
        } else {
            promptText.setText(String.format("* %s", msgDisp));
            promptLayout.setVisibility(View.VISIBLE);
        }
    }

    // 设置窗口使能
    private void setFormEnabled(boolean enabled) {
        // Enabling also clears all three entries, which gives the user a fresh form after a failed
        // reply. Disabling leaves the text intact, because sendModifyRequest reads the passwords
        // right after disabling the form.
        this.oldPwdInput.setEnabled(enabled);
        this.oldPwdClear.setEnabled(enabled);
        this.newPwdInput.setEnabled(enabled);
        this.newPwdClear.setEnabled(enabled);
        this.confirmPwdInput.setEnabled(enabled);
        this.confirmPwdClear.setEnabled(enabled);

        if (enabled) {
            // 窗口可用，重置所有控件状态
            this.oldPwdInput.clearText();
            this.newPwdInput.clearText();
            this.confirmPwdInput.clearText();

            this.oldPwdInput.requestFocus();
            // With the fields now empty, this greys the submit button and hides all three clear
            // icons.
            refreshSubmitState();
        } else {
            // 窗口禁用，按钮禁用
            this.submitButton.setEnabled(false);
            this.submitButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    // 密码修改业务网络回调监听接口
    private SimpleHttpCallback netCallback = new SimpleHttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, serverCode, serverMessage));
            Bundle param = new Bundle();
            param.putInt("netCode", netCode);
            param.putInt("ServerCode", serverCode);
            param.putString("ServerMessage", serverMessage);
            // The reply is packed into a Bundle and posted to handler, so the view updates in
            // handleModifyResponse run on the thread that created handler.
            Message msg = new Message();
            msg.setData(param);
            handler.sendMessage(msg);
        }
    };

    // SDK密码输入用安全键盘回调接口实现
    private SafeKeyboardView.ResultListener keyboardListener = new SafeKeyboardView.ResultListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int nPasswdKind, String message) {
            // Codes 0 and 1 are ignored. Any other keypad result code is only logged.
            switch (nPasswdKind) {
                case 0:
                case 1:
                    break;
                default:
                    Logger.logMessage(String.format("密码键盘回调：code=%d message=%s", nPasswdKind, message));
                    break;
            }
        }
    };

    // 密码修改业务网络回调处理句柄
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final Bundle params = msg.getData();
            int netCode = params.getInt("netCode");
            int serverCode = params.getInt("ServerCode");
            String serverMessage = params.getString("ServerMessage");

            // The failure toast appears for any non-200 reply, whatever request is pending.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }

            if (pendingRequest == modifyRequest) {
                if (netCode == 200)
                    handleModifyResponse(serverMessage);    // 处理密码修改返回
                else {// 网络连接错误，重设页面状态
                    // setFormEnabled(true) clears and re-enables the fields. configureKeyboard
                    // then re-attaches the keypad and rebinds it to the old-password field.
                    setFormEnabled(true);
                    configureKeyboard();
                    Logger.logMessage("卡账户查询密码修改时通信错误：netCode=" + netCode);
                }
            }
        }
    };

    // 处理密码修改返回
    private void handleModifyResponse(String response) {
        // A null body is treated as a communication failure, and the form is reset the same way as
        // for a server error.
        if (response == null) {
            setFormEnabled(true);
            configureKeyboard();
            ToastUtil.showToast("通信异常");
            return;
        }
        // The top-level resultCode and resultMsg are read first. If ProtocolParser converts the
        // response, both are replaced with values from the converted JSON.
        int resultCode = JsonUtils.getIntFromJsonText(response, "resultCode");
        String resultMessage = JsonUtils.getStringFromJsonText(response, "resultMsg");
        String resultJson = "";
        // One-element array used as an out-parameter, which parseResult fills when it returns
        // true.
        String[] strResultJson = new String[1];

        // 响应报文需要转换时，以转换后的报文为准
        if (ProtocolParser.parseResult(response, strResultJson)) {
            resultJson = strResultJson[0];
            Logger.logMessage("转换后的响应报文=" + resultJson);
            // 判断重组的Json返回码
            resultCode = JsonUtils.getIntFromJsonText(resultJson, "resultCode");
            resultMessage = JsonUtils.getStringFromJsonText(resultJson, "resultMsg");
        }
        // On a nonzero resultCode, resultMsg is plain error text shown in a toast. On success, the
        // same field carries the encrypted body that is decrypted next.
        if (resultCode != 0) {
            setFormEnabled(true);// 重设页面状态
            configureKeyboard();
            ToastUtil.showToast(resultMessage);
            Logger.logMessage("卡账户查询密码修改返回失败：" + resultMessage);
            return;
        }

        // 提取返回的报文体，解密
        String body = RequestHelper.decryptValue(resultMessage);
        Logger.logMessage("卡账户查询密码修改返回的JSON：" + body);

        // 验证签名
        if (!RequestHelper.verifySign(RequestHelper.parseJsonToMap(body))) {
            setFormEnabled(true);// 重设页面状态
            configureKeyboard();
            ToastUtil.showToast("签名错误");
            return;
        }
        int code = JsonUtils.getIntFromJsonText(body, "code");
        String description = JsonUtils.getStringFromJsonText(body, "description");
        String md5 = JsonUtils.getStringFromJsonText(body, "md5");
        String responseID = JsonUtils.getStringFromJsonText(body, "responseid");
        String time = JsonUtils.getStringFromJsonText(body, "time");

        // Success needs both code 0 and a responseid of "CardModiPwd", the same service id the
        // request was built with. Any other combination falls through to the reset below.
        if (code == 0 && responseID.equals("CardModiPwd")) {
            // 返回正确，结束页面
            Logger.logMessage("卡账户查询密码修改成功");
            finishWithResult();
            return;
        }
        setFormEnabled(true);// 重设页面状态
        configureKeyboard();
        // This has to come after the reset, because setFormEnabled and the field clearing both run
        // refreshSubmitState, which calls showPrompt("") and would otherwise wipe the server's
        // description.
        showPrompt(description);
    }

    private void bindViews() {
        this.oldPwdInput = (SafeInputView) findViewById(R.id.safeInputViewCardPwdOld);
        this.oldPwdClear = (ImageView) findViewById(R.id.imageViewCardPwdOldCancel);
        this.newPwdInput = (SafeInputView) findViewById(R.id.safeInputViewCardPwdNew);
        this.newPwdClear = (ImageView) findViewById(R.id.imageViewCardPwdNewCancel);
        this.confirmPwdInput = (SafeInputView) findViewById(R.id.safeInputViewCardPwdNewConfirm);
        this.confirmPwdClear = (ImageView) findViewById(R.id.imageViewCardPwdNewConfirmCancel);
        this.promptLayout = (LinearLayout) findViewById(R.id.linearLayoutStatePrompt);
        this.promptText = (TextView) findViewById(R.id.textViewStatePrompt);
        this.submitButton = (Button) findViewById(R.id.buttonOK);
        // 安全键盘
        this.keyboardView = (SafeKeyboardView) findViewById(R.id.safeKeyboardView);
    }

    private void setupViews() {
        // Views are bound first because every later step uses these fields.
        this.bindViews();

        this.loadParams();
        this.refreshSubmitState();
        this.showPrompt("");
        this.configureKeyboard();

        // 1、原密码输入控件
        TextStyleUtils.setEditHintStyle(this.oldPwdInput, ServiceCodes.retryLimit, null);
        // 限制输入长度
        int maxOldPwdLen = 6;
        // The six-character cap matches setMaxPwdLength(6) and the length check in
        // refreshSubmitState, so submit is enabled only when all fields hold exactly six
        // characters.
        this.oldPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxOldPwdLen)});
        this.oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-checks the submit button and the clear icons, and also clears any
                // visible prompt.
                refreshSubmitState();
            }
        });

        // 2、新密码输入控件
        TextStyleUtils.setEditHintStyle(this.newPwdInput, ServiceCodes.retryLimit, null);
        // 限制输入长度
        int maxNewPwdLen = 6;
        this.newPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNewPwdLen)});
        this.newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitState();
            }
        });

        // 3、确认密码输入控件
        TextStyleUtils.setEditHintStyle(this.confirmPwdInput, ServiceCodes.retryLimit, null);
        // 限制输入长度
        int maxConfirmPwdLen = 6;
        this.confirmPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxConfirmPwdLen)});
        this.confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitState();
            }
        });

        // 4、原密码清空按钮
        this.oldPwdClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldPwdInput.clearText();
            }
        });

        // 5、新密码清空按钮
        this.newPwdClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPwdInput.clearText();
            }
        });

        // 6、确认新密码清空按钮
        this.confirmPwdClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPwdInput.clearText();
            }
        });

        // 7、确定按钮
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void loadParams() {
        // The accounts come from a Bundle stored under the "params" extra. If that bundle is
        // missing, both fields keep their null defaults.
        Bundle params = getIntent().getBundleExtra("params");
        if (params == null) return;

        if (params.containsKey("mobileAccount"))
            this.mobileAccount = params.getParcelable("mobileAccount");
        if (params.containsKey("cardAccount"))
            this.cardAccount = params.getParcelable("cardAccount");
    }

    /**
     * Called at setup and after every failed reply. It clears each field, attaches the shared
     * keypad to it and caps it at six characters. It then starts the keypad with keyboardListener,
     * binds it to the old-password field with a length of 6, and hides it.
     */
    private void configureKeyboard() {
        this.oldPwdInput.clearText();
        this.oldPwdInput.setKeyboardView(this.keyboardView);
        this.oldPwdInput.setMaxPwdLength(6);
        this.newPwdInput.clearText();
        this.newPwdInput.setKeyboardView(this.keyboardView);
        this.newPwdInput.setMaxPwdLength(6);
        this.confirmPwdInput.clearText();
        this.confirmPwdInput.setKeyboardView(this.keyboardView);
        this.confirmPwdInput.setMaxPwdLength(6);

        // 启动安全键盘并绑定原密码输入控件
        this.keyboardView.start(keyboardListener);
        this.keyboardView.bindInput(this.oldPwdInput, 6);
        this.keyboardView.hide();
    }

    // 刷新提交按钮状态
    private void refreshSubmitState() {
        showPrompt("");
        // For example, old, new and confirm lengths of 6, 6 and 5 leave the button disabled with
        // the gray background. Lengths of 6, 6 and 6 enable it with the blue background.
        if (this.oldPwdInput.getText().toString().length() >= 6
                && this.newPwdInput.getText().toString().length() >= 6
                && this.confirmPwdInput.getText().toString().length() >= 6) {
            this.submitButton.setEnabled(true);
            this.submitButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            this.submitButton.setEnabled(false);
            this.submitButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }

        // 刷新清空按钮状态
        if (this.oldPwdInput.getText().toString().trim().length() > 0)
            this.oldPwdClear.setVisibility(View.VISIBLE);
        else
            this.oldPwdClear.setVisibility(View.GONE);
        if (this.newPwdInput.getText().toString().trim().length() > 0)
            this.newPwdClear.setVisibility(View.VISIBLE);
        else
            this.newPwdClear.setVisibility(View.GONE);
        if (this.confirmPwdInput.getText().toString().trim().length() > 0)
            this.confirmPwdClear.setVisibility(View.VISIBLE);
        else
            this.confirmPwdClear.setVisibility(View.GONE);
    }

    private void submit() {
        // Checks run in order, and the first failure shows its prompt and stops the request. New
        // and confirm must match exactly. The new-versus-old check ignores case, so "abc123" and
        // "ABC123" count as the same password.
        if (!this.newPwdInput.getPasswordText().equals(this.confirmPwdInput.getPasswordText())) {
            showPrompt("两次新密码输入不一致，请重新输入");
            return;
        }
        if (this.newPwdInput.getPasswordText().equalsIgnoreCase(this.oldPwdInput.getPasswordText())) {
            showPrompt("新查询密码不能和原查询密码相同");
            return;
        }
        sendModifyRequest();
    }

    // 发送密码修改请求
    private void sendModifyRequest() {
        // Disabling first keeps the submit button from firing a second request while this one is
        // pending.
        setFormEnabled(false);

        String oldPassword = this.oldPwdInput.getPasswordText();
        String newPassword = this.newPwdInput.getPasswordText();
        String devID = this.keyboardView.getDevID();

        pendingRequest = modifyRequest;

        // The service id "CardModiPwd" is also the responseid that handleModifyResponse expects on
        // success.
        Map<String, String> params = RequestHelper.buildRequestParams("CardModiPwd");
        params.put("strUserCode", this.cardAccount.getRemoteRef());  // 用户码
        params.put("nCodeType", "1");
        params.put("strAppOpenID", this.mobileAccount.getCardName());
        params.put("strCardOpenID", this.cardAccount.getOrderNo());
        params.put("nPwdFlag", "1");
        params.put("strPwd", oldPassword);  // 原密码
        params.put("strNewPwd", newPassword);  // 新密码
        params.put("dev_id", devID);

        // 签名
        params.put("decryptFieldName", "strPwd,strNewPwd");//需解密的字段名称
        // The signature is computed over every entry added so far. The whole map, including md5,
        // is then encrypted before posting to the base URL.
        params.put("md5", RequestHelper.signParams(params));
        // 加密
        Map<String, String> sendParams = RequestHelper.encryptMap(params);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), sendParams, netCallback);
    }

    // 完成密码修改，返回上一界面
    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle result = new Bundle();
        // The caller can use the action string to tell this result apart, and it gets back both
        // accounts that were passed in.
        result.putString("action", "modifyCardAccountQueryPassword");
        result.putParcelable("mobileAccount", this.mobileAccount);
        result.putParcelable("cardAccount", this.cardAccount);
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_account_modify_query_pwd);
        setStatusBarColor(Color.parseColor("#ffffff"));
        initToolBar("修改查询密码");
        setupViews();
        // Initial focus goes to this EditText with the soft keyboard hidden, so no password field
        // takes focus when the screen opens.
        EditText edit = (EditText) findViewById(R.id.editTextInitFocus);
        RequestHelper.hideKeyboard(this, edit);
        edit.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The password entries are cleared when the activity is destroyed.
        oldPwdInput.clearText();
        newPwdInput.clearText();
        confirmPwdInput.clearText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, passing the loaded accounts, or nulls, to the base class.
        setAccounts(this.mobileAccount, this.cardAccount);
    }
}
