/*
 * Runs the client key handshake: it generates an RSA pair, sends the public key encrypted with the
 * server key in a CreateKey request, and passes the returned key string to rsaKeyPair. timerTask
 * drives progress by checking the static businessKeyReady and aesKeyReady flags. It hands work to
 * stateHandler, rsaCallback, keyNetCallback and responseHandler, and most failures repost it after
 * retryDelay. keyState blocks duplicate generation and filters stale replies. start supplies the
 * result callback; stop halts the work and clears the shared flags.
 */
package com.allevex.helper;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.sdk.core.crypto.RsaCallback;
import com.app.sdk.core.crypto.RsaKeyGenerator;
import com.app.sdk.core.crypto.RsaUtils;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;
import com.allevex.time.DateUtils;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.busimobile.appEnv;
import com.allevex.model.ErrorMessages;
import com.allevex.config.url.UrlConfig;
import com.allevex.ui.ToastUtil;

import java.security.PublicKey;
import java.util.Map;

//应用秘钥初始化工具类
public class KeyInitializer {

    /**
     * True from the moment timerTask starts work until resetKeyFlagTask clears it, checkInterval
     * (60 s) after a key is obtained, or until stop.
     */
    public static boolean checkingKey = false;

    /**
     * Static and shared: set once the RSA pair is generated. Together with aesKeyReady it decides
     * which step timerTask takes next.
     */
    public static boolean businessKeyReady = false;
    public static boolean aesKeyReady = false;
    public interface KeyInitCallback {
        public void onResult(int errorCode, String message);
    }

    public static String businessKey = null;

    /**
     * Last status text, overwritten at each step and passed to the callback on success.
     */
    private static String errorMessage = "应用密钥初始化失败";
    public static String getErrorMessage() {
        return errorMessage;
    }

    private android.content.Context context = null;
    private KeyInitCallback callback = null;
    /**
     * Delay in ms before each retry or recheck by timerTask.
     */
    private int retryDelay = 1000;
    private int checkInterval = 60 * 1000;
    /**
     * It also takes the value 2 after generation succeeds and 3 after it fails. responseHandler
     * processes replies only while it is 16.
     */
    private int keyState = 0; //0--什么也没有干,1--正在生成业务秘钥对,16--正在取业务密钥
    private boolean stopped = false;

    /**
     * Replaced by the pair from rsaCallback; its public key is sent, and it later receives the
     * returned key string.
     */
    private RsaUtils rsaKeyPair = new RsaUtils(); //密钥对

    private android.os.Handler timerHandler = new android.os.Handler();
    private android.os.Handler delayHandler = new android.os.Handler();

    private Runnable resetKeyFlagTask = new Runnable() {
        @Override
        public void run() {
            checkingKey = false;
        }
    };

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Once stopped, the task ends without reposting itself.
            if (stopped) {
                return;
            }
            if (!businessKeyReady) {
                // keyState 1 means generation is already under way. The task then posts nothing
                // and waits for message 2 or 3 to repost it.
                if (keyState != 1) {
                    checkingKey = true;
                    stateHandler.sendEmptyMessage(1);
                }
            }
            else {
                if (!aesKeyReady) {
                    checkingKey = true;
                    sendPublicKey(rsaKeyPair);
                }
                else {
                    //定时检测
                    String msg = String.format("正在定时检测 Aes密钥状态");
                    // Both keys are ready, so it keeps rechecking every retryDelay.
                    Logger.logMessage(msg);
                    timerHandler.postDelayed(this, retryDelay);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private android.os.Handler stateHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (stopped) {
                return;
            }
            switch (msg.what) {
                case 1:
                    //生成客户端密钥对，准备发送公钥
                    if (keyState != 1) {
                        keyState = 1;
                        RsaKeyGenerator.generateAsync(rsaCallback);  //生成密钥对
                    }
                    break;
                case 2:
                    //生成业务密钥对成功
                    Logger.logMessage("生成业务RSA密钥对成功");
                    keyState = 2;
                    // The next timerTask run moves on to sending the public key.
                    businessKeyReady = true;
                    timerHandler.postDelayed(timerTask, retryDelay);
                    break;
                case 3:
                    //生成密钥对失败
                    keyState = 3;
                    // After a failure the next run starts generation again, since keyState is no
                    // longer 1.
                    businessKeyReady = false;
                    timerHandler.postDelayed(timerTask, retryDelay);
                    setErrorMessage("业务密钥初始化失败");
                    break;
            }
        }
    };

    private RsaCallback rsaCallback = new RsaCallback() {

        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(RsaUtils rsa, int errorCode) {
            // Results reach stateHandler as message 2 or 3; on success the generated pair is also
            // stored in rsaKeyPair.
            if (errorCode == 0) {
                //生成密钥对成功
                stateHandler.sendEmptyMessage(2);
                rsaKeyPair = rsa;
            } else {
                //生成密钥对失败
                stateHandler.sendEmptyMessage(3);
                Logger.logMessage(String.format("生成密钥对失败[code=%d]", errorCode));
            }
        }
    };
    private SimpleHttpCallback keyNetCallback = new SimpleHttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("业务网络回调数据：netCode=%d serverCode=%d", netCode, serverCode));
            // Only HTTP 200 reaches responseHandler. Anything else sets the error text and retries
            // after retryDelay, which sends the public key again.
            if (netCode == 200) {
                // 响应正常，在这里处理应答
                Bundle bundle = new Bundle();
                bundle.putInt("netCode", netCode);
                bundle.putInt("ServerCode", serverCode);
                bundle.putString("ServerMessage", serverMessage);
                Message msg = new Message();
                msg.setData(bundle);
                responseHandler.sendMessage(msg);

            } else {
                //网络连接异常
                setErrorMessage("连接服务器失败");
                Logger.logMessage("取密码键盘AES密钥时通信错误：" + "netCode=" + netCode);
                timerHandler.postDelayed(timerTask, retryDelay);
            }
}
    };

    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // 在这里处理应答
            int netCode = data.getInt("netCode");
            int serverCode = data.getInt("ServerCode");
            String serverMessage = data.getString("ServerMessage");
            // Replies are handled only while a CreateKey request is outstanding, so one arriving
            // after stop (keyState 0) is ignored.
            if (keyState == 16) {
                handleKeyResponse(serverMessage);
            }
        }
    };

    public KeyInitializer(android.content.Context context) {
        this.context = context;
    }

    private void sendPublicKey(RsaUtils useRsa) {
        // If the pair is not ready yet, it retries after retryDelay instead of sending.
        if (!businessKeyReady) {
            timerHandler.postDelayed(timerTask, retryDelay);
            return;
        }
        // The device ID serves as businessKey. If appEnv has none, a default device code is
        // derived and stored back into appEnv.
        businessKey = appEnv.getInstance().getDeviceID();
        if (businessKey == null || businessKey.length() <= 0) {

            businessKey = RequestHelper.getDefaultBusinessDeviceCode(context);

            // With no usable code, the callback gets error 999001 and no retry is posted, so the
            // handshake stops here.
            if (businessKey.length() <= 0) {
                callback.onResult(999001, ErrorMessages.getErrorMessage(999001));
                return;
            }
            appEnv.getInstance().setDeviceId(businessKey);
        }

        keyState = 16;   //正在取业务密钥

        //公钥经过加密信封公钥加密
        Logger.logMessage("开始加密公钥：" + DateUtils.now());

        RsaUtils rsaUtil2 = new RsaUtils();

        // The server public key comes from the busimobile.serverPublicKey system property when
        // set. Otherwise it comes from the built-in value after RequestHelper.swapNibbles.
        String hex = System.getProperty("busimobile.serverPublicKey", RequestHelper.swapNibbles("d494942494a614e42476b61786b6967493770324141554641414f43414158314d49494243476b43414155414b61634e6a5f473833655642637551593d40755d4f297444617670716249584a4c41566a4d465150386973397276424a72714977384153775a6c43774b2e635559695862397157797275374e693b6a407248425a433b645a5163313930787672545f4833737a49746b486678556930316449783768376036556f4871536e4a414e63496a586a773865626762554054314e67727f6c41626f25745052323f425348666532396659744f63657f6f2a697b697f624d4a74487430323169366c423e436c4032543a47684679703058664a55583b614b235e4256324c48507761573178536f62666745696c676757466b627f4e645c47487163473c64405f43686a4d6130774f2159636c4a59417a7a75656a6f23725167563a6f667145545841467372633b2b61397a5a4934627a45713b64583472667957557448784b66413b6461334545547467354730533c6541763a76317549747d415944414151424"));
        PublicKey pk = rsaUtil2.parsePublicKey(hex);
        String abc = useRsa.publicKeyToString(useRsa.getPublicKey());
        // The client public key string has its newlines stripped and is encrypted with the server
        // key by encryptLong.
        abc = rsaUtil2.encryptLong(abc.replaceAll("\n", ""), pk);
        Logger.logMessage("结束加密公钥：" + DateUtils.now());
        Logger.logMessage("加密后的公钥：" + abc);

        Map<String, String> map = RequestHelper.buildRequestParams("CreateKey");
        map.put("token", "");
        map.put("abc", abc); //公钥的内容没有回车符（"\n"）
        // md5 signs token and abc together with the base params. The map is posted as is, not
        // passed through RequestHelper.encryptMap.
        map.put("md5", RequestHelper.signParams(map));
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), map, keyNetCallback);
    }

    public static void setErrorMessage(String msg) {
        errorMessage = msg;
    }

    private void handleKeyResponse(String serverMessage) {

        // 失败的应答保存在resultMsg中,成功的应答保存在ResultMsg中json串的resultMsg
        String resultMsg = "";//异常提示信息
        int resultCode = 0;

        // A null reply falls through to the retry at the end. A nonzero resultCode does too; a
        // positive one also shows its resultMsg as a toast.
        if (serverMessage != null) { // 处理了不为空的情况
            resultCode = JsonUtils.getIntFromJsonText(serverMessage, "resultCode");
            resultMsg = JsonUtils.getStringFromJsonText(serverMessage, "resultMsg");

            if (resultCode == 0) // 查询应答成功，获取到应答数据
            {

                String description;
                // Here resultMsg is itself JSON text holding code, description, responseid and the
                // key string abc.
                int code = JsonUtils.getIntFromJsonText(resultMsg, "code");
                description = JsonUtils.getStringFromJsonText(resultMsg, "description");

                String md5 = JsonUtils.getStringFromJsonText(resultMsg, "md5");
                String resOK = JsonUtils.getStringFromJsonText(resultMsg, "responseid");
                String time = JsonUtils.getStringFromJsonText(resultMsg, "time");

                // Both code 0 and responseid CreateKey are required; otherwise the error text is
                // set and the exchange retries.
                if (code == 0 && resOK.equals("CreateKey")) {

                    String abc = JsonUtils.getStringFromJsonText(resultMsg, "abc"); //得到对称密码键盘密钥原串
                    Logger.logMessage("取业务密钥时得到的对称密钥原串=******");

                    // The login name picks the cipher, compared case-insensitively: AES calls
                    // fillAesKey with httpClient, and SM4ECBUtils calls fillSm4Key with dataCache.
                    if (appEnv.getInstance().getLoginName().equalsIgnoreCase("AES")) {
                        if (rsaKeyPair.fillAesKey(abc,appEnv.getInstance().httpClient)) {

                            Logger.logMessage("取业务AES密钥成功");
                            // Success sets aesKeyReady and schedules checkingKey to clear after
                            // checkInterval. It then returns without reposting timerTask.
                            aesKeyReady = true;
                            delayHandler.postDelayed(resetKeyFlagTask, checkInterval);

                            setErrorMessage("业务AES密钥初始化成功");
                            if (callback == null) {
                                return;
                            }
                            callback.onResult(0, getErrorMessage());
                            return;
                        }
                        else {
                            // A failed load retries the whole CreateKey exchange after retryDelay.
                            setErrorMessage("通信失败");
                            Logger.logMessage("取业务AES密钥失败");
                            timerHandler.postDelayed(timerTask, retryDelay);
                            return;
                        }
                    }
                    else if (appEnv.getInstance().getLoginName().equalsIgnoreCase("SM4ECBUtils")) {
                        if (rsaKeyPair.fillSm4Key(abc,appEnv.getInstance().dataCache)) {
                            appEnv.getInstance().addLog("SM4ECB密钥=******");

                            Logger.logMessage("取业务SM4ECB密钥成功");
                            aesKeyReady = true;
                            delayHandler.postDelayed(resetKeyFlagTask, checkInterval);

                            setErrorMessage("SM4ECB密钥初始化成功");
                            if (callback == null) {
                                return;
                            }
                            callback.onResult(0, getErrorMessage());
                            return;
                        }
                        else {
                            setErrorMessage("通信失败");
                            Logger.logMessage("取业务SM4ECB密钥失败");
                            timerHandler.postDelayed(timerTask, retryDelay);
                            return;
                        }
                    }
                    else {
                        // Any other name only logs, with no retry and no callback, so
                        // initialization stops here.
                        String msg = String.format("设置的交易报文加解密算法无效【%s】", appEnv.getInstance().getLoginName());
                        Logger.logMessage(msg);
                        return;
                    }

                } else {
                    setErrorMessage("通信失败");
                    Logger.logMessage("取业务AES密钥时返回错误：code=" + code + " 原因：" + description);
                }

            } else {
                if (resultCode > 0) {
                    ToastUtil.showToast(resultMsg);
                }
            }
        }
        // This is the shared retry for a null reply, a nonzero resultCode and a rejected CreateKey
        // reply.
        timerHandler.postDelayed(timerTask, retryDelay);
        return ;
    }

    public void start(KeyInitCallback callback) {
        this.callback = callback;
        stopped = false;
        // The first timerTask run comes after 100 ms.
        timerHandler.postDelayed(timerTask, 100);
    }

    public void stop() {
        // stopped makes any late task or message return early. Pending timer runs and handler
        // messages are also removed, and every shared flag is reset.
        stopped = true;
        timerHandler.removeCallbacks(timerTask);
        stateHandler.removeCallbacksAndMessages(null);
        responseHandler.removeCallbacksAndMessages(null);
        keyState = 0;
        businessKeyReady = false;
        aesKeyReady = false;
        checkingKey = false;
        Logger.logMessage("已经终止handlerTaskTimer定时任务。。。");
    }

}
