/*
 * Lets a user who forgot the login password enter a mobile number, asks the server whether that
 * number is registered, and opens the reset page when it is. Typing drives updateViewStates, and
 * the Next button validates the number and calls checkRegistration, which disables input and posts
 * a signed, encrypted "PhoneIsRegister" request tagged with uid "1". The network callback copies
 * its results into a Message for the handler, which routes the reply to handleRegisterResponse;
 * each failure path there re-enables input. When the reset page returns OK with action
 * "forgetMobilePwdReset", this screen returns OK with action "forgetMobilePwd" and closes.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.allevex.net.AsyncHttp;
import com.allevex.net.HttpCallback;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.TextStyleUtils;
import com.allevex.customcontrols.AppToolBar;
import com.allevex.helper.RequestHelper;
import com.allevex.model.CardInfo;
import com.allevex.model.IntentExtras;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 忘记登录密码页
 */
public class ForgetMobilePwdActivity extends BaseAppCompatActivity {


    // 相关界面控件
    private EditText mobileEditText;
    private Button nextButton;
    private ImageView cancelIcon;
    // 卡片信息
    private  CardInfo mobileAccount = new CardInfo();

    /**
     * Does no UI work itself: packs uid, netCode, serverCode and serverMessage into a Bundle so
     * handleMessage can act on them through the handler. The Bundle keys must match the ones read
     * back in handleMessage.
     */
    private  HttpCallback requestCallback= new HttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(final String uid, int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("uuid业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s", uid, netCode, serverCode, serverMessage));
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message msg = new Message();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    };


    /**
     * Created as a field while the activity is constructed, so the no-argument Handler binds to
     * the main thread's looper and handleMessage runs where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String uid = bundle.getString("uid");
            int netCode = bundle.getInt("netCode");
            int ServerCode = bundle.getInt("ServerCode");
            String ServerMessage = bundle.getString("ServerMessage");
            // The toast is shown for any non-200 result whatever the uid; the uid check below then
            // decides whether input is re-enabled.
            if (netCode != HttpURLConnection.HTTP_OK) {
                ToastUtil.showToast("连接服务器失败");
            }
            //检查手机账户是否注册的回调
            if (uid.equalsIgnoreCase(String.format("%d", 1))) {
                if (netCode == HttpURLConnection.HTTP_OK) {
                    handleRegisterResponse(uid, ServerMessage);
                } else {
                    //设置控件可用
                    setInputEnabled(true);
                    Logger.logMessage(String.format("手机账户忘记密码检查手机账户是否注册时通讯错误[uid=%s]：netCode=%d", uid, netCode));
                }
            }
        }
    };

    /**
     * Sets the toolbar title and makes its left title close the activity without setting a result;
     * it must run after setContentView so findViewById can find the toolbar.
     */
    private void initToolbar(String title){
        AppToolBar appToolBar=(AppToolBar)findViewById(R.id.appToolBar);
        initToolBar(appToolBar);
        appToolBar.setMainTitle(title);
        appToolBar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //处理检查手机账户是否注册的响应
    private void handleRegisterResponse(String uid, String ServerMessage) {

        // The reply is read in layers: outer resultCode/resultMsg, then the decrypted resultMsg
        // whose fields must pass signature verification, then code and BusiExtend. A null message
        // means no body came back, so input is restored here.
        if (ServerMessage == null) {
            ToastUtil.showToast("通信异常");
            //设置控件可用
            setInputEnabled(true);
            Logger.logMessage(String.format("手机账户忘记密码检查手机账户是否注册时通讯异常[uid=%s]", uid));
        } else {
            String resultMsg;
            int resultCode = JsonUtils.getIntFromJsonText(ServerMessage, "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(ServerMessage, "resultMsg");
            String[] temp = new String[1];
            // The outer fields are first read from the raw text; when ProtocolParser converts the
            // message into temp[0], the values from the converted text replace them.
            if (ProtocolParser.parseResult(ServerMessage, temp)) {
                Logger.logMessage("转换后的响应报文=" + temp[0]);
                resultCode = JsonUtils.getIntFromJsonText(temp[0], "resultCode");
                resultMsg = JsonUtils.getStringFromJsonText(temp[0], "resultMsg");
            }
            // A nonzero outer resultCode means resultMsg is an error text, so it is shown as-is
            // rather than decrypted.
            if (resultCode != 0) {
                ToastUtil.showToast(resultMsg);
                //设置控件可用
                setInputEnabled(true);
                Logger.logMessage(String.format("手机账户忘记密码检查手机账户是否注册时返回失败：[uid=%s]%s", uid, resultMsg));

            } else {
                // On success resultMsg holds the encrypted inner JSON; it is decrypted, turned
                // into a map and checked with verifySign before any of its fields are read.
                String resultMsgClear = RequestHelper.decryptValue(resultMsg);
                Logger.logMessage("手机账户忘记密码检查手机账户是否注册返回的JSON：" + resultMsgClear);
                Map<String, String> params = RequestHelper.parseJsonToMap(resultMsgClear);
                if (RequestHelper.verifySign(params)) {
                    int code = JsonUtils.getIntFromJsonText(resultMsgClear, "code");
                    String description = JsonUtils.getStringFromJsonText(resultMsgClear, "description");
                    String md5 = JsonUtils.getStringFromJsonText(resultMsgClear, "md5");
                    String responseid = JsonUtils.getStringFromJsonText(resultMsgClear, "responseid");
                    String time = JsonUtils.getStringFromJsonText(resultMsgClear, "time");
                    //设置控件可用
                    setInputEnabled(true);
                    if (code != 0) {
                        ToastUtil.showToast(description);
                        //设置控件可用
                        setInputEnabled(true);
                        Logger.logMessage(String.format("手机账户忘记密码检查手机账户是否注册时返回失败[uid=%s][code=%d]%s", uid, code, description));
                    } else {
                        Logger.logMessage("手机账户忘记密码检查手机账户是否注册查询成功");
                        String BusiExtend = JsonUtils.getStringFromJsonText(resultMsgClear, "BusiExtend");
                        String[][] jsonArray = JsonUtils.parseStringArray2D(BusiExtend);
                        boolean isRegistered = false;
                        // Registration holds only when BusiExtend parses to a 2D array whose first
                        // cell is "1" (case-insensitive): [["1"]] opens the reset page, while
                        // [["0"]] or an empty array shows the not-registered toast.
                        if (jsonArray.length >= 1) {
                            if (jsonArray[0].length >= 1) {
                                if (jsonArray[0][0].equalsIgnoreCase("1")) {
                                    isRegistered = true;
                                }
                            }
                        }
                        if (isRegistered) {
                            openResetPage();
                        } else {
                            ToastUtil.showToast("您的手机号尚未注册");
                        }
                    }
                } else {
                    ToastUtil.showToast("签名错误");
                    //设置控件可用
                    setInputEnabled(true);
                    Logger.logMessage(String.format("手机账户忘记密码检查手机账户是否注册时签名错误[uid=%s]", uid));
                }
            }
        }
    }

    //设置输入是否可用
    private void setInputEnabled(boolean enabled) {
        // Enabling defers to updateViewStates so Next follows the current text length instead of
        // being switched on unconditionally; disabling forces the button off and gray while a
        // request is pending.
        mobileEditText.setEnabled(enabled);
        if (enabled) {
            updateViewStates();
        } else {
            nextButton.setEnabled(enabled);
            nextButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }
    private  void bindViews(){
        // Must run before updateViewStates or any listener, since they all dereference these
        // fields.
        mobileEditText = (EditText)findViewById(R.id.editTextMobile);
        cancelIcon = (ImageView)findViewById(R.id.imageViewMobileCancel);
        nextButton = (Button)findViewById(R.id.buttonNext);
    }
    //初始化
    private void initViews() {
        //绑定控件
        bindViews();
        //初始化界面
        updateViewStates();
        //输入提示字符
        TextStyleUtils.setEditHintStyle(mobileEditText, ServiceCodes.retryLimit, null);
        //设置事件
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit so the button and cancel icon track the text.
                updateViewStates();
            }
        });
        //取消事件

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which disables Next and hides this
                // icon.
                mobileEditText.setText("");
                mobileEditText.requestFocus();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check in updateViewStates only gates the button; the number's format
                // is checked here by isValidPhoneNumber before any request is sent.
                String phone =mobileEditText.getText().toString();
                if (RequestHelper.isValidPhoneNumber(phone)) {
                    //手机账号
                    mobileAccount.setCardNo(phone);
                    //检查手机账户是否注册
                    checkRegistration();
                } else {
                    //弹出错误提示框
                    RequestHelper.showPhoneFormatErrorDialog(ForgetMobilePwdActivity.this);
                }
            }
        });
    }

    //根据输入状态更新按钮、图片等状态
    private void updateViewStates(){

        // Next is enabled at 11 or more characters, untrimmed: "13800" gives a disabled gray
        // button, an 11-digit number an enabled blue one. The cancel icon instead uses the trimmed
        // text, so "   " has length 3 yet hides the icon.
        if (mobileEditText.getText().toString().length() >=11) {
            nextButton.setEnabled(true);
            nextButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
        if (mobileEditText.getText().toString().trim().length()>0){
            cancelIcon.setVisibility(View.VISIBLE);
        }else {
            cancelIcon.setVisibility(View.GONE);
        }

    }
    //检查手机账户是否注册
    private void checkRegistration(){
        //禁用控件
        setInputEnabled(false);
        // Input was just disabled to block repeat taps and stays off until a handler branch
        // re-enables it; the uid "1" is what handleMessage matches to route the reply.
        String uid = String.format("%d", 1);
        //手机号码
        String phoneNumber = mobileEditText.getText().toString();
        //构造域
        Map<String, String> paramsMap = RequestHelper.buildRequestParams("PhoneIsRegister");
        // The phone number is put in BuExtend1 before signParams reads the map; md5 is added after
        // signing, and the whole map, md5 included, is then encrypted.
        paramsMap.put("BuExtend1", phoneNumber);

        String md5 = RequestHelper.signParams(paramsMap);
        paramsMap.put("md5", md5);

        //加密数据域
        Map<String, String> encodedMap = RequestHelper.encryptMap(paramsMap);
        //发出网络请求
        AsyncHttp.postWithDefaultHeaders(uid, UrlConfig.getBaseUrl(), encodedMap, requestCallback);
    }

    //打开重置密码界面
    private void openResetPage(){
        Intent intent = new Intent(ForgetMobilePwdActivity.this, ForgetMobilePwdResetActivity.class);
        Bundle mBundle = new Bundle();
        // The reset page receives the account under "mobileAccount" and the raw input under
        // "mobileNumberFull", wrapped in a Bundle under "params"; request code 1 is what
        // onActivityResult checks.
        mBundle.putParcelable("mobileAccount", mobileAccount);
        mBundle.putString("mobileNumberFull",mobileEditText.getText().toString());
        intent.putExtra("params", mBundle);
        startActivityForResult(intent, 1);
    }
    /*修改密码完成，并且修改成功*/
    private void finishWithResult(){
        // Reports to the caller that the whole forgot-password flow succeeded by returning
        // RESULT_OK with a "result" Bundle whose action is "forgetMobilePwd".
        Intent intent = new Intent();
        //携带返回数据
        //1.构建数据包，包装数据到结果集中
        Bundle bundle = new Bundle();
        bundle.putString("action","forgetMobilePwd");
        intent.putExtra("result", bundle);
        //2.设置返回结果并关闭当前activity
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The action extra is read only after the request code and RESULT_OK match, since && stops
        // at the first false test; a cancelled or failed reset leaves this page open for another
        // try.
        if (requestCode==1 && resultCode==RESULT_OK
                && IntentExtras.getResultExtra(data, "action").toString().equals("forgetMobilePwdReset")) {
            finishWithResult();
        }
    }


    //重写Activity函数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed and the layout set before initToolbar and initViews, which both
        // look up views in it.
        super.onCreate(savedInstanceState);
        //固定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_forget_mobile_pwd);
        setStatusBarColor(Color.parseColor("#ffffff"));
        initToolbar("忘记登录密码");
        //初始化数据
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


}
