/*
 * Fetches the advertisement list from the business server and retries until a valid response
 * arrives, then gives it to the listener. start() schedules sendRequestAdInfo, which builds an
 * MD5-signed, encrypted request map and posts it asynchronously. The callback packs the result
 * into a Bundle for handlerNetParse. That handler checks the HTTP code, the outer result code, the
 * decrypted MD5 and the business code before building an ADDetailInfo. Each failed check reposts
 * the request after 1000 ms, with no limit on retries. Both handlers use the Looper of the thread
 * that builds this object, so it must be built on a thread that has one.
 */
package com.allevex.busiutils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.raldetec.asch.universalkit.netutils.httpurlutils.HttpUrlUtils;
import com.raldetec.asch.universalkit.netutils.httpurlutils.UrlConnCallBack;
import com.raldetec.asch.universalkit.utils.JSONUtils;
import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.adboard.adboarddata.ADDetailInfo;
import com.allevex.adboard.adboarddata.AD_AdData;
import com.allevex.sysdata.ExceptionConstants;
import com.allevex.sysdata.gwinfo.BusiUrl;

import java.util.Map;

public class AdInfoKit {
    /**
     * Schedules both the first request and every retry on the constructing thread's Looper.
     */
    private Handler handlerAdInfo = new Handler();
    /**
     * May be null, in which case a successful result is parsed and then dropped.
     */
    private OnAdInfoListener adInfoListener;

    private Context context;

    public void setAdInfoListener(OnAdInfoListener adInfoListener) {
        this.adInfoListener = adInfoListener;
    }


    public interface OnAdInfoListener {
        /**
         * 重加载获取到的广告信息
         *
         * @param adDetailInfo 已经获取到的广告详情
         */
        void onReloadAdInfo(ADDetailInfo adDetailInfo);
    }

    public AdInfoKit(Context context) {
        this.context = context;
    }


    /**
     * 启动广告数据请求
     */
    public void start() {
        // The first request goes out after 100 ms. Calling start twice queues two independent
        // request chains.
        handlerAdInfo.postDelayed(runnableAdInfo, 100);
    }


    /**
     * Set to Task_Code_Get_AdInfo by sendRequestAdInfo and never reset; handlerNetParse parses
     * only while it holds that value.
     */
    private int Task_Code = 0;
    private static final int Task_Code_Get_AdInfo = 1;
    /**
     * Delay in milliseconds before any failed request is resent.
     */
    private static final int delayTimeAdInfo = 1000;


    private Runnable runnableAdInfo = new Runnable() {
        @Override
        public void run() {
            sendRequestAdInfo();
        }
    };


    private UrlConnCallBack urlConnCallBack = new UrlConnCallBack() {
        @Override
        public void urlConnCallBack(int netCode, int serverCode, String serverMessage) {
            Logger.e(String.format("业务网络回调数据：netCode=%d serverCode=%d serverMessage=%s"
                    , netCode, serverCode, serverMessage));
            // Results are copied into a Bundle and sent to handlerNetParse, so parsing runs on
            // that handler's thread whatever thread invoked this callback.
            Bundle b = new Bundle();
            b.putInt("netCode", netCode);
            b.putInt("ServerCode", serverCode);
            b.putString("ServerMessage", serverMessage);
            Message msg = new Message();
            msg.setData(b);
            handlerNetParse.sendMessage(msg);
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it delivers to the Looper of the thread
     * that constructed AdInfoKit.
     */
    private Handler handlerNetParse = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int netCode = b.getInt("netCode");
            int ServerCode = b.getInt("ServerCode");
            String ServerMessage = b.getString("ServerMessage");


            if (Task_Code == Task_Code_Get_AdInfo) {
                // Only HTTP 200 reaches parsing; any other netCode, for example 500 or 0,
                // schedules a resend after delayTimeAdInfo.
                if (netCode == 200) {
                    parseResponse_AdInfoQuery(ServerMessage);
                } else {
                    // 通信失败重发
                    handlerAdInfo.postDelayed(runnableAdInfo, delayTimeAdInfo);
                    Logger.e(String.format("广告轮播信息查询时通信错误：netCode=%d", netCode));
                }
            }
        }
    };

    private void sendRequestAdInfo() {
        Task_Code = Task_Code_Get_AdInfo;

        // The MD5 is computed over the map before the md5 key is added, and then the whole map,
        // signature included, is encrypted for sending.
        Map<String, String> dataMap = GeneralUtils.generateBusiMap("AdvertisementQuery");
        String md5 = GeneralUtils.generateMapMD5(dataMap);
        dataMap.put("md5", md5);
        Map<String, String> requestDataMap = GeneralUtils.generateBusiEncryptMap(dataMap);

        HttpUrlUtils.postData(BusiUrl.getDomain(), requestDataMap, urlConnCallBack);
    }

    private void parseResponse_AdInfoQuery(String serverResponse) {
        // A null body counts as a communication failure and is retried.
        if (serverResponse == null) {
            // 无响应
            // 通信失败重发
            handlerAdInfo.postDelayed(runnableAdInfo, delayTimeAdInfo);
            return;
        }

        // resultCode and resultMsg are first read from the raw response. If transTopProtocol
        // succeeds, its converted text, returned through the one-element array str, replaces both
        // values.
        int resultCode = JSONUtils.JsonGetInt(serverResponse
                , "resultCode");
        String resultMsg = JSONUtils.JsonGetString(serverResponse
                , "resultMsg");

        String[] str = new String[1];
        boolean isTransOK = ExceptionConstants.transTopProtocol(serverResponse,
                str);
        if (isTransOK) {
            String responseTrans = str[0];
            Logger.e("转换后的响应报文=" + responseTrans);
            resultCode = JSONUtils.JsonGetInt(responseTrans
                    , "resultCode");
            resultMsg = JSONUtils.JsonGetString(responseTrans
                    , "resultMsg");
        }

        // Any non-zero outer result code is logged and the request is resent.
        if (resultCode != 0) {
            // 通信失败重发
            handlerAdInfo.postDelayed(runnableAdInfo, delayTimeAdInfo);
            Logger.e(String.format("广告轮播信息查询返回失败：%s", resultMsg));
            return;
        }

        // On success resultMsg carries the encrypted business payload, not a human-readable
        // message.
        String busiResponseJson_encryptedAny = resultMsg;
        // 解密
        String busiResponseJson_plain = GeneralUtils.decryptResponsePacket(busiResponseJson_encryptedAny);
        Logger.e(String.format("广告轮播信息查询返回的JSON：%s", busiResponseJson_plain));


        // md5校验
        Map<String, String> responseMapDecrypted = GeneralUtils.generateResponseMap(busiResponseJson_plain);
        // The MD5 is checked against the decrypted fields. A mismatch is retried without any log
        // entry.
        boolean isMD5Validate = GeneralUtils.checkMD5Validity(responseMapDecrypted);
        if (!isMD5Validate) {
            // md5校验失败
            // 通信失败重发
            handlerAdInfo.postDelayed(runnableAdInfo, delayTimeAdInfo);
            return;
        }

        // 解析数据
        int code = JSONUtils.JsonGetInt(busiResponseJson_plain
                , "code");
        String description = JSONUtils.JsonGetString(busiResponseJson_plain
                , "description");
        String md5 = JSONUtils.JsonGetString(busiResponseJson_plain
                , "md5");
        String responseid = JSONUtils.JsonGetString(busiResponseJson_plain
                , "responseid");
        String time = JSONUtils.JsonGetString(busiResponseJson_plain
                , "time");

        // A non-zero business code is logged with its description and the request is resent.
        if (code != 0) {
            // 通信失败重发
            handlerAdInfo.postDelayed(runnableAdInfo, delayTimeAdInfo);
            Logger.e(String.format("广告轮播信息查询返回码错误：code=%d， description=%s"
                    , code, description));
            return;
        }

        // 业务数据
        String busiExtend = JSONUtils.JsonGetString(busiResponseJson_plain
                , "BusiExtend");
        // BusiExtend is parsed as rows of strings. Column 0 is the media URL and column 1 the
        // link, and any further columns are ignored.
        String[][] adInfos = JSONUtils.JsonGetArray(busiExtend);

        ADDetailInfo adDetailInfos = new ADDetailInfo();


        for (String[] adInfo : adInfos) {
            AD_AdData tempData = new AD_AdData();
            // Short rows are tolerated: a row ["a.jpg"] yields an entry with only its media URL
            // set, and an empty row yields an entry with neither field set.
            if (adInfo.length > 0) {
                tempData.setmedia_url(adInfo[0]);
            }
            if (adInfo.length > 1) {
                tempData.setad_link(adInfo[1]);
            }

            adDetailInfos.AdData.add(tempData);
        }

        // No further request is scheduled after success, so the retry chain ends here and the
        // listener is called once for it.
        if (adInfoListener != null) {
            adInfoListener.onReloadAdInfo(adDetailInfos);
        }
    }


}
