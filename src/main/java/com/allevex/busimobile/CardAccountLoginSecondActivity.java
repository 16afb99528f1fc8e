/*
 * Runs a login screen that takes a card number and a query password. On first launch it walks the
 * user through two agreement dialogs. It then requests permissions and starts a key initializer
 * that enables the inputs, and it watches both the system keyboard and the secure keyboard to
 * switch between a full and a compact header. Logging in takes two chained requests, GetToken then
 * CardLogin; each reply arrives in networkCallback, moves to networkHandler, and is converted,
 * decrypted and signature-checked before its token or account data is used. A successful login
 * fills cardAccount and mobileAccount and moves on to a forced query-password change, a forced
 * payment-password change or the card home page, and request codes 4, 5 and 6 tie those screens
 * back to onActivityResult. The inputs are disabled while a request is in flight and re-enabled on
 * every failure branch.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.Guideline;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.json.PermissionUtils;
import com.allevex.json.ScreenUtils;
import com.allevex.json.TextStyleUtils;
import com.allevex.net.AsyncHttp;
import com.allevex.net.HttpCallback;
import com.allevex.time.DateUtils;
import com.allevex.customcontrols.ProtocolDialog;
import com.allevex.customcontrols.ProtocolExitDialog;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.helper.AppConfigLoader;
import com.allevex.helper.KeyInitializer;
import com.allevex.helper.RequestHelper;
import com.allevex.keyboard.usafe.SafeInputView;
import com.allevex.keyboard.usafe.SafeKeyboardView;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.model.ServiceCodes;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.AppPrefs;
import com.allevex.ui.SoftKeyboardObserver;
import com.allevex.ui.ToastUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Relies on appEnv.getInstance() for the package name, the session tag, the update checker and the
 * ensureInitialized gate that the click handlers check first.
 */
public class CardAccountLoginSecondActivity extends BaseAppCompatActivity {
    /**
     * Header guideline whose percent is 0.4 in the full layout and 0.2 in the compact layout used
     * while either keyboard is open.
     */
    private Guideline headGuideline;
    private TextView versionText;
    private EditText cardNumberInput;
    private ImageView cardNumberCancel;
    private SafeInputView queryPwdInput;
    private ImageView queryPwdCancel;
    private SafeKeyboardView keyboardView;
    private TextView forgetPasswordText;
    private LinearLayout checkLayout;
    private ImageView checkImage;
    private ImageView checkNoImage;
    private TextView userServiceText;
    private TextView privateText;
    private Button loginButton;

    /**
     * Created once in initSecurityKit behind a null check, and stopped in onDestroy or when back
     * exits the app; its callback is what enables the form's inputs.
     */
    private KeyInitializer securityKit = null;

    private float defaultPercent = 0.3f;
    /**
     * True while the system soft keyboard is up; uiHandler reads it so that closing the secure
     * keyboard does not restore the full layout beneath a system keyboard that is still visible.
     */
    private boolean isKeyboardShown = false;

    /**
     * Passed to the follow-up screens; doCardLogin clears its card number before each attempt, and
     * a successful CardLogin fills that field with the strPhone value from the reply.
     */
    private CardInfo mobileAccount = new CardInfo();

    /**
     * Holds the CardLogin result in reused OrderInfo fields: pageSize is the remaining password
     * attempts, pageIndex the maximum, autoPay the query-PIN state and refundable the payment-PIN
     * state, while other string fields carry the certificate, the account lists and the expiry
     * values.
     */
    private OrderInfo cardAccount = new OrderInfo();

    /**
     * Set to "0" when an agreement dialog opens and to "1" when its OK button is tapped.
     */
    private String agreementState = "";

    private int pendingCount = 0;

    /**
     * Stamps the current time on the account, packs both accounts into a "params" bundle and
     * starts the home page with request code 4, so a non-OK return from it finishes this screen in
     * onActivityResult.
     */
    private void openCardHomePage(OrderInfo cardAccount) {
        cardAccount.setUpdateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        Intent intent = new Intent(this, CardHomePageActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("mobileAccount", mobileAccount);
        bundle.putParcelable("cardAccount", cardAccount);
        intent.putExtra("params", bundle);

        startActivityForResult(intent, 4);
    }

    /**
     * Shows the notice whose Cancel button also finishes the activity; it is used when the key
     * initializer or the device configuration fails, because the screen cannot work without them.
     */
    private void showAlert(String reason) {
        this.showDialog(reason, true);
    }

    @SuppressLint("DefaultLocale")
    private void handleTokenResponse(String uid, String content) {
        // A null body is reported as a network error rather than parsed, and the form is unlocked
        // for a retry.
        if (content == null) {
            setInputsEnabled(true);

            Logger.logMessage(String.format("%s时通信异常[uid=%s]", ServiceCodes.describeService(uid), uid));

            this.showDialog( String.format("网络错误，请重试"), false );
            return;
        }

        int code = JsonUtils.getIntFromJsonText(content, "resultCode");
        String message = JsonUtils.getStringFromJsonText(content, "resultMsg");

        // One-element array used as an out parameter: when parseResult returns true it has written
        // the converted reply into slot 0, and the code and message are read again from that text
        // instead of from the raw body.
        String[] plainContent = new String[1];
        boolean transformed = ProtocolParser.parseResult(content, plainContent);
        if( transformed ) {
            Logger.logMessage("转换后的响应报文=" + plainContent[0]);

            code = JsonUtils.getIntFromJsonText(plainContent[0], "resultCode");
            message = JsonUtils.getStringFromJsonText(plainContent[0], "resultMsg");
        }

        // A non-zero outer code means the request failed before any business data; the server's
        // resultMsg is shown as it stands.
        if (code != 0) {
            setInputsEnabled(true);

            Logger.logMessage(String.format("%s时返回失败：[uid=%s]%s",
                    ServiceCodes.describeService(uid),
                    uid, message
            ));

            this.showDialog(message, false);
        } else {
            String encrypted = message; // 提取返回的数据
            // On success the outer message holds the encrypted business reply rather than text for
            // the user; decrypting it yields the code, description and token fields.
            String raw = RequestHelper.decryptValue(encrypted);

            Logger.logMessage(String.format("%s时返回的JSON：[uid=%s]",
                    ServiceCodes.describeService(uid),
                    uid
            ));

            // 验证返回数据的签名
            Map<String, String> check = RequestHelper.parseJsonToMap(raw);
            // The decrypted fields are verified as a whole before any of them, the token included,
            // is used for the next step.
            boolean ok = RequestHelper.verifySign(check);
            if (!ok) {
                setInputsEnabled(true);

                Logger.logMessage(String.format("%s时签名错误：[uid=%s]",
                        ServiceCodes.describeService(uid),
                        uid
                ));

                this.showDialog("签名错误", false);
            } else {
                // 检查是否成功
                code = JsonUtils.getIntFromJsonText(raw, "code");
                String description = JsonUtils.getStringFromJsonText(raw, "description");

                String checksum = JsonUtils.getStringFromJsonText(raw, "md5");

                String responseId = JsonUtils.getStringFromJsonText(raw, "responseid");

                String time = JsonUtils.getStringFromJsonText(raw, "time");

                // The inner code is the business result, and its description is what the user sees
                // on failure.
                if (code != 0) {
                    setInputsEnabled(true);

                    Logger.logMessage(String.format("%s时返回码错误：[uid=%s]%s",
                            ServiceCodes.describeService(uid),
                            uid, description
                    ));

                    this.showDialog(description, false);
                } else {
                    // 获取令牌并执行登录
                    String token2 = JsonUtils.getStringFromJsonText(raw, "token");
                    // Starts the second request at once; the inputs stay disabled across both
                    // requests.
                    doCardLogin(token2);
                }
            }
        }
    }

    /**
     * Shows a one-button notice; when finish is true its Cancel button also closes the activity,
     * otherwise it only dismisses the dialog. Because the message goes through "%s" formatting, a
     * null message appears as the text null instead of throwing.
     */
    private void showDialog(String message, boolean finish) {
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, false);
        builder.setTitle("温馨提示");
        builder.setMessage(String.format("%s", message));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Only the dialogs raised through showAlert pass true here.
                if ( finish ) {  // 直接关闭
                    CardAccountLoginSecondActivity.this.finish();
                }
            }
        });

        ThreeButtonDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Offers Cancel and a contact-service button; the dialog is built with true, unlike the one in
     * showDialog.
     */
    private void showServiceDialog(String message) {
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this,true);
        builder.setTitle("温馨提示");
        builder.setMessage(message);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setNeutralButton("联系客服", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The number comes from R.string.servicetel_number, the same resource that the
                // frozen-card and forgotten-password paths use.
                RequestHelper.dialPhone(CardAccountLoginSecondActivity.this, getResources().getString(R.string.servicetel_number));
                dialogInterface.dismiss();
            }
        });

        ThreeButtonDialog dialog = builder.create();
        dialog.show();
    }

    @SuppressLint("DefaultLocale")
    private void handleCardLoginResponse(String uid, String content) {
        // A null body means no reply text arrived; the form is re-enabled so the user can try
        // again.
        if (content == null) {
            setInputsEnabled(true);

            Logger.logMessage(String.format("%s时通信异常[uid=%s]", ServiceCodes.describeService(uid), uid));

            this.showDialog( String.format("网络错误，请重试"), false );
            return;
        }

        int code = JsonUtils.getIntFromJsonText(content, "resultCode");
        String message = JsonUtils.getStringFromJsonText(content, "resultMsg");

        String[] plainContent = new String[1];
        // Same conversion step as for GetToken: when parseResult succeeds, the code and message
        // come from the converted text.
        boolean transformed = ProtocolParser.parseResult(content, plainContent);
        if( transformed ) {
            Logger.logMessage("转换后的响应报文=" + plainContent[0]);

            code = JsonUtils.getIntFromJsonText(plainContent[0], "resultCode");
            message = JsonUtils.getStringFromJsonText(plainContent[0], "resultMsg");
        }

        if (code != 0) {
            setInputsEnabled(true);

            Logger.logMessage(String.format("%s时返回失败：[uid=%s]%s",
                    ServiceCodes.describeService(uid),
                    uid, message
            ));

            this.showDialog(message, false);
        } else {
            String encrypted = message; // 提取返回的数据
            // The success message is the encrypted login reply; decrypting it yields the account
            // fields read below.
            String raw = RequestHelper.decryptValue(encrypted);

            Logger.logMessage(String.format("%s时返回的JSON：[uid=%s]",
                    ServiceCodes.describeService(uid),
                    uid
            ));

            // 验证返回数据的签名
            Map<String, String> check = RequestHelper.parseJsonToMap(raw);
            // A signature mismatch stops here with the inputs re-enabled and none of the account
            // fields stored.
            boolean ok = RequestHelper.verifySign(check);
            if (!ok) {
                setInputsEnabled(true);

                Logger.logMessage(String.format("%s时签名错误：[uid=%s]",
                        ServiceCodes.describeService(uid),
                        uid
                ));

                this.showDialog("签名错误", false);
            } else {
                // 检查是否成功
                code = JsonUtils.getIntFromJsonText(raw, "code");
                String description = JsonUtils.getStringFromJsonText(raw, "description");

                String checksum = JsonUtils.getStringFromJsonText(raw, "md5");

                String responseId = JsonUtils.getStringFromJsonText(raw, "responseid");

                String timestamp = JsonUtils.getStringFromJsonText(raw, "time");

                if (code != 0) {  // 登录不成功
                    setInputsEnabled(true);

                    // nUserStatus：账户状态，3 为冻结
                    String nUserStatus = JsonUtils.getStringFromJsonText(raw, "nUserStatus");
                    // Defaults used when strExtInfo1 lacks a part: no attempts used and a maximum
                    // of 5.
                    int count  = 0;
                    int max = 5;
                    // strExtInfo1：最大次数|已用次数
                    String strExtInfo1 = JsonUtils.getStringFromJsonText(raw, "strExtInfo1");
                    // The pipe is escaped because split takes a regex. For "5|2" this gives max 5
                    // and count 2, so remain is 3; an empty string splits into one empty element,
                    // value1 falls back to "5" and count stays 0, so remain is 5.
                    String[] strExtInfo1Array = strExtInfo1.split("\\|");
                    if (strExtInfo1Array.length >= 2) {
                        String value2 = strExtInfo1Array[1];
                        // Blank parts fall back to the defaults before parsing, so "5|" still
                        // yields a count of 0.
                        if ( value2 == null || value2.trim().length() <= 0 ) {
                            value2 = "0";
                        }
                        count = Integer.parseInt(value2);
                    }
                    if (strExtInfo1Array.length >= 1) {
                        String value1 = strExtInfo1Array[0];
                        if ( value1 == null || value1.trim().length() <= 0 ) {
                            value1 = "5";
                        }
                        max = Integer.parseInt(value1);
                    }
                    // remain and max are stored in cardAccount's pageSize and pageIndex, and the
                    // dialogs below read them back from there.
                    int remain = max - count;
                    cardAccount.setPageSize(remain);
                    cardAccount.setPageIndex(max);
                    Logger.logMessage(String.format("设置密码输入次数：剩余次数：%d  max=%d", cardAccount.getPageSize(), cardAccount.getPageIndex()));

                    // Status "3" takes precedence over the attempt counts: the frozen dialog is
                    // shown with the maximum and the service number whatever remain is.
                    if (nUserStatus.equalsIgnoreCase("3")) {
                        Logger.logMessage(String.format("%s时卡状态冻结：[uid=%s]%s",
                                ServiceCodes.describeService(uid),
                                uid, description
                        ));

                        String servicePhone = getResources().getString(R.string.servicetel_number);
                        RequestHelper.showCardFrozenDialog(this, cardAccount.getPageIndex(), servicePhone);
                    } else {
                        // A positive maximum enables the attempt warning. With 3 or fewer attempts
                        // left, for example max 5 and 2 used, the locked dialog shows remain and
                        // max; with 4 or more left, or a maximum of 0 or less, the plain wrong
                        // card number or password message appears.
                        if (cardAccount.getPageIndex() > 0) {
                            if (cardAccount.getPageSize() <= 3) {
                                int passwordFailedTimes = cardAccount.getPageSize();
                                int passwordFailedMax = cardAccount.getPageIndex();
                                RequestHelper.showCardLockedDialog(this, passwordFailedTimes, passwordFailedMax);
                            } else {
                                Logger.logMessage(String.format("%s时卡号或查询密码有误：[uid=%s]",
                                        ServiceCodes.describeService(uid),
                                        uid
                                ));
                                this.showDialog("卡号或查询密码有误，请重新输入", false);
                            }
                        } else {
                            Logger.logMessage(String.format("%s时卡号或查询密码有误：[uid=%s]",
                                    ServiceCodes.describeService(uid),
                                    uid
                            ));
                            this.showDialog("卡号或查询密码有误，请重新输入", false);
                        }
                    }
                } else {
                    // 保存卡账户信息
                    Logger.logMessage("卡账户登录成功");

                    // nPayPinType：支付密码状态
                    String nPayPinType = JsonUtils.getStringFromJsonText(raw, "nPayPinType");
                    // The payment-PIN state is kept in refundable and the query-PIN state in
                    // autoPay; the isRefundable and isAutoPay checks below decide which forced
                    // password change comes first.
                    cardAccount.setRefundable(nPayPinType);

                    // nQryPinType：查询密码状态
                    String nQryPinType = JsonUtils.getStringFromJsonText(raw, "nQryPinType");
                    cardAccount.setAutoPay(nQryPinType);

                    String strAccoCert = JsonUtils.getStringFromJsonText(raw, "strAccoCert");
                    // The first ten characters of the account certificate go into merchantName and
                    // the whole string into remoteRef.
                    cardAccount.setMerchantName(strAccoCert.substring(0, 10));
                    cardAccount.setRemoteRef(strAccoCert);

                    String strAccoCertValidTime = JsonUtils.getStringFromJsonText(raw, "strAccoCertValidTime");
                    cardAccount.setSignature(strAccoCertValidTime);

                    String strAccoList = JsonUtils.getStringFromJsonText(raw, "strAccoList");
                    cardAccount.setQueryKey(strAccoList);

                    String strAccoNameList = JsonUtils.getStringFromJsonText(raw, "strAccoNameList");
                    cardAccount.setErrorMessage(strAccoNameList);

                    String strBalanceList = JsonUtils.getStringFromJsonText(raw, "strBalanceList");
                    cardAccount.setExtraInfo(strBalanceList);

                    String strCardOpenID = JsonUtils.getStringFromJsonText(raw, "strCardOpenID");
                    cardAccount.setOrderNo(strCardOpenID);

                    String strPayPinExpire = JsonUtils.getStringFromJsonText(raw, "strPayPinExpire");
                    cardAccount.setBatchNo(strPayPinExpire);

                    String strQryPinExpire = JsonUtils.getStringFromJsonText(raw, "strQryPinExpire");
                    cardAccount.setSerialNo(strQryPinExpire);

                    String strCardName = JsonUtils.getStringFromJsonText(raw, "strCardName");
                    cardAccount.setTotalAmount(strCardName);

                    // parseItems receives the account, name and balance lists together, after each
                    // list has also been stored in its own field.
                    cardAccount.parseItems(strAccoList,strAccoNameList,strBalanceList);

                    cardAccount.setUpdateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));

                    // strPhone：用户的手机号码
                    String strPhone = JsonUtils.getStringFromJsonText(raw, "strPhone");
                    // The user's phone number reaches the next screens through mobileAccount's
                    // card number field.
                    mobileAccount.setCardNo(strPhone);
                    int nRegType = JsonUtils.getIntFromJsonText(raw, "nRegType");
                    // nRegType is kept in the retryCount field of cardAccount.
                    cardAccount.setRetryCount(nRegType);

                    Logger.logMessage(String.format("登录成功，查询密码状态：%s[%s] 支付密码状态：%s[%s]",
                            cardAccount.getAutoPay(), cardAccount.isAutoPay(), cardAccount.getRefundable(),cardAccount.isRefundable()));

                    // The query password comes first: if it is not set, the forced query-password
                    // change starts with request 5, and its OK result leads on to the
                    // payment-password change. Otherwise a payment password that is not set goes
                    // to the first-binding dialog with request 6, and only when both are set does
                    // the home page open with request 4.
                    if (!cardAccount.isAutoPay()) {
                        showChangePwdDialog();
                    } else if (!cardAccount.isRefundable()) {
                        goToModifyPaymentPwd(true);
                    } else {
                        openCardHomePage(cardAccount);
                    }
                }
            }
        }
    }

    /**
     * Enables or disables the login button and swaps its background between the blue and the gray
     * rounded border to match.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
        if(enabled){
            loginButton.setBackground(getResources().getDrawable(R.drawable.border_blue_blue_radius_20));
        }else {
            loginButton.setBackground(getResources().getDrawable(R.drawable.border_gray_gray_radius_20));
        }
    }

    /**
     * Sends CardLogin with the token from GetToken, the card number as typed, the secure
     * keyboard's password text and the keyboard's device id, with decryptFieldName naming strPwd.
     * The signature is computed before md5 is inserted, so md5 is not among the signed fields. The
     * signed map is then encrypted as a whole, and the reply reaches networkCallback tagged
     * "CardLogin".
     */
    private void doCardLogin(String token){
        keyboardView.hide();
        setInputsEnabled(false);

        // Clears the phone number left by any earlier login, so the value exists only after this
        // attempt succeeds.
        mobileAccount.setCardNo("");

        Map<String, String> params = RequestHelper.buildRequestParams( "CardLogin" );

        params.put("token", token);  // 令牌
        params.put("strUserCode", cardNumberInput.getText().toString());  // 卡号
        params.put("strAppOpenID", ""); //appid,不使用
        params.put("nPwdFlag", "1"); // 密码输入标记
        params.put("strPwd", queryPwdInput.getPasswordText()); //查询密码
        params.put("dev_id", keyboardView.getDevID());
        params.put("decryptFieldName", "strPwd");

        String sign = RequestHelper.signParams(params); // 签名
        params.put("md5", sign);

        Map<String, String> scrambled = RequestHelper.encryptMap(params); // 加密

        AsyncHttp.postWithDefaultHeaders("CardLogin", UrlConfig.getBaseUrl(), scrambled, networkCallback);
    }

    /**
     * Toggles every input and action on the form together. Enabling does not simply switch the
     * login button on: it re-runs updateButtonState, so the button stays off until the card number
     * and the password are long enough.
     */
    private void setInputsEnabled(boolean enabled) {
        cardNumberInput.setEnabled(enabled);
        queryPwdInput.setEnabled(enabled);
        cardNumberCancel.setEnabled(enabled);
        queryPwdCancel.setEnabled(enabled);
        forgetPasswordText.setEnabled(enabled);

        if (!enabled) {
            setLoginButtonEnabled(false);
        } else {
            updateButtonState();
        }
    }

    /**
     * With isfirstBinding true the user must tap through a notice before the payment-password
     * screen opens; with false, as after a completed query-password change, the screen opens at
     * once. Both paths use request code 6.
     */
    private void goToModifyPaymentPwd(boolean isfirstBinding) {
        if (isfirstBinding) {
            ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, false);
            builder.setTitle("温馨提示");
            builder.setMessage("该卡号为首次绑定，为保障账户安全，需修改支付密码");
            builder.setPositiveButton("去修改", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    Intent intent = new Intent(CardAccountLoginSecondActivity.this, ModifyPaymentPwdActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("mobileAccount", mobileAccount);
                    bundle.putParcelable("cardAccount", cardAccount);
                    intent.putExtra("params", bundle);

                    startActivityForResult(intent, 6);

                    dialogInterface.dismiss();
                }
            });

            ThreeButtonDialog dialog = builder.create();
            dialog.show();
        } else {
            Intent intent = new Intent(CardAccountLoginSecondActivity.this, ModifyPaymentPwdActivity.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable("mobileAccount", mobileAccount);
            bundle.putParcelable("cardAccount", cardAccount);
            intent.putExtra("params", bundle);

            startActivityForResult(intent, 6);
        }
    }

    /**
     * Looks up every view used later; it must run before setupListeners or any keyboard callback
     * touches these fields.
     */
    private void bindViews() {
        headGuideline = findViewById(R.id.guidelineHead);
        versionText = findViewById(R.id.textViewVersion);
        cardNumberInput = findViewById(R.id.editTextCardNumber);
        cardNumberCancel = findViewById(R.id.imageViewCardNumberCancel);
        queryPwdInput = findViewById(R.id.safeInputViewQueryPwd);
        queryPwdCancel = findViewById(R.id.imageViewSafeInputViewQueryPwdCancel);
        keyboardView = findViewById(R.id.safeKeyboardView);
        forgetPasswordText = findViewById(R.id.textViewForgetPassword);
        checkLayout = findViewById(R.id.linearLayoutCheck);
        checkImage = findViewById(R.id.imageViewCheck);
        checkNoImage = findViewById(R.id.imageViewCheckNo);
        userServiceText = findViewById(R.id.textViewUserService);
        privateText = findViewById(R.id.textViewPrivate);
        loginButton = findViewById(R.id.buttonAccountLogin);
    }

    /**
     * Code 0 from the key initializer enables the form's inputs; any other code shows its message
     * in the dialog whose Cancel button closes the activity.
     */
    private KeyInitializer.KeyInitCallback securityCallback = new KeyInitializer.KeyInitCallback() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onResult(int code, String message) {
            Logger.logMessage(String.format("收到SecurityKit回调事件：code=%d, message=%s", code, message));

            if (code == 0) {
                CardAccountLoginSecondActivity.this.setInputsEnabled(true);
            } else {
                CardAccountLoginSecondActivity.this.showAlert(message);
            }
        }
    };

    /**
     * Code 1 means the secure keyboard opened and switches to the compact layout at once. Code 0
     * means it closed, and the full layout is restored 500 ms later through a one-shot Timer; the
     * Timer thread posts to uiHandler so that the view changes run on the handler's thread.
     */
    private SafeKeyboardView.ResultListener keyboardCallback = new SafeKeyboardView.ResultListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int code, String what) {
            switch (code) {
                case 0: {
                    Logger.logMessage("密码键盘关闭的回调");

                    // 上下布局变化
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            CardAccountLoginSecondActivity.this.uiHandler.sendEmptyMessage(0);
                            // Cancelling inside the task ends the Timer's thread after its single
                            // run.
                            timer.cancel();
                        }
                    };
                    timer.schedule(task, 500);
                } break;

                case 1: {
                    Logger.logMessage("密码键盘弹出的回调");

                    CardAccountLoginSecondActivity.this.uiHandler.sendEmptyMessage(1);
                } break;

                default: {
                    Logger.logMessage( String.format("密码键盘回调：code=%d message=%s", code, what) );
                } break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ImageView imageViewBg = findViewById(R.id.imageViewBg);
                imageViewBg.setImageDrawable(getResources().getDrawable(R.drawable.login_bg_small));

                findViewById(R.id.imageViewLogo).setVisibility(View.GONE);

                headGuideline.setGuidelinePercent(0.2f);
            } else {
                // Keeps the compact layout while the system keyboard is still open, for example
                // when focus moved from the password to the card number field.
                if( isKeyboardShown ) {
                    return;
                }

                Logger.logMessage("密码键盘关闭的回调 !isInputFocus");

                ImageView imageViewBg = findViewById(R.id.imageViewBg);
                imageViewBg.setImageDrawable(getResources().getDrawable(R.drawable.login_bg));

                findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);

                headGuideline.setGuidelinePercent(0.4f);
            }
        }
    };

    /**
     * Copies the reply fields into a Bundle and hands them to networkHandler, so parsing and every
     * view change happen on the thread that owns networkHandler rather than on the one delivering
     * the HTTP result.
     */
    private HttpCallback networkCallback = new HttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(String uid, int netCode, int serverCode, String content) {
            Logger.logMessage(String.format("业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s", uid, netCode, serverCode, content));

            Bundle bundle = new Bundle(); // 封装响应数据
            bundle.putString("uid", uid);
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", content);
            Message msg = new Message();
            msg.setData(bundle);
            networkHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler networkHandler = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String uid = bundle.getString("uid");
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String content = bundle.getString("ServerMessage");

            if (uid.equalsIgnoreCase("GetToken")) {
                if (netCode == 200) {
                    CardAccountLoginSecondActivity.this.handleTokenResponse(uid, content);
                } else {
                    setInputsEnabled(true);

                    Logger.logMessage(String.format("%s时通信错误[uid=%s]：netCode=%d", ServiceCodes.describeService(uid), uid, netCode));
                    CardAccountLoginSecondActivity.this.showDialog("连接服务器失败", false);
                }
            } else if (uid.equalsIgnoreCase("CardLogin")) {
                // Every CardLogin reply, success or not, clears the password and rebinds the
                // secure keyboard before it is handled, so a retry always starts with an empty
                // password.
                initKeyboard();

                if (netCode == 200) {
                    CardAccountLoginSecondActivity.this.handleCardLoginResponse(uid, content);
                } else {
                    setInputsEnabled(true);

                    Logger.logMessage(String.format("%s时通信错误[uid=%s]：netCode=%d", ServiceCodes.describeService(uid), uid, netCode));
                    CardAccountLoginSecondActivity.this.showDialog("连接服务器失败", false);
                }
            }
        }
    };

    /**
     * Codes 0 to 8 report single permission grants and only log. Code 100, any other code and
     * onMessage all fall through to initSecurityKit, so the key initializer starts once the batch
     * request finishes, whatever its outcome.
     */
    private PermissionUtils.PermissionListener permissionCallback = new PermissionUtils.PermissionListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onStatus(int code) {
            String message = null;
            switch (code) {
                case 0:
                    Logger.logMessage( String.format("Result Permission Grant: %s", android.Manifest.permission.RECORD_AUDIO) );
                    return;

                case 1:
                    Logger.logMessage( String.format("Result Permission Grant: %s", android.Manifest.permission.GET_ACCOUNTS) );
                    return;

                case 2:
                    Logger.logMessage( String.format("Result Permission Grant: %s", android.Manifest.permission.READ_PHONE_STATE) );
                    return;

                case 3:
                    Logger.logMessage( String.format("Result Permission Grant: %s", android.Manifest.permission.CALL_PHONE) );
                    return;

                case 4:
                    Logger.logMessage( String.format("Result Permission Grant: %s", android.Manifest.permission.CAMERA) );
                    return;

                case 5:
                    Logger.logMessage( String.format("Result Permission Grant: %s", android.Manifest.permission.ACCESS_FINE_LOCATION) );
                    return;

                case 6:
                    Logger.logMessage( String.format("Result Permission Grant: %s", android.Manifest.permission.ACCESS_COARSE_LOCATION) );
                    return;

                case 7:
                    Logger.logMessage( String.format("Result Permission Grant: %s", android.Manifest.permission.READ_EXTERNAL_STORAGE) );
                    return;

                case 8:
                    Logger.logMessage( String.format("Result Permission Grant: %s", android.Manifest.permission.WRITE_EXTERNAL_STORAGE) );
                    return;

                case 100:
                    Logger.logMessage( String.format("Result Permission Grant: %s", 100) );
                    message = "所需批量权限已授权";
                    break;

                default:
                    message = "所需权限未完成授权";
                    Logger.logMessage( String.format("有权限未开启 返回码: %d", code) );
                    break;
            }

            Logger.logMessage(message);

            CardAccountLoginSecondActivity.this.initSecurityKit();
        }

        @Override
        public void onMessage(String message) {
            String m = "所需权限不需要动态授权授权或运行异常\n" + "原因："+message;

            Logger.logMessage(m);

            CardAccountLoginSecondActivity.this.initSecurityKit();
        }
    };

    /**
     * Second stage of setup, reached from onCreate or after the privacy OK: it schedules the
     * permission request, wires the form, observes the system keyboard to switch layouts and
     * starts the update check. The permission result is what later starts the key initializer.
     */
    private void initSoftKeyboardListener() {  // SoftKeyboard

        this.requestPermissions();

        this.setupListeners();

        SoftKeyboardObserver.observe(this, new SoftKeyboardObserver.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                Logger.logMessage( "监听到系统软键盘弹出了, 键盘显示 高度 :" + keyboardHeight);

                isKeyboardShown = true;

                ImageView imageViewBg = findViewById(R.id.imageViewBg);
                imageViewBg.setImageDrawable(getResources().getDrawable(R.drawable.login_bg_small));

                findViewById(R.id.imageViewLogo).setVisibility(View.GONE);

                headGuideline.setGuidelinePercent(0.2f);
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                Logger.logMessage( "监听到系统软键盘收起了, 键盘显示 高度 :" + keyboardHeight);

                isKeyboardShown = false;

                // The full layout is restored only if the secure keyboard is not also open,
                // mirroring the isKeyboardShown check in uiHandler.
                if( !keyboardView.isShowing() ) {  // 安全键盘未显示
                    ImageView imageViewBg = findViewById(R.id.imageViewBg);
                    imageViewBg.setImageDrawable(getResources().getDrawable(R.drawable.login_bg));

                    findViewById(R.id.imageViewLogo).setVisibility(View.VISIBLE);

                    headGuideline.setGuidelinePercent(0.4f);
                }
            }
        });

        // Update checking starts here and is stopped in onDestroy.
        appEnv.getInstance().appUpdater.startCheck();
    }

    /**
     * First of two chained agreement dialogs: exiting or cancelling finishes the activity, and OK
     * opens the privacy policy dialog. Nothing is saved here; the flag is set only in the privacy
     * dialog's OK handler.
     */
    private void showUserAgreement() {
        agreementState = "0";

        ProtocolExitDialog.Builder builder = new ProtocolExitDialog.Builder(this, true);
        builder.setTitle("公众通用户合约");
        builder.setUrl(UrlConfig.getPayUrl());
        builder.setExitListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                CardAccountLoginSecondActivity.this.finish();
            }
        });
        builder.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

                CardAccountLoginSecondActivity.this.finish();
            }
        });

        builder.setOkListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Logger.logMessage("点击了确定按钮");
                agreementState = "1";

                showPrivacyPolicy();
                arg0.dismiss();
            }
        });

        ProtocolExitDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Second agreement dialog: OK saves the protocol flag through AppPrefs and continues with
     * initSoftKeyboardListener, while exiting or cancelling finishes the activity, so setup goes
     * no further without both OKs.
     */
    private void showPrivacyPolicy() {
        agreementState = "0";

        ProtocolExitDialog.Builder builder = new ProtocolExitDialog.Builder(this, true);
        builder.setTitle("隐私政策声明");

        builder.setUrl(UrlConfig.getReportUrl());
        builder.setExitListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                CardAccountLoginSecondActivity.this.finish();
            }
        });
        builder.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();

                CardAccountLoginSecondActivity.this.finish();
            }
        });

        builder.setOkListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Logger.logMessage("点击了确定按钮");
                agreementState = "1";

                // The flag is saved before setup continues, so the dialogs are skipped on the next
                // onCreate if AppPrefs.isProtocolAccepted reads it back.
                AppPrefs.setProtocolStateFlag(CardAccountLoginSecondActivity.this, true);

                CardAccountLoginSecondActivity.this.initSoftKeyboardListener();

                arg0.dismiss();
            }
        });

        ProtocolExitDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Defers the multi-permission request by 100 ms through a Handler on the current thread; the
     * outcome goes to permissionCallback, which onRequestPermissionsResult also hands to
     * PermissionUtils.
     */
    private void requestPermissions() { // 申请危险权限
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PermissionUtils.requestMultiPermissions(CardAccountLoginSecondActivity.this, permissionCallback);
            }
        }, 100);
    }

    /**
     * Loads the device configuration under a name made unique on each call from the package name,
     * the session tag, a random UUID and a millisecond timestamp. If loading fails the user is
     * told, and the screen closes on Cancel.
     */
    private void initSecurityKit() {
        AppConfigLoader d1 = new AppConfigLoader(this);

        UUID uuid = UUID.randomUUID();
        String date = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS");

        d1.configName = appEnv.getInstance().packageName + appEnv.getInstance().sessionTag + uuid.toString() + date;

        boolean ready = d1.load();
        if (!ready) {
            this.showAlert("无法读取设备识别码，请检查授权");
            return;
        }

        // The null check stops the key initializer from starting twice when more than one
        // permission event reaches this method.
        if (securityKit == null) {
            securityKit = new KeyInitializer(this);
            securityKit.start(securityCallback);
        }
    }

    /**
     * Wires the form once: keyboard binding, input watchers that keep the login button and the
     * clear icons in step, the forgotten-password and agreement links, the checkbox tag and the
     * login click. It sets checkImage's tag, which the login handler and updateCheckState both
     * cast to boolean, so it must run before either of them.
     */
    private void setupListeners() {
        this.versionText.setVisibility(View.GONE);

        this.versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CardAccountLoginSecondActivity.this, WebPageProtpcolCheckActivity.class);
                startActivity(intent);
            }
        });

        initKeyboard();

        updateButtonState();

        TextStyleUtils.setEditHintStyle(cardNumberInput, ServiceCodes.retryLimit, null);
        // Card numbers are capped at 10 characters, and updateButtonState requires at least 10, so
        // the button enables only at exactly 10.
        cardNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateButtonState();
            }
        });

        TextStyleUtils.setEditHintStyle(queryPwdInput, ServiceCodes.retryLimit, null);
        queryPwdInput.addTextChangedListener(new TextWatcher() {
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

        cardNumberCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardNumberInput.setText("");
                cardNumberInput.requestFocus();
            }
        });

        queryPwdCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryPwdInput.clearText();
                queryPwdInput.requestFocus();
            }
        });

        //忘记密码
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing until appEnv reports that it is initialized.
                if( !appEnv.getInstance().ensureInitialized() )  {
                    return;
                }

                if( keyboardView != null ) {
                    keyboardView.hide();
                }

                // The message says the query password cannot be recovered here and includes the
                // service number, and the dialog offers a call button.
                String servicePhone = String.format("查询密码暂不支持找回，如需帮助，请联系客服 %s", getResources().getString(R.string.servicetel_number));
                CardAccountLoginSecondActivity.this.showServiceDialog(servicePhone);
            }
        });

        // The tag starts from the saved agreement flag, and the login handler reads it back to
        // decide whether to send the request.
        checkImage.setTag(AppPrefs.isProtocolAccepted(this));
        updateCheckState();

        userServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ProtocolDialog.Builder builder = new ProtocolDialog.Builder(CardAccountLoginSecondActivity.this);
                builder.setTitle("公众通用户合约");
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
                ProtocolDialog dialog = builder.create();
                dialog.show();
            }
        });

        privateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ProtocolDialog.Builder builder = new ProtocolDialog.Builder(CardAccountLoginSecondActivity.this);
                builder.setTitle("隐私政策声明");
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

                ProtocolDialog dialog = builder.create();
                dialog.show();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( !appEnv.getInstance().ensureInitialized() )  {
                    return;
                }

                // 卡号
                String cardNumber = cardNumberInput.getText().toString().trim();
                // The trimmed card number is written back, so both the field and the later
                // CardLogin request, which reads the field again, use the value without
                // surrounding spaces.
                cardNumberInput.setText(cardNumber);

                // 查询密码
                String queryPassword = queryPwdInput.getPasswordText();

                // 检查协议
                boolean isChecked = (boolean) checkImage.getTag();
                // Without the agreement tick the user is asked to read both documents, whose
                // titles come from the link texts, and no request is sent.
                if( !isChecked ) {
                    ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(CardAccountLoginSecondActivity.this,true);
                    builder.setTitle("温馨提示");
                    String msg = String.format("请阅读并同意\n%s及%s", userServiceText.getText(), privateText.getText());
                    builder.setMessage(msg);

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    ThreeButtonDialog dialog = builder.create();
                    dialog.show();

                    return;
                }

                // 执行登录
                doGetToken();
            }
        });
    }

    /**
     * Shows the ticked or the unticked image according to the Boolean in checkImage's tag and
     * returns that value.
     */
    private boolean updateCheckState() {
        boolean checked = (boolean) checkImage.getTag();
        if( checked ) {
            checkImage.setVisibility(View.VISIBLE);
            checkNoImage.setVisibility(View.GONE);
        } else {
            checkImage.setVisibility(View.GONE);
            checkNoImage.setVisibility(View.VISIBLE);
        }
        return checked;
    }

    /**
     * Clears the password, binds the secure keyboard to the password field with a six-character
     * limit and hides it; it runs again after each CardLogin reply so that every attempt starts
     * fresh.
     */
    private void initKeyboard() {
        queryPwdInput.clearText();
        queryPwdInput.setKeyboardView(keyboardView);
        queryPwdInput.setMaxPwdLength(6);

        keyboardView.setResultListener(keyboardCallback);

        keyboardView.bindInput(queryPwdInput, 6);

        keyboardView.hide();
    }

    /**
     * Enables login only when the trimmed card number has at least 10 characters and the password
     * at least 6, so 10 and 5 keeps it off. Each clear icon is visible only while its field holds
     * non-blank text.
     */
    private void updateButtonState() {
        String sNameSub = cardNumberInput.getText().toString().trim();
        String sPwdSub = queryPwdInput.getText().toString().trim();
        if ( sNameSub.length() >= 10 && sPwdSub.length() >= 6 ) {
            setLoginButtonEnabled(true);
        } else {
            setLoginButtonEnabled(false);
        }

        if (cardNumberInput.getText().toString().trim().length() > 0) {
            cardNumberCancel.setVisibility(View.VISIBLE);
        } else {
            cardNumberCancel.setVisibility(View.GONE);
        }

        if (queryPwdInput.getText().toString().trim().length() > 0) {
            queryPwdCancel.setVisibility(View.VISIBLE);
        } else {
            queryPwdCancel.setVisibility(View.GONE);
        }
    }

    /**
     * First request of a login: disables the form, signs the base GetToken parameters, adds md5,
     * encrypts the map and posts it tagged "GetToken"; the reply goes through networkHandler to
     * handleTokenResponse.
     */
    private void doGetToken() {
        keyboardView.hide();
        setInputsEnabled(false);

        Map<String, String> params = RequestHelper.buildRequestParams("GetToken");
        String sign = RequestHelper.signParams(params); // 签名
        params.put("md5",sign);

        Map<String, String> scrambled = RequestHelper.encryptMap(params); // 加密

        AsyncHttp.postWithDefaultHeaders("GetToken", UrlConfig.getBaseUrl(), scrambled, networkCallback);
    }

    /**
     * Notice for a first login whose only button opens the query-password change screen with
     * request code 5; when that screen returns OK, onActivityResult continues to the
     * payment-password change.
     */
    private void showChangePwdDialog(){
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(this, false);
        builder.setTitle("温馨提示");
        builder.setMessage("该卡号为首次登录，为保障账户安全，需强制修改查询密码和支付密码");
        builder.setPositiveButton("去修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(CardAccountLoginSecondActivity.this, BindingModifyCardQueryPwdActivity.class);

                Bundle bundle = new Bundle();
                bundle.putParcelable("mobileAccount", mobileAccount);
                bundle.putParcelable("cardAccount", cardAccount);
                intent.putExtra("params", bundle);

                startActivityForResult(intent, 5);

                dialogInterface.dismiss();
            }
        });

        ThreeButtonDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 4: { // 进入卡功能
                if (resultCode != -1) { // 未正常返回时关闭本页
                    finish();
                    return;
                }

                break;
            }

            case 5: { // 修改查询密码

                if (resultCode == -1) {
                    // The stored state changes, so a later isAutoPay check sees the query password
                    // as set.
                    cardAccount.setAutoPay("1"); // 设置查询密码成功

                    goToModifyPaymentPwd(false);
                    return;
                }

                break;
            }

            case 6: { // 修改支付密码
                if (resultCode == -1) {
                    ToastUtil.showToast("支付密码修改成功");
                    cardAccount.setRefundable("1");
                }

                break;
            }

            default:
                return;
        }

        setInputsEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        ScreenUtils.beforeSetContentView(this);

        setContentView(R.layout.activity_card_account_login_second);

        ScreenUtils.afterSetContentView(CardAccountLoginSecondActivity.this);

        bindViews();

        if (!AppPrefs.isProtocolAccepted(this)) {
            showUserAgreement();
        } else {
            this.initSoftKeyboardListener();
        }
    }

    @Override
    protected void onDestroy() {
        if (securityKit != null) {
            securityKit.stop();
        }

        if (appEnv.getInstance().appUpdater != null) {
            appEnv.getInstance().appUpdater.stopChecking();
        }
        System.exit(0);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if( keyboardView.isShowing() ) {  // 正在输入密码,键盘获取焦点
                keyboardView.hide(); // 回退，关闭键盘

                return false;
            }

            // 释放 SecurityKit
            if (securityKit != null) {
                securityKit.stop();
            }

            System.exit(0);
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] PERMISSION, int[] RESULT) {
        PermissionUtils.onRequestPermissionsResult(this, requestCode, PERMISSION, RESULT, permissionCallback);
    }

    @Override
    protected void onResume() {
        setCheckEnabled(true);

        super.onResume();
    }
}
