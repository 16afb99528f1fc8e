/*
 * Periodically asks the server whether the prepaid card account is still bound to this device, and
 * forces the user out when it is not. A task runs every 10 seconds and sends a signed, encrypted
 * CardHeartbeatTest request only while the static enabled flag is on and both a session and a card
 * account are set. While the phone heartbeat or password expiry dialog is up, it waits another 10
 * seconds instead. The reply is posted to responseHandler, decrypted and verified; state "0" marks
 * the card as kicked in appEnv and shows a dialog that finishes the current activity.
 */
package com.allevex.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.model.ProtocolParser;
import com.allevex.config.url.UrlConfig;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 预付卡账户检查
 *
 */
public class HeartbeatChecker {
    /**
     * Bound to the constructing thread's Looper; every reschedule of heartbeatTask goes through
     * it.
     */
    private Handler handler = new Handler();

    /**
     * Static so that PasswordExpiryChecker can read it. It is true from the moment the kick dialog
     * is built until a button press or cancel clears it.
     */
    public static boolean dialogShowing = false;
    public static BaseAppCompatActivity currentActivity;
    /**
     * Static, so every instance shares one switch. start does not set it, so setEnabled(true) is
     * needed before any request is sent.
     */
    private static boolean enabled = false;
    private CardInfo session = null;
    private OrderInfo cardAccount = null;
    /**
     * 0 未检查
     * 1 请求内容检查
     */
    private int requestState = 0;
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run()
        {
            // When the checker is disabled or lacks a session or account, the task only
            // reschedules itself, keeping the 10-second loop alive without sending anything.
            if (HeartbeatChecker.enabled && HeartbeatChecker.this.session != null && HeartbeatChecker.this.cardAccount != null) {
                String msg;
                // Another checker's dialog is visible, so the request waits 10 seconds to avoid
                // putting a second dialog on top of it.
                if (HeartbeatChecker2.dialogShowing) {
                    msg = "手机账户心跳检查对话框已弹出";
                    Logger.logMessage(msg);
                    HeartbeatChecker.this.handler.postDelayed(HeartbeatChecker.this.heartbeatTask, 10000L);
                } else if (PasswordExpiryChecker.dialogShown) {
                    msg = "预付卡账户登录有效期检查对话框已弹出";
                    Logger.logMessage(msg);
                    HeartbeatChecker.this.handler.postDelayed(HeartbeatChecker.this.heartbeatTask, 10000L);
                } else {
                    HeartbeatChecker.this.sendHeartbeat();
                }
            } else {
                HeartbeatChecker.this.handler.postDelayed(this, 10000L);
            }
        }
    };
    private SimpleHttpCallback responseCallback = new SimpleHttpCallback() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onResult(int netCode, int serverCode, String serverMessage)
        {
            // The callback result is forwarded as a Message so that it is handled on
            // responseHandler's thread.
            Bundle bundle = new Bundle();
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message message = new Message();
            message.setData(bundle);
            HeartbeatChecker.this.responseHandler.sendMessage(message);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message message)
        {
            Bundle bundle = message.getData();
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");
            // requestState becomes 1 with the first request and returns to 0 after stop. Replies
            // that arrive after stop are therefore dropped, and no new task is scheduled.
            if (HeartbeatChecker.this.requestState == 1) {
                if (netCode == 200) {
                    HeartbeatChecker.this.handleResponse(serverMessage);
                } else {
                    HeartbeatChecker.this.handler.postDelayed(HeartbeatChecker.this.heartbeatTask, 10000L);
                    Logger.logMessage("预付卡账户心跳检查时通信错误：netCode=" + netCode);
                }
            }
        }
    };
    private Context context;

    /**
     * 初始化心跳检查器
     */
    public HeartbeatChecker(Context context) {
        this.context = context;
    }

    /**
     * 处理预付卡检查返回
     *
     * @param response 预付卡检查返回
     */
    private void handleResponse(String response)
    {
        if (response == null) {
            this.handler.postDelayed(this.heartbeatTask, 10000L);
            return;
        }
        // The outer resultCode and resultMsg are used unless ProtocolParser yields inner text.
        // Every failure stage from here on retries in 10 seconds.
        int code = JsonUtils.getIntFromJsonText(response, "resultCode");
        String msg = JsonUtils.getStringFromJsonText(response, "resultMsg");
        String[] secretResult = new String[1];
        if (ProtocolParser.parseResult(response, secretResult)) {
            code = JsonUtils.getIntFromJsonText(secretResult[0], "resultCode");
            msg = JsonUtils.getStringFromJsonText(secretResult[0], "resultMsg");
        }
        if (code != 0) {
            this.handler.postDelayed(this.heartbeatTask, 10000L);
            return;
        }
        // resultMsg holds the encrypted body. Decryption, map parsing and signature verification
        // must all succeed before its code or BusiExtend is read.
        String secret = RequestHelper.decryptValue(msg);
        Map<String, String> inParams = RequestHelper.parseJsonToMap(secret);
        if (!RequestHelper.verifySign(inParams)) {
            this.handler.postDelayed(this.heartbeatTask, 10000L);
            return;
        }
        int serverCode = JsonUtils.getIntFromJsonText(secret, "code");
        String serverMessage = JsonUtils.getStringFromJsonText(secret, "description");
        String md5sign = JsonUtils.getStringFromJsonText(secret, "md5");
        String responseId = JsonUtils.getStringFromJsonText(secret, "responseid");
        String datetime = JsonUtils.getStringFromJsonText(secret, "time");
        if (serverCode != 0) {
            this.handler.postDelayed(this.heartbeatTask, 10000L);
            Logger.logMessage("预付卡账户心跳检查失败：" + serverMessage);
            return;
        }

        // BusiExtend is read as a nested JSON array, and only the first element of the first row
        // is the account state. For example, [["0"]] kicks the user, while [["1"]] or [] just
        // schedules the next check.
        String extendText = JsonUtils.getStringFromJsonText(secret, "BusiExtend");
        try {
            JSONArray array = new JSONArray(extendText);
            if (array.length() > 0) {
                JSONArray stateArray = array.optJSONArray(0);
                if (stateArray.length() > 0) {
                    String state = stateArray.optString(0);
                    Logger.logMessage("预付卡账户心跳检查成功，状态BusiExtend：" + extendText);
                    // Only the string "0", compared ignoring case, means the account was taken
                    // over.
                    if (state.equalsIgnoreCase("0")) {
                        appEnv.getInstance().setCardKicked(true);
                        try {
                            showKickDialog();
                        } catch (Exception ex) {
                            Logger.logMessage("预付卡账户加载心跳对话框时异常：" + ex.toString());
                        }
                    }
                }
            }
            // Once the kick dialog is up, no further check is scheduled, so the loop ends here. If
            // no activity was available, the dialog flag stays false and checking continues.
            if (!dialogShowing) {
                this.handler.postDelayed(this.heartbeatTask, 10000L);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.handler.postDelayed(this.heartbeatTask, 10000L);
        }
    }

    // 发送预付卡请求
    private void sendHeartbeat()
    {
        this.requestState = 1;
        Map<String, String> postData = RequestHelper.buildRequestParams("CardHeartbeatTest");
        // BuExtend1 carries the card account's order number and BuExtend2 the device id from
        // appEnv. Both are added before signing, so the md5 covers them.
        postData.put("BuExtend1", this.cardAccount.getOrderNo());
        /** 手机编号 */
        String phoneIsdn = appEnv.getInstance().getDeviceID();
        postData.put("BuExtend2", phoneIsdn);

        String md5 = RequestHelper.signParams(postData);
        postData.put("md5", md5);
        Map<String, String> encrypteParams = RequestHelper.encryptMap(postData);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encrypteParams, this.responseCallback);
    }

    private void showKickDialog()
    {
        // The activity is read fresh from appEnv each time; if none is registered, nothing is
        // shown.
        currentActivity = appEnv.getInstance().getCurrentActivity();
        if (HeartbeatChecker.currentActivity != null) {
            try {
                // Set before the dialog is built; the catch below clears it again if building or
                // showing throws.
                dialogShowing = true;
                ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(currentActivity, false);
                builder.setTitle("温馨提示");

                builder.setMessage("当前预付卡账户已在其他设备登录，您将被迫退出");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming and cancelling both finish the activity through
                        // finishWithCardAccount before clearing the flag.
                        HeartbeatChecker.currentActivity.finishWithCardAccount();
                        HeartbeatChecker.dialogShowing = false;
                        dialog.dismiss();
                    }
                });
                builder.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        HeartbeatChecker.currentActivity.finishWithCardAccount();
                        HeartbeatChecker.dialogShowing = false;
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } catch (Exception ex) {
                ex.printStackTrace();
                dialogShowing = false;
                Logger.logMessage("预付卡账户心跳检查，调用页面方法onCardAccountHeartBeatCheck时发生异常：" + ex.toString());
            }
        }
    }

    /**
     * Resets all state, including the shared static enabled flag, so no instance sends requests
     * until setEnabled(true) is called again.
     */
    public void stop() {
        this.handler.removeCallbacks(this.heartbeatTask);
        this.requestState = 0;
        enabled = false;
        session = null;
        cardAccount = null;
    }

    /**
     * Each call posts another task, so calling start while a loop is already scheduled runs two
     * loops side by side.
     */
    public void start(CardInfo session, OrderInfo cardAccount) {
        this.session = session;
        this.cardAccount = cardAccount;
        this.handler.postDelayed(this.heartbeatTask, 10000L);
    }

    public void setEnabled(boolean state) {
        enabled = state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Replaces the session and account without scheduling anything; an existing loop picks them up
     * on its next run.
     */
    public void setSession(CardInfo session, OrderInfo cardAccount) {
        this.session = session;
        this.cardAccount = cardAccount;
    }
}
