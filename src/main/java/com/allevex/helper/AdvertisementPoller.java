/*
 * Polls the server for advertisement board entries and hands the parsed list to a listener. start
 * schedules a query 100 ms later. sendQuery signs and encrypts an AdvertisementQuery request, and
 * the HTTP callback packs the result into a Bundle and posts it to responseHandler for parsing.
 * Every failure path schedules another query one second later, while a successful load notifies
 * the listener and schedules nothing, so polling ends there until start is called again. The
 * polling flag shared by sendQuery, stop and the handler decides whether a reply is still wanted.
 */
package com.allevex.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.allevex.adboard.model.AdBoardData;
import com.allevex.adboard.model.AdItem;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.model.ProtocolParser;
import com.allevex.config.url.UrlConfig;
import com.allevex.net.SimpleAsyncHttp;
import com.allevex.net.SimpleHttpCallback;

import java.util.Map;

public class AdvertisementPoller {
    /**
     * Created on the constructing thread and bound to its Looper, so the poller must be
     * constructed on a thread with a Looper, such as the main thread.
     */
    private Handler handler = new Handler();

    /**
     * 0 未开始轮询
     * 1 正在轮询
     */
    private int polling = 0;
    private AdListener listener;
    /**
     * Retry entry point: each postDelayed of this task leads to exactly one new request.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            sendQuery();
        }
    };
    private SimpleHttpCallback responseCallback = new SimpleHttpCallback() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onResult(int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format(
                    "业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s",
                    new Object[] { Integer.valueOf(netCode), Integer.valueOf(serverCode), serverMessage }));
            // The result is copied into a Message so that parsing runs on responseHandler's Looper
            // thread, whatever thread delivers the callback.
            Bundle bundle = new Bundle();
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);
            Message message = new Message();
            message.setData(bundle);
            responseHandler.sendMessage(message);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            int netCode = bundle.getInt("netCode");
            // The server code is read and discarded; only the network code and the message text
            // decide the path.
            bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");
            // Replies are ignored until sendQuery sets polling to 1 and again after stop resets
            // it to 0.
            if (polling == 1) {
                // Only HTTP 200 goes on to parsing; any other network code retries after one
                // second.
                if (netCode == 200) {
                    parseAdResponse(serverMessage);
                } else {
                    handler.postDelayed(pollTask, 1000L);
                    Logger.logMessage(String.format(
                            "广告轮播信息查询时通信错误：netCode=%d",
                            new Object[] { Integer.valueOf(netCode) }));
                }
            }
        }
    };

    private void parseAdResponse(String response) {
        if (response == null) {
            handler.postDelayed(pollTask, 1000L);
            return;
        }
        // The outer resultCode and resultMsg are the defaults. When ProtocolParser can unwrap the
        // response, the unwrapped text replaces both.
        int code = JsonUtils.getIntFromJsonText(response, "resultCode");
        String msg = JsonUtils.getStringFromJsonText(response, "resultMsg");
        String[] secretResult = new String[1];
        if (ProtocolParser.parseResult(response, secretResult)) {
            Logger.logMessage("转换后的响应报文=" + secretResult[0]);
            code = JsonUtils.getIntFromJsonText(secretResult[0], "resultCode");
            msg = JsonUtils.getStringFromJsonText(secretResult[0], "resultMsg");
        }
        // A nonzero envelope code, for example resultCode 1, logs resultMsg and retries after one
        // second without decrypting anything.
        if (code != 0) {
            handler.postDelayed(pollTask, 1000L);
            Logger.logMessage(String.format("广告轮播信息查询返回失败：%s", new Object[] { msg }));
            return;
        }
        // resultMsg carries the encrypted payload. It is decrypted, parsed into a map and
        // signature-checked before any field is read.
        String secret = RequestHelper.decryptValue(msg);
        Logger.logMessage(String.format("广告轮播信息查询返回的JSON：%s", new Object[] { secret }));
        Map<String, String> inParams = RequestHelper.parseJsonToMap(secret);
        if (!RequestHelper.verifySign(inParams)) {
            handler.postDelayed(pollTask, 1000L);
            return;
        }
        int serverCode = JsonUtils.getIntFromJsonText(secret, "code");
        String serverMessage = JsonUtils.getStringFromJsonText(secret, "description");
        String md5sign = JsonUtils.getStringFromJsonText(secret, "md5");
        String responseId = JsonUtils.getStringFromJsonText(secret, "responseid");
        String datetime = JsonUtils.getStringFromJsonText(secret, "time");
        // The inner code must also be 0; any other value logs the description and retries after
        // one second.
        if (serverCode != 0) {
            handler.postDelayed(pollTask, 1000L);
            Logger.logMessage(String.format("广告轮播信息查询返回码错误：code=%d， description=%s", new Object[] { Integer.valueOf(serverCode), serverMessage }));
        } else {
            String BusiExtendText = JsonUtils.getStringFromJsonText(secret, "BusiExtend");
            // BusiExtend is a 2D string array, and each row becomes one AdItem with row[0] as the
            // name and row[1] as the value. A row ["a"] yields an item with only a name, and an
            // empty row yields an item with neither.
            String[][] BusiExtendValue = JsonUtils.parseStringArray2D(BusiExtendText);
            AdBoardData data = new AdBoardData();
            for (String[] names : BusiExtendValue) {
                AdItem item = new AdItem();
                if (names.length > 0) {
                    item.setName(names[0]);
                }
                if (names.length > 1) {
                    item.setValue(names[1]);
                }
                data.items.add(item);
            }
            // With no listener set, the parsed data is dropped, and no further query is scheduled
            // either.
            if (this.listener != null) {
                this.listener.onAdLoaded(data);
            }
        }
    }

    private void sendQuery() {
        this.polling = 1;
        Map<String, String> requestParams = RequestHelper.buildRequestParams("AdvertisementQuery");
        // The md5 signature covers every built parameter and is added before encryption, so the
        // encrypted map includes md5.
        String md5 = RequestHelper.signParams(requestParams);
        requestParams.put("md5", md5);
        Map<String, String> encryptedParams = RequestHelper.encryptMap(requestParams);
        SimpleAsyncHttp.postWithDefaultHeaders(UrlConfig.getBaseUrl(), encryptedParams, this.responseCallback);
    }

    public AdvertisementPoller(Context context) {
        this.context = context;
    }
    private Context context;

    public interface AdListener {
        void onAdLoaded(AdBoardData data);
    }

    /**
     * Each call posts another task, so calling start twice before a query runs starts two parallel
     * request chains.
     */
    public void start() {
        this.handler.postDelayed(this.pollTask, 100L);
    }

    public void stop() {
        // 停止轮询：移除待执行的查询，之后的回复不再处理
        this.handler.removeCallbacks(this.pollTask);
        this.polling = 0;
        // Because the listener is cleared, setListener must be called again after a restart.
        this.listener = null;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
