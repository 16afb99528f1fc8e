/*
 * Polls a server every 10 seconds to check the current prepaid card account, and shows a
 * forced-logout prompt when the server reports a state of "0". start() posts runnableTaskTimer,
 * which either re-posts itself or sends one request; the reply comes back through urlConnCallBack
 * into handlerNetParse as a Message, and parseResponse_HeartBeat re-posts the timer on every
 * outcome except when the prompt is showing. Task_Code links a reply to a live check, and stop()
 * clears it along with both accounts. The static showDialog flag is read by CardLoginDuration, and
 * this class skips a tick while that class's or MobileHeartBeatCheck's prompt is up. Requests are
 * sent only while the static checkFlag is true, which start() does not set.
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
import com.allevex.sysdata.CardAccount;
import com.allevex.sysdata.ExceptionConstants;
import com.allevex.sysdata.MobileAccount;
import com.allevex.sysdata.gwinfo.BusiUrl;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 预付卡账户心跳检查
 */
public class CardAccountHeartBeatCheck {

    private Context context;
    /**
     * Created with no Looper argument, so it binds to the thread that builds this object and
     * runnableTaskTimer runs there; all scheduling goes through this one handler so
     * removeCallbacks in stop() can cancel a pending tick.
     */
    private Handler handlerTaskTimer = new Handler();
    private MobileAccount mobileAccount = null;
    private CardAccount cardAccount = null;
    /**
     * 0 means no request is expected; it is set to Task_Code_CardAccount_HeartBeat just before
     * each request, and handlerNetParse ignores any reply that arrives while it holds another
     * value.
     */
    private int Task_Code = 0;
    private final static int Task_Code_CardAccount_HeartBeat = 1;// 预付卡账户心跳检查

    public static BaseAppCompatActivity baseActivity;// 基础activity对象

    /**
     * Static so other checkers can read it: CardLoginDuration skips its own check while this is
     * true. It also decides whether the timer is re-posted after a forced-logout prompt.
     */
    public static boolean showDialog = false;   // 预付卡账户心跳检查对话框是否已经弹出

    /**
     * Static, so every instance shares one flag; stop() clears it and start() leaves it unchanged,
     * so setCheckFlag(true) is needed before any request is sent.
     */
    private static boolean checkFlag = false;// 是否检查标志

    private static final int delayTime = 1000 * 10;// 10秒检查一次

    public CardAccountHeartBeatCheck(Context c) {
        this.context = c;
    }

    /**
     * The first tick comes 10 seconds later, not at once; each tick schedules the next, so polling
     * lasts only while that chain is unbroken.
     */
    public void start(MobileAccount ma, CardAccount ca) {
        this.mobileAccount = ma;
        this.cardAccount = ca;

        handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
    }

    public void stop() {

        // A request already sent is not cancelled, but clearing Task_Code makes its response be
        // dropped, so it does not re-post the timer.
        handlerTaskTimer.removeCallbacks(runnableTaskTimer);
        Task_Code = 0;

        checkFlag = false;

        mobileAccount = null;
        cardAccount = null;
    }

    public void setCheckFlag(boolean flag) {
        this.checkFlag = flag;
    }

    public boolean getCheckFalg() {
        return checkFlag;
    }

    /**
     * Replaces the accounts without touching the timer; a null for either makes ticks wait instead
     * of sending.
     */
    public void setAccount(MobileAccount ma, CardAccount ca) {
        this.mobileAccount = ma;
        this.cardAccount = ca;
    }

    public void setMobileAccount(MobileAccount ma) {
        this.mobileAccount = ma;
    }

    public void setCardAccount(CardAccount ca) {
        this.cardAccount = ca;
    }

    // 定时运行 发送预付卡账户心跳检查
    private Runnable runnableTaskTimer = new Runnable() {
        @Override
        public void run() {
            if (checkFlag) {// 存在检查标志
                // 当前登录的手机账户和预付卡账户对象存在，才进行心跳检查，否则定时过一段时间再检查
                if (mobileAccount != null && cardAccount != null) {

                    // Waiting here keeps prompts from stacking; the tick is retried in 10 seconds.
                    if (MobileHeartBeatCheck.showDialog) {// 手机账户心跳检查对话框已经弹出
                        Logger.e("手机账户心跳检查对话框已弹出");
                        handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                    } else if (CardLoginDuration.showDialog) {// 预付卡登录有效期检查对话框已经弹出
                        Logger.e("预付卡账户登录有效期检查对话框已弹出");
                        handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                    } else {
                        sendRequestCardAccountHeartBeatCheck();
                    }
                } else {
                    handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                }
            } else {
                handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
            }
        }
    };

    // 请求服务器响应的回调参数
    private UrlConnCallBack urlConnCallBack = new UrlConnCallBack() {
        @Override
        public void urlConnCallBack(int netcode, int ServerCode, String responseData) {
            Bundle bundle = new Bundle();
            bundle.putInt("netCode", netcode);
            bundle.putInt("ServerCode", ServerCode);
            bundle.putString("ServerMessage", responseData);

            Message msg = new Message();
            msg.setData(bundle);
            handlerNetParse.sendMessage(msg);
        }
    };

    // 通信完毕后，解析处理回调
    private Handler handlerNetParse = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String responseData = bundle.getString("ServerMessage");

            // Replies after stop() fail this test and are dropped; any netCode other than 200 just
            // means another try in 10 seconds.
            if (Task_Code == Task_Code_CardAccount_HeartBeat) {// 预付卡账户心跳检查

                if (netCode == 200) {
                    parseResponse_HeartBeat(responseData);
                } else {
                    handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                    Logger.e("预付卡账户心跳检查时通信错误：netCode=" + netCode);
                }
            }
        }
    };

    // 发送预付卡账户心跳检查
    private void sendRequestCardAccountHeartBeatCheck() {
        // Set before posting so the matching reply is accepted.
        Task_Code = Task_Code_CardAccount_HeartBeat;

        // 拼装业务内容
        Map<String, String> businessMap = GeneralUtils.generateBusiMap("CardHeartbeatTest");
        // The md5 is computed over the map before the md5 key is added; the full map then goes
        // through generateBusiEncryptMap and is posted to BusiUrl.getDomain().
        businessMap.put("BuExtend1", this.cardAccount.getOpenID());
        businessMap.put("BuExtend2", appEnv.getInstance().getDeviceID());// 硬件设备ID
        String md5 = GeneralUtils.generateMapMD5(businessMap);
        businessMap.put("md5", md5);

        // 转换加密
        Map<String, String> requestMap = GeneralUtils.generateBusiEncryptMap(businessMap);
        // 向服务器请求
        HttpUrlUtils.postData(BusiUrl.getDomain(), requestMap, urlConnCallBack);
    }

    // 解析预付卡账户心跳检查结果
    private void parseResponse_HeartBeat(String responseData) {
        int resultCode = -1;
        String resultMsg = "";

        // A null reply is retried after delayTime, like every other failure in this method.
        if (responseData == null) {
            handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
            return;
        }

        resultCode = JSONUtils.JsonGetInt(responseData, "resultCode");
        resultMsg = JSONUtils.JsonGetString(responseData, "resultMsg");

        String[] data = new String[1];

        // When transTopProtocol returns true, data[0] holds the inner text and both result fields
        // are read again from it, overriding the first read.
        if (ExceptionConstants.transTopProtocol(responseData, data)) {// 获取到顶层错误信息
            responseData = data[0];

            resultCode = JSONUtils.JsonGetInt(responseData, "resultCode");
            resultMsg = JSONUtils.JsonGetString(responseData, "resultMsg");
        }

        // Only resultCode 0 goes on; from here on resultMsg is treated as the payload, not as a
        // message.
        if (resultCode != 0) {
            handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
            return;
        }

        // The payload passes through decryptResponsePacket and is split into a map whose md5 is
        // checked; a failed check is retried like a network error.
        String resData = GeneralUtils.decryptResponsePacket(resultMsg);
        Map<String, String> responseMap = GeneralUtils.generateResponseMap(resData);
        boolean isMD5 = GeneralUtils.checkMD5Validity(responseMap);
        if (!isMD5) {
            handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
            return;
        }

        int code = JSONUtils.JsonGetInt(resData, "code");
        String description = JSONUtils.JsonGetString(resData, "description");
        String md5 = JSONUtils.JsonGetString(resData, "md5");
        String responseid = JSONUtils.JsonGetString(resData, "responseid");
        String time = JSONUtils.JsonGetString(resData, "time");

        // code is the business result inside the payload; a non-zero value is logged and retried.
        if (code != 0) {
            handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
            Logger.e("预付卡账户心跳检查失败：" + description);
        } else {

            // BusiExtend 返回状态，首项为 "0" 时弹出被迫退出提示
            String BusiExtend = JSONUtils.JsonGetString(resData, "BusiExtend");
            try {
                // The expected shape is an array of arrays, and only the first element of the
                // first inner array is read: for [["0"]] the prompt opens, for [["1"]] or []
                // nothing is shown and the timer is re-posted. Text that cannot be parsed lands in
                // the JSONException branch and is retried.
                JSONArray items = new JSONArray(BusiExtend);
                if (items.length() > 0) {
                    JSONArray item = items.optJSONArray(0);
                    if (item.length() > 0) {
                        String state = item.optString(0);

                        Logger.e("预付卡账户心跳检查成功，状态BusiExtend：" + BusiExtend);
                        if (state.equalsIgnoreCase("0")) {

                            // Set before the prompt is tried, so the state is recorded even if the
                            // dialog throws.
                            appEnv.getInstance().setHeartBeatState(true);

                            try {
                                onHeartBeatCheck();
                            } catch (Exception e) {
                                Logger.e("预付卡账户加载心跳对话框时异常：" + e.toString());
                            }
                        }
                    }
                }

                // If the prompt opened, showDialog is true and the timer is not re-posted, so
                // polling stops until start() runs again; with no activity the flag stayed false
                // and checks go on.
                if (!showDialog) {// 预付卡账户心跳检查对话框没有正在弹出
                    handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handlerTaskTimer.postDelayed(runnableTaskTimer, delayTime);
            }
        }
    }

    private void onHeartBeatCheck() {

        // Kept in the static field so the dialog listeners can reach it; with no activity nothing
        // is shown and showDialog stays false.
        baseActivity = appEnv.getInstance().getBaseActivity();

        if (baseActivity != null) {
            try {
                // Set before the dialog is built so other checkers skip while it is up; the catch
                // below clears it again if building or showing throws.
                showDialog = true;
                ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(baseActivity, false);
                builder.setTitle("温馨提示");
                builder.setMessage("当前预付卡账户已在其他设备登录，您将被迫退出");
                builder.setPositiveButtonListener("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The button and cancel paths both hand control to the activity and clear
                        // showDialog; neither re-posts the timer.
                        baseActivity.onCardAccountHeartBeatCheck();

                        showDialog = false;
                        dialog.dismiss();
                    }
                });
                builder.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        baseActivity.onCardAccountHeartBeatCheck();

                        showDialog = false;
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            } catch (Exception e) {
                e.printStackTrace();
                showDialog = false;
                Logger.e("预付卡账户心跳检查，调用页面方法onCardAccountHeartBeatCheck时发生异常：" + e.toString());
            }
        }
    }
}
