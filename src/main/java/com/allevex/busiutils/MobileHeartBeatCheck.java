/*
 * Polls the server every 20 seconds to learn whether the signed-in mobile account is still valid
 * on this device, and shows a forced-logout dialog when it is not. start posts runnableTaskTimer
 * to a Handler. On each tick, if checkFlag is set, the account has a non-empty open ID, and
 * neither card-account dialog is showing, it sends an encrypted HeartbeatTest request; otherwise
 * it only reposts itself. The reply goes from urlConnCallBack as a Message to handlerNetParse,
 * which unwraps, decrypts and MD5-checks it before reading the state. Failures and non-zero codes
 * repost the timer, a shown dialog stops the reposting, and stop cancels the timer and clears the
 * account.
 */
package com.allevex.busiutils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.raldetec.asch.universalkit.netutils.httpurlutils.HttpUrlUtils;
import com.raldetec.asch.universalkit.netutils.httpurlutils.UrlConnCallBack;
import com.raldetec.asch.universalkit.utils.JSONUtils;
import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busimobile.BaseAppCompatActivity;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.sysdata.ExceptionConstants;
import com.allevex.sysdata.MobileAccount;
import com.allevex.sysdata.gwinfo.BusiUrl;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类描述：手机账户心跳检查
 */
public class MobileHeartBeatCheck {
    //  检查间隔20秒
    private static final int delayTime = 20000;
    // 请求手机账户心跳检查
    private static final int Task_Code_Mobile_HeartBeat = 1;

    // 账户心跳检查启动标志
    private static boolean checkFlag = false;
    /**
     * Static, so other classes can read it; while true, parseResponse_HeartBeat does not repost
     * the timer, and it is cleared when the dialog is confirmed, cancelled or cannot be shown.
     */
    public static boolean showDialog = false;
    /**
     * Activity that hosts the dialog, fetched from appEnv when a dialog is needed and set to null
     * when the dialog closes or fails to open.
     */
    public static BaseAppCompatActivity baseActivity;

    /**
     * Drives the 20-second timer by posting runnableTaskTimer on the looper of the thread that
     * built this object.
     */
    private Handler handlerTaskTimer = new Handler();
    private MobileAccount mobileAccount = null;

    /**
     * Records which request is in flight so handlerNetParse can route the reply; only
     * Task_Code_Mobile_HeartBeat is ever set.
     */
    private int Task_Code = 0;
    /**
     * Once stop clears this, replies that arrive later are dropped.
     */
    private boolean running = false;
    private Context context;

    public MobileHeartBeatCheck(Context ctx){
        this.context = ctx;
    }

    // ============================< Interfaces >=====================================================================
    public void start(MobileAccount account){
        this.mobileAccount = account;
        this.running = true;
        // The first check runs only after the 20-second delay, and each call to start queues one
        // more pending timer run.
        handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
    }
    public void stop(){
        this.running = false;
        // removeCallbacks drops every pending copy of the timer runnable.
        this.handlerTaskTimer.removeCallbacks(runnableTaskTimer);
        // checkFlag is static, so clearing it here also turns checks off for any other instance.
        this.checkFlag = false;
        this.mobileAccount = null;
    }
    public void setCheckFlag(boolean flag){
        // While the flag is false the timer keeps ticking but sends nothing, so checks can be
        // paused and resumed without restarting the loop.
        checkFlag = flag;
    }
    public boolean getCheckFalg(){
        return checkFlag;
    }
    public void setMobileAccount(MobileAccount account){
        mobileAccount = account;
    }

    // ============================< Timer Event >=====================================================================
    private Runnable runnableTaskTimer = new Runnable() {
        @Override
        public void run() {
            if(checkFlag) {
                if ((mobileAccount != null) && (mobileAccount.getAppOpenID().length() > 0)) {
                    // Another account-check dialog is already open, so the check is postponed
                    // rather than stacking a second dialog.
                    if(CardAccountHeartBeatCheck.showDialog){
                        Logger.e("预付卡账户心跳检查对话框已弹出");
                        handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                    } else if(CardLoginDuration.showDialog){
                        Logger.e("预付卡账户登录有效期检查对话框已弹出");
                        handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                    } else {
                        // There is no repost here: the next tick is scheduled only after the reply
                        // is handled, so each loop has at most one request outstanding.
                        sendRequestApplicationHeartBeat();
                    }
                } else {
                    // The loop is kept alive with no account or an empty open ID, so a later
                    // setMobileAccount is picked up on the next tick.
                    handlerTaskTimer.postDelayed(this, delayTime);
                }
            } else {
                handlerTaskTimer.postDelayed(this, delayTime);
            }
        }
    };

    // ============================< 获取服务端返回结果 >===============================================================
    /**
     * 接收服务端返回结果
     */
    private UrlConnCallBack urlConnCallBack = new UrlConnCallBack() {
        @Override
        public void urlConnCallBack(int netCode, int serverCode, String serverMessage) {
            // The result is handed to handlerNetParse so that parsing and any dialog run on that
            // Handler's thread rather than the callback's.
            Bundle data = new Bundle();
            data.putInt("netCode", netCode);
            data.putInt("ServerCode", serverCode);
            data.putString("ServerMessage", serverMessage);
            Message msg = new Message();
            msg.setData(data);
            handlerNetParse.sendMessage(msg);
        }
    };

    /**
     * 解析网络返回结果
     */
    private Handler handlerNetParse = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after stop returns without reposting, so the loop ends here.
            if (!running) {
                return;
            }
            // 获取数据
            Bundle data = msg.getData();
            int netCode = data.getInt("netCode");
            int serverCode = data.getInt("ServerCode");
            String serverMessage = data.getString("ServerMessage");

            switch (Task_Code) {
                case Task_Code_Mobile_HeartBeat:
                    // 账户心跳检查
                    if (netCode == 200) {
                        parseResponse_HeartBeat(serverMessage);
                    } else {
                        handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                        Logger.e("手机账户心跳检查时通信错误：netCode=" + netCode);
                    }
                    break;
            }
        }
    };

    // ============================< Private Methods >=================================================================
    /**
     * 向服务器端请求账户心跳检查
     */
    private void sendRequestApplicationHeartBeat() {
        // Set before sending so the reply can be routed in handlerNetParse.
        this.Task_Code = Task_Code_Mobile_HeartBeat;

        // The map holds the HeartbeatTest business type, the account open ID in BuExtend1 and the
        // device ID in BuExtend2. md5 is computed over the fields added so far, so it has to be
        // added last, and then the whole map is encrypted before posting.
        Map<String, String> generalMap = GeneralUtils.generateBusiMap("HeartbeatTest");
        generalMap.put("BuExtend1", mobileAccount.getAppOpenID());
        generalMap.put("BuExtend2", appEnv.getInstance().getDeviceID());
        generalMap.put("md5", GeneralUtils.generateMapMD5(generalMap));
        Map<String, String> busiMap = GeneralUtils.generateBusiEncryptMap(generalMap);
        HttpUrlUtils.postData(BusiUrl.getDomain(), busiMap, urlConnCallBack);
    }

    /**
     * 解析心跳监测处理
     * @param serverData 服务端返回数据
     */
    private void parseResponse_HeartBeat(String serverData){
        if (serverData == null) {
            handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
            return;
        }

        // The top-level resultCode and resultMsg are read first; if transTopProtocol unwraps an
        // outer envelope into strJsonMsg[0], the values from that inner JSON replace them.
        int resultCode = JSONUtils.JsonGetInt(serverData, "resultCode");
        String resultMsg = JSONUtils.JsonGetString(serverData, "resultMsg");
        String strJsonMsg[] = new String[1];
        if (ExceptionConstants.transTopProtocol(serverData, strJsonMsg)) {
            resultCode = JSONUtils.JsonGetInt(strJsonMsg[0], "resultCode");
            resultMsg = JSONUtils.JsonGetString(strJsonMsg[0], "resultMsg");
        }
        if (resultCode != 0) {
            handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
            return;
        }

        // 解析resultMsg
        String decryptdata = GeneralUtils.decryptResponsePacket(resultMsg);

        // Check MD5
        Map responseMap = GeneralUtils.generateResponseMap(decryptdata);
        // A reply whose MD5 does not match is ignored and the check is retried.
        if (!GeneralUtils.checkMD5Validity(responseMap)) {
            handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
            return;
        }

        int nCode = JSONUtils.JsonGetInt(decryptdata, "code");
        String description = JSONUtils.JsonGetString(decryptdata, "description");
        String returnMD5 = JSONUtils.JsonGetString(decryptdata, "md5");
        String responseid = JSONUtils.JsonGetString(decryptdata, "responseid");
        String time = JSONUtils.JsonGetString(decryptdata, "time");
        // Any non-zero business code logs its description and retries, so the switch below only
        // ever sees 0.
        if (nCode != 0) {
            handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
            Logger.e("手机账户心跳检查失败：" + description);
            return;
        }

        // 获取心跳检查结果
        switch (nCode) {
            case 0: {
                // BusiExtend is read as an array of arrays, for example [["0"]]; the first item of
                // the first inner array is the state, and only "0" leads to the forced-logout
                // dialog.
                String busiExtend = JSONUtils.JsonGetString(decryptdata, "BusiExtend");

                try {
                    JSONArray jsonArray = new JSONArray(busiExtend);
                    if (jsonArray.length() > 0) {
                        JSONArray jsonArrayInner = jsonArray.optJSONArray(0);
                        if(jsonArrayInner.length() > 0){
                            String state = jsonArrayInner.optString(0);

                            Logger.e("手机账户心跳检查成功，状态BusiExtend：" + busiExtend);
                            if (state.equalsIgnoreCase("0")) {
                                // The heart-beat state is set before the dialog opens and set
                                // again when it closes.
                                appEnv.getInstance().setHeartBeatState(true);
                                try {
                                    onHeartBeatCheck();
                                } catch(Exception ex){
                                    Logger.e("手机账户加载心跳对话框时异常：" + ex.toString());
                                }
                            }
                        }
                    }

                    // 如果没有弹出消息则继续循环
                    if(!showDialog){
                        // Neither dialog listener reposts the timer, so once the dialog has been
                        // shown, polling stays stopped until start is called again.
                        handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                    }
                } catch (JSONException e) {
                    // A malformed BusiExtend is treated like a failed check and retried later.
                    e.printStackTrace();
                    handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                }
                break;
            }
        }
    }

    /**
     * 账户心跳检查后续处理，自定义方法onHeartBeatCheck()
     */
    private void onHeartBeatCheck(){
        // This uses whichever activity appEnv reports. With none, no dialog is shown and
        // showDialog stays false, so the caller reposts the timer.
        baseActivity = appEnv.getInstance().getBaseActivity();
        if(baseActivity == null){
            return ;
        }
        // This final copy is what the listeners call, so they still reach the activity after the
        // static field is reset.
        final BaseAppCompatActivity activity = baseActivity;

        try {
            // Set before the dialog is built so parseResponse_HeartBeat skips its repost; the
            // catch below resets it if the dialog cannot be shown.
            showDialog = true;
            ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(baseActivity, false);
            builder.setTitle("温馨提示");
            builder.setMessage("当前手机账户已在其他设备登录，您将被迫下线");
            // Confirming and cancelling do the same work: mark the state, let the page handle the
            // logout, then clear the shared fields.
            builder.setPositiveButtonListener("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    appEnv.getInstance().setHeartBeatState(true);
                    // 调用页面具体方法
                    activity.onMobileHeartBeatCheck();
                    baseActivity = null;
                    showDialog = false;
                    dialog.dismiss();
                }
            });
            builder.setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    appEnv.getInstance().setHeartBeatState(true);
                    // 调用页面具体方法
                    activity.onMobileHeartBeatCheck();
                    baseActivity = null;
                    showDialog = false;
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch(Exception ex){
            // The shared fields are reset so the caller's showDialog check reposts the timer and
            // polling continues.
            showDialog = false;
            baseActivity = null;
            ex.printStackTrace();
            Logger.e("手机账户心跳检查，调用页面方法onMobileHeartBeatCheck时发生异常：" + ex.toString());
        }
    }

}
