/*
 * Changes the login password of a mobile account through three secure input fields that share one
 * on-screen keyboard. Each text change runs updateButtonState, which enables OK once all three
 * fields hold at least 6 characters. OK leads to validateAndSubmit and then submitModify, which
 * disables the inputs, sets requestType to 1, and posts a signed, encrypted "PhoneModiPwd"
 * request. netCallback forwards the reply to responseHandler, which runs handleModifyResponse,
 * re-arms the keyboard and re-enables the inputs. Success returns RESULT_OK with action "modify".
 * The forget link opens ForgetMobilePwdResetActivity with request code 1, and if that screen
 * returns OK this one finishes with action "reset".
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.usafe.SafeInputView;
import com.allevex.keyboard.usafe.SafeKeyboardView;
import com.allevex.model.CardInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.Map;

public class ModifyMobileLoginPwdActivity extends BaseAppCompatActivity {
    /**
     * Static, so it is shared by all instances of this activity. submitModify sets it to 1, and
     * responseHandler only acts on replies while it equals 1.
     */
    private static int requestType;

    private SafeInputView oldPwdInput;
    private SafeInputView newPwdInput;
    private SafeInputView confirmPwdInput;

    private ImageView oldPwdClearButton;
    private ImageView newPwdClearButton;
    private ImageView confirmPwdClearButton;
    private TextView promptText;
    private Button okButton;
    private TextView forgetPwdView;
    private LinearLayout promptLayout;
    private SafeKeyboardView keyboardView;

    /**
     * Filled by readParams from the "params" bundle. Its card type and card name become the
     * request's user code and open ID, and it is forwarded to the forget screen and to
     * setMobileAccount in onResume.
     */
    private CardInfo mobileAccount = null;

    private void setupToolBar(String title)
    {
        AppToolBar appToolBar = (AppToolBar)findViewById(R.id.appToolBar);
        initToolBar(appToolBar);
        appToolBar.setMainTitle(title);

        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Null is treated as empty, and blank or whitespace-only text hides the prompt row, so
     * showPrompt("") serves as "clear prompt".
     */
    private void showPrompt(String prompt){
        if(prompt==null) prompt = "";
        if(prompt.trim().length()<=0)
            promptLayout.setVisibility(View.GONE);
        else{
            promptText.setText(prompt);
            promptLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Codes 0 and 1 are ignored. Any other code is logged with its message, for example code 5
     * logs "code=5 message=…".
     */
    private SafeKeyboardView.ResultListener keyboardListener = new SafeKeyboardView.ResultListener(){
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int code,String message){
            switch(code){
                case 0:
                    break;
                case 1:
                    break;
                default:
                    String promptMessage ="";
                    promptMessage = String.format("密码键盘回调：code=%d message=%s", code, message);
                    Logger.logMessage(promptMessage);
                    break;
            }
        }
    };

    /**
     * Enabling recomputes the OK button from the current input lengths. Disabling also disables it
     * and swaps its background to gray.
     */
    private void setInputsEnabled(boolean enable){
        oldPwdInput.setEnabled(enable);
        oldPwdClearButton.setEnabled(enable);
        newPwdInput.setEnabled(enable);
        confirmPwdInput.setEnabled(enable);
        newPwdClearButton.setEnabled(enable);
        confirmPwdClearButton.setEnabled(enable);
        if(enable){
            updateButtonState();
            oldPwdInput.requestFocus();
        }
        else{
            okButton.setEnabled(false);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    /**
     * Runs on the handler thread with the raw reply body. Each failed stage shows a toast and
     * returns without finishing, and only a reply that passes all checks reaches finishWithModify.
     */
    private void handleModifyResponse(String serverMessage){
        String promptMessage = "";
        if(serverMessage==null){
            promptMessage = "通信异常";
            ToastUtil.showToast(promptMessage);
            return;
        }
        String s = serverMessage;
        int code = JsonUtils.getIntFromJsonText(s,"resultCode");
        String message = JsonUtils.getStringFromJsonText(s,"resultMsg");

        String[] strings = new String[1];
        // When parseResult succeeds, strings[0] replaces the body. Otherwise the raw reply is
        // used, and resultCode and resultMsg are then read again from the chosen text.
        if(ProtocolParser.parseResult(serverMessage, strings)==true){
            s = strings[0];
            Logger.logMessage("转换后的响应报文="+s);
        }
        code = JsonUtils.getIntFromJsonText(s,"resultCode");
        message = JsonUtils.getStringFromJsonText(s,"resultMsg");
        // A non-zero resultCode shows the server's resultMsg as-is and logs it with a prefix.
        if(code!=0){
            promptMessage = message;
            ToastUtil.showToast(promptMessage);
            promptMessage = String.format("手机账户密码修改返回失败：%s", promptMessage);
            Logger.logMessage(promptMessage);
            return;
        }
        // On success, resultMsg carries an encrypted payload, and decryptValue turns it into the
        // signed JSON checked below.
        String json = message;
        json = RequestHelper.decryptValue(json);

        promptMessage = String.format("手机账户密码修改返回的JSON：%s", json);
        Logger.logMessage(promptMessage);

        Map<String,String> params = RequestHelper.parseJsonToMap(json);
        // The signature over all parsed fields must verify before code, description or responseid
        // is read.
        if(RequestHelper.verifySign(params)==false){
            promptMessage="签名错误";
            ToastUtil.showToast(promptMessage);
            return;
        }
        int code2 = JsonUtils.getIntFromJsonText(json,"code");
        String description = JsonUtils.getStringFromJsonText(json,"description");
        String md5 = JsonUtils.getStringFromJsonText(json,"md5");
        String responseid = JsonUtils.getStringFromJsonText(json,"responseid");
        String time = JsonUtils.getStringFromJsonText(json,"time");

        if(code2!=0){
            promptMessage = description;
            ToastUtil.showToast(promptMessage);
            return;
        }
        else if(responseid.equals("PhoneModiPwd")==false){
            promptMessage = description;
            ToastUtil.showToast(promptMessage);
            return;
        }

        promptMessage = "手机账户密码修改成功";
        Logger.logMessage(promptMessage);
        finishWithModify();
    }

    /**
     * Only repackages the result into a Bundle and posts it, so all UI work happens in
     * responseHandler.handleMessage on the handler's thread.
     */
    private SimpleHttpCallback netCallback = new SimpleHttpCallback(){
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode,int serverCode,String serverMessage){
            String promptMessage;
            promptMessage = String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s"
                    , netCode, serverCode, serverMessage);
            Logger.logMessage(promptMessage);

            Bundle bundle = new Bundle();
            bundle.putInt("netCode",netCode);
            bundle.putInt("ServerCode",serverCode);
            bundle.putString("ServerMessage",serverMessage);

            Message msg = new Message();
            msg.setData(bundle);
            responseHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle=msg.getData();
            int netCode=bundle.getInt("netCode");
            int serverCode=bundle.getInt("ServerCode");
            String serverMessage=bundle.getString("ServerMessage");

            // The connection toast appears for every non-200 code, even when requestType is not 1.
            if(netCode!=200)
            {
                ToastUtil.showToast("连接服务器失败");
            }
            if(requestType==1){
                if(netCode==200){
                    handleModifyResponse(serverMessage);
                }
                else{
                    Logger.logMessage("修改登录密码时通信错误：netCode="+netCode);
                }
                // For requestType 1, both outcomes clear the three fields and re-enable the
                // inputs. On success, finishWithModify has already been called.
                setupKeyboard();
                setInputsEnabled(true);
            }
        }
    };

    private void bindViews(){
        forgetPwdView = (TextView)findViewById(R.id.textViewForgetPwd);

        oldPwdInput = (SafeInputView)findViewById(R.id.safeInputViewOldPwd);
        oldPwdClearButton = (ImageView)findViewById(R.id.imageViewOldPwdCancel);
        newPwdInput = (SafeInputView)findViewById(R.id.safeInputViewNewPwd);
        newPwdClearButton = (ImageView)findViewById(R.id.imageViewNewPwdCancel);
        confirmPwdInput = (SafeInputView)findViewById(R.id.safeInputViewNewPwdConfirm);
        confirmPwdClearButton = (ImageView)findViewById(R.id.imageViewNewPwdConfirmCancel);

        promptLayout =(LinearLayout)findViewById(R.id.linearLayoutPrompt);
        promptText = (TextView)findViewById(R.id.textViewPrompt);
        okButton = (Button)findViewById(R.id.buttonOK);
        keyboardView = (SafeKeyboardView)findViewById(R.id.safeKeyboardView);
    }

    /**
     * Clears all three fields, attaches them to the shared keyboard with a 12-character limit,
     * starts the keyboard with keyboardListener, binds it to the new-password field, and hides it.
     * It runs at init, after every reply and after onActivityResult, so each of those leaves the
     * fields empty.
     */
    private void setupKeyboard(){
        oldPwdInput.clearText();
        oldPwdInput.setKeyboardView(keyboardView);
        oldPwdInput.setMaxPwdLength(12);

        newPwdInput.clearText();
        newPwdInput.setKeyboardView(keyboardView);
        newPwdInput.setMaxPwdLength(12);

        confirmPwdInput.clearText();
        confirmPwdInput.setKeyboardView(keyboardView);
        confirmPwdInput.setMaxPwdLength(12);

        keyboardView.start(keyboardListener);
        keyboardView.bindInput(newPwdInput,12);

        keyboardView.hide();
    }

    /**
     * bindViews must run first because every later step touches the views. readParams must precede
     * the "forget" click, which forwards mobileAccount.
     */
    private void initListeners(){
        bindViews();
        readParams();
        // The OK button is set once before any text arrives, so it starts disabled and gray
        // because all lengths are 0.
        updateButtonState();
        setupKeyboard();
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(keyboardView!=null) keyboardView.hide();
                Intent intent = new Intent(ModifyMobileLoginPwdActivity.this,ForgetMobilePwdResetActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("mobileAccount",mobileAccount);
                intent.putExtra("params",bundle);
                // Request code 1 is the code that onActivityResult checks to decide whether to
                // finish with "reset".
                startActivityForResult(intent,1);
            }
        });
        // The LengthFilter of 12 matches the 12-character limit given to the keyboard in
        // setupKeyboard.
        TextStyleUtils.setEditHintStyle(oldPwdInput,ServiceCodes.retryLimit,null);
        oldPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each of the three watchers re-runs the same button and clear-icon update after
                // any edit.
                ModifyMobileLoginPwdActivity.this.updateButtonState();
            }
        });

        TextStyleUtils.setEditHintStyle(newPwdInput,ServiceCodes.retryLimit,null);
        newPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ModifyMobileLoginPwdActivity.this.updateButtonState();
            }
        });

        TextStyleUtils.setEditHintStyle(confirmPwdInput,ServiceCodes.retryLimit,null);
        confirmPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ModifyMobileLoginPwdActivity.this.updateButtonState();
            }
        });

        oldPwdClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties only this field and keeps it focusable, including in touch mode.
                oldPwdInput.clearText();
                oldPwdInput.setFocusable(true);
                oldPwdInput.setFocusableInTouchMode(true);
            }
        });

        newPwdClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPwdInput.clearText();
                newPwdInput.setFocusable(true);
                newPwdInput.setFocusableInTouchMode(true);
            }
        });

        confirmPwdClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPwdInput.clearText();
                confirmPwdInput.setFocusable(true);
                confirmPwdInput.setFocusableInTouchMode(true);
            }
        });

        showPrompt("");

        // The keyboard is hidden before validation so that a prompt or toast from it is visible.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(keyboardView!=null) keyboardView.hide();
                validateAndSubmit();
            }
        });

        keyboardView.hide();
    }

    /**
     * Without a "params" bundle, or without its "mobileAccount" key, mobileAccount stays null.
     */
    private void readParams(){
        Intent loginIntent = getIntent();
        Bundle bundle = loginIntent.getBundleExtra("params");
        if(bundle==null) return;
        if(bundle.containsKey("mobileAccount")){
            mobileAccount = bundle.getParcelable("mobileAccount");
        }
    }

    /**
     * Clears any prompt, then enables OK only when every field has at least 6 characters. For
     * example, lengths 6, 8 and 5 leave it disabled with the gray background. Each clear icon is
     * shown only when its field's trimmed text is non-empty.
     */
    private void updateButtonState(){
        showPrompt("");
        if(oldPwdInput.getText().toString().length()<6
                || newPwdInput.getText().toString().length()<6
                || confirmPwdInput.getText().toString().length()<6){
            okButton.setEnabled(false);
            okButton.setBackground(this.getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
        else{
            okButton.setEnabled(true);
            okButton.setBackground(this.getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        }
        if(oldPwdInput.getText().toString().trim().length()>0){
            oldPwdClearButton.setVisibility(View.VISIBLE);
        }
        else{
            oldPwdClearButton.setVisibility(View.GONE);
        }
        if(newPwdInput.getText().toString().trim().length()>0){
            newPwdClearButton.setVisibility(View.VISIBLE);
        }
        else{
            newPwdClearButton.setVisibility(View.GONE);
        }
        if(confirmPwdInput.getText().toString().trim().length()>0){
            confirmPwdClearButton.setVisibility(View.VISIBLE);
        }
        else {
            confirmPwdClearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in this order: new password against confirmation, then new password against old.
     * For example, a new "abc123" with a confirmation of "abc124" shows the mismatch prompt and
     * sends nothing.
     */
    private void validateAndSubmit(){
        String pwd1 = newPwdInput.getPasswordText();
        String pwd2 = confirmPwdInput.getPasswordText();
        if(pwd1.equals(pwd2)==false){
            showPrompt("* 新登录密码和确认新密码不一致");
            return;
        }
        String pwd0 = oldPwdInput.getPasswordText();
        String pwd = newPwdInput.getPasswordText();
        if(pwd0.equals(pwd)){
            showPrompt("新登录密码不能和原密码相同");
            return;
        }

        submitModify();
    }

    /**
     * Inputs stay disabled until responseHandler re-enables them. mobileAccount must have come
     * from the launching intent; readParams leaves it null when the "params" bundle or its key is
     * absent.
     */
    private void submitModify(){
        setInputsEnabled(false);

        String devID = keyboardView.getDevID();
        String pwd0 =oldPwdInput.getPasswordText();
        String pwd = newPwdInput.getPasswordText();
        // Set before posting so that responseHandler processes this request's reply.
        requestType = 1;
        Map<String,String> params = RequestHelper.buildRequestParams("PhoneModiPwd");
        params.put("strUserCode",mobileAccount.getCardType());
        params.put("nCodeType","1");
        params.put("strAppOpenID",mobileAccount.getCardName());
        params.put("strPwd",pwd0);
        params.put("strNewPwd", pwd);
        params.put("dev_id",devID);
        // Lists the field names "strPwd" and "strNewPwd" for the server alongside the values
        // themselves.
        params.put("decryptFieldName", "strPwd,strNewPwd");

        // The signature is computed after every other field is put and before "md5" is added. A
        // field put after this line would not be covered by it.
        String md5 = RequestHelper.signParams(params);
        params.put("md5",md5);

        // The encrypted map, not params, is what gets posted to the base URL.
        Map<String,String> params2 = RequestHelper.encryptMap(params);
        String url= UrlConfig.getBaseUrl();
        SimpleAsyncHttp.postWithDefaultHeaders(url,params2,netCallback);
    }

    /**
     * Returns RESULT_OK with a "result" bundle whose "action" is "reset", after the forget flow
     * reported success.
     */
    private void finishWithReset(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("action","reset");
        intent.putExtra("result",bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns RESULT_OK with a "result" bundle whose "action" is "modify", after a verified
     * successful change.
     */
    private void finishWithModify() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("action", "modify");
        intent.putExtra("result", bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the forget screen (request code 1) closes this screen.
        // setupKeyboard then runs in every case and clears the fields.
        if(requestCode==1 && resultCode== Activity.RESULT_OK){
            finishWithReset();
        }
        setupKeyboard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setupToolBar and initListeners, which look up views in
        // this layout.
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_modify_mobile_login_pwd);

        setStatusBarColor(Color.parseColor("#ffffff"));
        setupToolBar("修改登录密码");
        initListeners();
        // Initial focus goes to editTextInitFocus instead of one of the password fields.
        EditText editInit = (EditText)findViewById(R.id.editTextInitFocus);
        RequestHelper.hideKeyboard(this, editInit);
        editInit.requestFocus();;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the entered passwords from the three inputs as the activity is destroyed.
        oldPwdInput.clearText();
        newPwdInput.clearText();
        confirmPwdInput.clearText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes mobileAccount, which may be null, to setMobileAccount each time the screen
        // resumes.
        setMobileAccount(mobileAccount);
    }
}
