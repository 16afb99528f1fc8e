/*
 * Lets the user change a six-digit payment password typed on a secure on-screen keyboard, then
 * sends the change request to the server and reports the outcome. onCreate binds the views, reads
 * the account objects from the intent and attaches text watchers that call updateButtonState on
 * every edit. The OK button runs validateNewPasswords and then submitModifyRequest, which disables
 * the inputs, sets pwdModifyState to 1 and posts a signed, encrypted request. netCallback hands
 * the reply to responseHandler, which calls handleModifyResponse. That method either finishes with
 * RESULT_OK or clears and re-enables the inputs.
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
import com.allevex.keyboard.usafe.SafeInputView;
import com.allevex.keyboard.usafe.SafeKeyboardView;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.util.Map;

/**
 * 修改支付密码Activity
 */
public class ModifyPaymentPwdActivity extends  BaseAppCompatActivity {

    private SafeInputView oldPwdInput;//旧密码
    private ImageView oldPwdCancel;
    private SafeInputView newPwdInput;//新密码
    private ImageView newPwdCancel;
    private SafeInputView confirmPwdInput;//确认密码
    private ImageView confirmPwdCancel;
    private LinearLayout statePromptLayout;//状态提示文字布局
    private TextView statePromptText;//状态提示文字

    private Button okButton;//确认按钮
    /**
     * Both account objects stay null until readIntentAccounts finds them. submitModifyRequest
     * reads fields from both without checking, so the launching intent is expected to supply them.
     */
    private CardInfo mobileAccount = null;//手机端账户信息
    private OrderInfo cardAccount = null;//卡账户信息
    /**
     * Static, so its value is shared by every instance of this activity. In this class it is only
     * ever set to 1, in submitModifyRequest, and responseHandler handles a reply only while it
     * equals 1.
     */
    private static int pwdModifyState = 0;//当前修改密码网络交互阶段：1--修改密码阶段

    /**
     * One keyboard view serves all three password inputs; resetKeyboardInputs attaches it to each
     * of them.
     */
    private SafeKeyboardView keyboardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_payment_pwd);

        //设置白色状态栏背景
        setStatusBarColor(Color.parseColor("#ffffff"));


        //应用工具条
        setupToolbar("修改支付密码");

        //设置控件监听
        setupListeners();

        //禁用输入框自动获取焦点
        EditText InitFocusEditText = findViewById(R.id.editTextInitFocus);
        // The system keyboard is hidden, and focus goes to a separate EditText so that none of the
        // secure password inputs is focused when the screen opens.
        RequestHelper.hideKeyboard(ModifyPaymentPwdActivity.this, InitFocusEditText);
        InitFocusEditText.requestFocus();

    }


    /**
     * 设置应用工具条
     *
     * @param mainTitle 中间区域主标题
     */
    private void setupToolbar(String mainTitle)
    {
        AppToolBar appToolBar=findViewById(R.id.appToolBar);

        //应用工具条初始化
        initToolBar(appToolBar);
        appToolBar.setMainTitle(mainTitle);

        //左侧关闭按钮点击事件
        View.OnClickListener onClickListener=new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        appToolBar.setLeftTitleClickListener(onClickListener);

    }

    /**
     * 设置控件监听
     */
    private void setupListeners() {
        //绑定控件
        bindViews();

        //从意图中读取账户信息
        readIntentAccounts();
        //根据当前输入内容刷新按钮状态
        updateButtonState();
        //显示输入状态提示信息
        showStatePrompt("");

        //输入框，绑定自定义键盘，设置支付密码最大输入6位
        resetKeyboardInputs();


        //旧密码输入框
        TextStyleUtils.setEditHintStyle(oldPwdInput, ServiceCodes.retryLimit, null);
        //设置支付密码最大输入6位
        InputFilter[] maxOldPwdLengthFilter = new InputFilter[1];
        // Caps the visible text at 6 characters, matching setMaxPwdLength(6) on the secure input.
        // With this cap, the ">= 6" test in updateButtonState means exactly 6.
        maxOldPwdLengthFilter[0] = new InputFilter.LengthFilter(6);
        oldPwdInput.setFilters(maxOldPwdLengthFilter);
        //输入改变监听事件：1.显示隐藏叉按钮 2.设置确定按钮是否可用状态
        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                //根据当前输入内容刷新按钮状态
                updateButtonState();
            }
        });


        //新密码输入框
        TextStyleUtils.setEditHintStyle(newPwdInput, ServiceCodes.retryLimit, null);
        //设置支付密码最大输入6位
        InputFilter[] maxNewPwdLengthFilter = new InputFilter[1];
        maxNewPwdLengthFilter[0] = new InputFilter.LengthFilter(6);
        newPwdInput.setFilters(maxNewPwdLengthFilter);
        //输入改变监听事件：1.显示隐藏叉按钮 2.设置确定按钮是否可用状态
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                //根据当前输入内容刷新按钮状态
                updateButtonState();
            }
        });


        //确认密码输入框
        TextStyleUtils.setEditHintStyle(confirmPwdInput, ServiceCodes.retryLimit, null);
        //设置支付密码最大输入6位
        InputFilter[] maxConPwdLengthFilter = new InputFilter[1];
        maxConPwdLengthFilter[0] = new InputFilter.LengthFilter(6);
        confirmPwdInput.setFilters(maxConPwdLengthFilter);
        //输入改变监听事件：1.显示隐藏叉按钮 2.设置确定按钮是否可用状态
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                //根据当前输入内容刷新按钮状态
                updateButtonState();
            }
        });


        //清空旧密码输入框内容按钮事件：清空旧密码
        oldPwdCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPwdInput.clearText();
            }
        });

        //清空新密码输入框内容按钮事件：清空新密码
        newPwdCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPwdInput.clearText();
            }
        });

        //清空确认密码输入框内容按钮事件：清空确认密码
        confirmPwdCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPwdInput.clearText();
            }
        });

        //确认按钮事件：提交修改支付密码
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //校验新密码
                validateNewPasswords();
            }
        });


    }


    /**
     * 绑定控件
     */
    private void bindViews() {
        // Must run before any other setup step, because every later method uses these fields.
        oldPwdInput = findViewById(R.id.safeInputViewCardPwdOld);
        oldPwdCancel = findViewById(R.id.imageViewCardPwdOldCancel);

        newPwdInput = findViewById(R.id.safeInputViewNewPwd);
        newPwdCancel = findViewById(R.id.imageViewNewPwdCancel);

        confirmPwdInput = findViewById(R.id.safeInputViewNewPwdConfirm);
        confirmPwdCancel = findViewById(R.id.imageViewNewPwdConfirmCancel);

        statePromptLayout = findViewById(R.id.linearLayoutStatePrompt);
        statePromptText = findViewById(R.id.textViewStatePrompt);
        okButton = findViewById(R.id.buttonOK);

        keyboardView = findViewById(R.id.safeKeyboardView);
    }

    /**
     * 重置安全键盘的输入
     */
    private void resetKeyboardInputs() {

        // Clears all three inputs and re-attaches the shared keyboard to each. Every failure path
        // calls this, so typed passwords never survive a failed attempt.
        oldPwdInput.clearText();
        //设置旧密码输入框的键盘
        oldPwdInput.setKeyboardView(keyboardView);
        oldPwdInput.setMaxPwdLength(6);


        newPwdInput.clearText();
        //设置新密码输入框的键盘
        newPwdInput.setKeyboardView(keyboardView);
        newPwdInput.setMaxPwdLength(6);


        confirmPwdInput.clearText();
        //设置确认密码输入框的键盘
        confirmPwdInput.setKeyboardView(keyboardView);
        confirmPwdInput.setMaxPwdLength(6);


        //安全键盘对象启动
        keyboardView.start(keyboardListener);
        //安全键盘绑定旧密码输入框
        keyboardView.bindInput(oldPwdInput, 6);
        // The keyboard starts bound to the old-password input but hidden until the user interacts.
        keyboardView.hide();

    }



    /**
     * 从意图中读取账户信息
     */
    private void readIntentAccounts() {
        // Both accounts are read from a nested bundle under "params". If that bundle or either key
        // is missing, the matching field stays null.
        Bundle bundle = getIntent().getBundleExtra("params");
        if (bundle == null) {
            return;
        }

        //从意图中恢复手机端账户信息
        if (bundle.containsKey("mobileAccount")) {
            mobileAccount = bundle.getParcelable("mobileAccount");
        }

        //从意图中恢复卡账户信息
        if (bundle.containsKey("cardAccount")) {
            cardAccount = bundle.getParcelable("cardAccount");
        }

    }

    /**
     * 显示输入状态提示信息
     *
     * @param prompt 提示信息
     */
    private void showStatePrompt(String prompt) {
        // A null prompt is treated as empty, and a prompt made only of whitespace also hides the
        // layout. For example, "abc" is shown as "* abc".
        if (prompt == null) {
            prompt = "";
        }

        //显示提示信息
        if (prompt.trim().length() > 0) {
            statePromptText.setText(String.format("* %s", prompt));
            statePromptLayout.setVisibility(View.VISIBLE);
        } else {
            statePromptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置所有输入框是否可用
     *
     * @param isEnabled 是否可用
     */
    private void setInputsEnabled(boolean isEnabled) {
        //旧支付密码输入框设置是否可用
        oldPwdInput.setEnabled(isEnabled);
        oldPwdCancel.setEnabled(isEnabled);

        //新支付密码输入框设置是否可用
        newPwdInput.setEnabled(isEnabled);
        newPwdCancel.setEnabled(isEnabled);

        //密码确认输入框设置是否可用
        confirmPwdInput.setEnabled(isEnabled);
        confirmPwdCancel.setEnabled(isEnabled);

        //输入框是否可用
        if (isEnabled == true) {
            //所有输入框清空
            oldPwdInput.clearText();
            newPwdInput.clearText();
            confirmPwdInput.clearText();

            resetKeyboardInputs();

            //根据当前输入内容刷新按钮状态
            updateButtonState();
        } else {
            okButton.setEnabled(false);
            // Gray background marks the button as unusable, matching the disabled branch of
            // updateButtonState.
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));

        }

    }

    /**
     * 处理支付密码请求返回数据
     * @param strServerMessage 服务器返回的数据
     */
    private void handleModifyResponse(String strServerMessage) {
        //进行空校验
        if (strServerMessage == null) {
            // A null reply counts as a communication failure. The inputs are reset and re-enabled
            // so the user can retry.
            resetKeyboardInputs();
            //允许输入
            setInputsEnabled(true);

            ToastUtil.showToast("通信异常");
            return;
        }

        // These values come from the raw reply and are replaced below only when ProtocolParser
        // manages to convert the reply.
        int resultCode = JsonUtils.getIntFromJsonText(strServerMessage, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(strServerMessage, "resultMsg");

        //转换返回报文格式
        String toevecJsonText[] = new String[]{null};
        boolean isToevecSuccess = ProtocolParser.parseResult(strServerMessage, toevecJsonText);
        if (isToevecSuccess == true) {//转换成功时使用转换后的报文
            Logger.logMessage("转换后的响应报文=" + toevecJsonText[0]);
            resultCode = JsonUtils.getIntFromJsonText(toevecJsonText[0], "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(toevecJsonText[0], "resultMsg");
        }
        //判断返回结果
        if (resultCode != 0) {
            resetKeyboardInputs();
            //允许输入
            setInputsEnabled(true);

            //显示提示信息
            ToastUtil.showToast(resultMsg);
            Logger.logMessage("修改卡账户支付密码返回失败：" + resultMsg);
        } else {
            // On success, resultMsg is the encrypted payload. It is decrypted, turned into a map,
            // and its signature checked before the inner code is used.
            String jsonText = RequestHelper.decryptValue(resultMsg);
            Logger.logMessage("修改卡账户支付密码返回的JSON：" + jsonText);

            //验签
            boolean isPass = RequestHelper.verifySign(RequestHelper.parseJsonToMap(jsonText));
            // A failed signature check rejects the reply. The form is reset and re-enabled, and no
            // result is returned to the caller.
            if (isPass == false) {
                resetKeyboardInputs();
                //允许输入
                setInputsEnabled(true);

                //显示提示信息
                ToastUtil.showToast("签名错误");
                return;
            }

            int code = JsonUtils.getIntFromJsonText(jsonText, "code");
            String description = JsonUtils.getStringFromJsonText(jsonText, "description");
            String md5 = JsonUtils.getStringFromJsonText(jsonText, "md5");
            String responseId = JsonUtils.getStringFromJsonText(jsonText, "responseid");
            String time = JsonUtils.getStringFromJsonText(jsonText, "time");

            // The inner code decides the outcome: 0 finishes with a result, and any other value
            // shows the server's description in the prompt and lets the user retry.
            switch (code) {
                case 0://修改成功
                    //信息日志
                    Logger.logMessage("修改卡账户支付密码成功");
                    finishWithSuccess();
                    break;
                default:
                    //清空安全键盘的密码
                    resetKeyboardInputs();
                    //允许输入
                    setInputsEnabled(true);

                    //显示提示信息
                    showStatePrompt(description);
                    break;
            }
        }
    }

    /**
     * 根据当前输入内容刷新按钮状态
     */
    private void updateButtonState() {
        //显示输入状态提示信息
        showStatePrompt("");

        // The button is enabled only when all three inputs have at least 6 characters. For
        // example, lengths 6, 6 and 5 leave it disabled with a gray background.
        if (oldPwdInput.getText().toString().length() >= 6 && newPwdInput.getText().toString().length() >= 6 && confirmPwdInput.getText().toString().length() >= 6) {
            //按钮激活
            okButton.setEnabled(true);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            //按钮不可用
            okButton.setEnabled(false);
            okButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }

        //旧密码的叉叉按钮显示隐藏
        if (oldPwdInput.getText().toString().trim().length() > 0) {
            oldPwdCancel.setVisibility(View.VISIBLE);
        } else {
            //隐藏
            oldPwdCancel.setVisibility(View.GONE);
        }

        //新密码的叉叉按钮显示隐藏
        if (newPwdInput.getText().toString().trim().length() > 0) {
            newPwdCancel.setVisibility(View.VISIBLE);
        } else {
            //隐藏
            newPwdCancel.setVisibility(View.GONE);
        }

        //确认密码的叉叉按钮显示隐藏
        if (confirmPwdInput.getText().toString().trim().length() > 0) {
            confirmPwdCancel.setVisibility(View.VISIBLE);
        } else {
            //隐藏
            confirmPwdCancel.setVisibility(View.GONE);
        }
    }

    /**
     * 校验新密码
     */
    private void validateNewPasswords() {
        //两次新密码输入是否一致
        if (!newPwdInput.getPasswordText().equals(confirmPwdInput.getPasswordText())) {
            showStatePrompt("两次新密码输入不一致，请重新输入");
            return; //退出
        }

        //新支付密码是否和原支付密码相同
        if (newPwdInput.getPasswordText().equals(oldPwdInput.getPasswordText())) {
            showStatePrompt("新支付密码不能和原支付密码相同");
            return; //退出
        }

        //提交修改支付密码请求
        submitModifyRequest();

    }

    /**
     * 提交修改支付密码请求
     */
    private void submitModifyRequest() {
        //禁用所有输入框
        setInputsEnabled(false);

        //原支付密码
        String oldPassword = oldPwdInput.getPasswordText();
        //新支付密码
        String newPassword = newPwdInput.getPasswordText();
        //确认新密码
        String confirmPassword = confirmPwdInput.getPasswordText();
        //修改支付密码阶段
        pwdModifyState = 1;
        //创建请求参数
        Map<String, String> textParams = RequestHelper.buildRequestParams("CardModiPwd");
        textParams.put("strUserCode", cardAccount.getRemoteRef()); //用户账户
        textParams.put("nCodeType", "1"); //验证类型
        textParams.put("strAppOpenID", mobileAccount.getCardName());//手机端账户
        textParams.put("strCardOpenID", cardAccount.getOrderNo()); //卡账户
        textParams.put("nPwdFlag", "2"); //支付密码
        textParams.put("strPwd", oldPassword); //原支付密码
        textParams.put("strNewPwd", newPassword); //新支付密码
        textParams.put("dev_id", keyboardView.getDevID()); //设备号
        // Names the two parameters that hold the passwords taken from the secure inputs.
        textParams.put("decryptFieldName", "strPwd,strNewPwd");

        //签名
        String md5 = RequestHelper.signParams(textParams);
        textParams.put("md5", md5);

        Map<String, String> realParams = RequestHelper.encryptMap(textParams);

        //提交支付密码请求
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), realParams, netCallback);
    }

    /**
     * 标记成功并返回
     */
    private void finishWithSuccess() {
        //信息日志
        Logger.logMessage("修改支付密码成功");

        //返回确认数据
        Intent intent = new Intent();

        //返回数据
        Bundle bundle = new Bundle();
        // The caller gets RESULT_OK with a bundle under "result" whose "action" is
        // "modifyPaymentPassword". Failures never set a result.
        bundle.putString("action", "modifyPaymentPassword");
        intent.putExtra("result", bundle);

        //标记成功并返回
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from another activity clears all three inputs and rebinds the keyboard.
        resetKeyboardInputs();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //重置账户信息
        setAccounts(mobileAccount, cardAccount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //旧密码输入框清空内容
        oldPwdInput.clearText();
        //新密码输入框清空内容
        newPwdInput.clearText();
        //确认密码输入框清空内容
        confirmPwdInput.clearText();
    }


    /**
     * 密码键盘回调
     */
    private SafeKeyboardView.ResultListener keyboardListener = new SafeKeyboardView.ResultListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int code, String message) {
            // Keyboard result codes 0 and 1 are ignored; every other code is logged with its
            // message.
            switch (code) {
                case 0:
                case 1:
                    //这两种结果不记录日志
                    break;
                default:
                    Logger.logMessage(String.format("密码键盘回调：code=%d message=%s", code, message));
                    break;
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
            //消息日志
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s", netCode, serverCode, serverMessage));

            //将响应码、响应结果提交到消息数据
            Bundle dataBundle = new Bundle();
            dataBundle.putInt("netCode", netCode);
            dataBundle.putInt("ServerCode", serverCode);
            dataBundle.putString("ServerMessage", serverMessage);

            //创建消息，处理请求数据
            Message message = new Message();
            message.setData(dataBundle);
            responseHandler.sendMessage(message);

        }
    };

    /**
     * 支付密码请求的返回结果
     */
    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //从消息提取响应数据
            Bundle msgBundle = msg.getData();
            int netCode = msgBundle.getInt("netCode");
            int serverCode = msgBundle.getInt("ServerCode");
            String strServerMessage = msgBundle.getString("ServerMessage");
            // The toast appears on any non-200 netCode, whatever the stage. Only while
            // pwdModifyState is 1 does the reply reach handleModifyResponse, and only when netCode
            // is 200; otherwise the form is reset.
            if (netCode != 200) {
                //显示提示信息
                ToastUtil.showToast("连接服务器失败");
            }

            //修改支付密码阶段
            if (pwdModifyState == 1) {
                if (netCode == 200) {
                    //处理支付密码请求返回数据
                    handleModifyResponse(strServerMessage);
                } else {
                    //清空安全键盘的密码
                    resetKeyboardInputs();
                    //设置所有输入框是否可用
                    setInputsEnabled(true);
                    //信息日志
                    Logger.logMessage("修改卡账户支付密码时通信错误：netCode=" + netCode);
                }

            }
        }


    };
}
