/*
 * Signs business text in three asynchronous steps. It first authenticates through CFCAAuthUtils,
 * then posts businessRunningNo and businessText to the app server under uid "YztApplyCertSign".
 * Finally, it hands the returned source string and P1 signature to the HKE SDK, whose signature
 * goes to onSuccess. If authentication yields no certificates, onNoCert is called and no signing
 * request is sent. As in CFCAAuthUtils, network results pass through uidConnCallBack into
 * handlerUidNetParse, and one CFCAResult carries the code and message of the step that finished
 * the flow.
 */
package com.allevex.cfcacertificate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.lorvatix.sdk.hke.Callback;
import cn.com.lorvatix.sdk.hke.HKEApi;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;

import com.raldetec.asch.universalkit.netutils.httpurlutils.HttpUUIDUtils;
import com.raldetec.asch.universalkit.netutils.httpurlutils.UUIDConnCallBack;
import com.raldetec.asch.universalkit.utils.JSONUtils;
import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.helper.RequestHelper;
import com.allevex.sysdata.AppConstants;
import com.allevex.sysdata.ExceptionConstants;
import com.allevex.config.url.UrlConfig;

import java.util.Map;

public class CFCASignUtils {

    /**
     * Replaced by the authentication result when that step fails, so onError receives the failing
     * step's object.
     */
    private CFCAResult cfcaResult = new CFCAResult();

    public interface OnSignCallBack {
        void onSuccess(String signValue);
        void onError(CFCAResult result);
        void onNoCert(AuthenticateInfo authenticateInfo);
    }
    /**
     * Null until cfcaSign runs; each call helper checks it, so outcomes are dropped without a
     * listener.
     */
    private OnSignCallBack onSignCallBack = null;

    /**调用失败回调*/
    private void callOnError(){
        if(onSignCallBack!=null){
            onSignCallBack.onError(cfcaResult);
        }
    }
    /**调用签名成功回调*/
    private void callOnSuccess(String signValue){
        if(onSignCallBack!=null){
            onSignCallBack.onSuccess(signValue);
        }
    }
    /**调用无证书回调*/
    private void callOnNoCert(AuthenticateInfo authenticateInfo){
        if(onSignCallBack!=null){
            onSignCallBack.onNoCert(authenticateInfo);
        }
    }

    /**
     * The two business values are final because the anonymous authentication callback captures
     * them for the later server request.
     */
    public void cfcaSign(String cfcaName,String idCode,String phone,
                         final String businessRunningNo,final String businessText,
                         OnSignCallBack onSignCallBack) {
        this.onSignCallBack = onSignCallBack;
        // A fresh CFCAAuthUtils per call; its Handler is constructed here, so cfcaSign must run on
        // a thread with a Looper.
        new CFCAAuthUtils().cfcaAuth(cfcaName, idCode, phone, new CFCAAuthUtils.OnSignCallBack() {
            @Override
            public void onSuccess(AuthenticateInfo authenticateInfo) {
                // A successful authentication with an empty certificate list, size 0, goes to
                // onNoCert instead of signing.
                if(authenticateInfo.getCertificates().size()<=0){
                    callOnNoCert(authenticateInfo);
                }else{
                    sendRequestOrgSignValue(businessRunningNo, businessText);
                }
            }
            @Override
            public void onError(CFCAResult result) {
                // Adopts the authentication result object so the caller sees that step's code and
                // message.
                cfcaResult = result;
                Logger.e("CFCA身份认证失败(回调)："+cfcaResult.toString());
                callOnError();
            }
        });
    }

    /**APP服务器签名*/
    public void sendRequestOrgSignValue(String businessRunningNo,String businessText) {
        Map<String, String> businessMap = RequestHelper.buildRequestParams("YztApplyCertSign");
        businessMap.put("businessRunningNo", businessRunningNo);
        businessMap.put("businessText", businessText);
        // The md5 is computed after both business fields are added and before encryption, so it
        // covers exactly those entries plus whatever buildRequestParams supplied.
        businessMap.put("md5", RequestHelper.signParams(businessMap));
        Map<String, String> urlParamsMap = RequestHelper.encryptMap(businessMap);
        HttpUUIDUtils.postData("YztApplyCertSign", UrlConfig.getBaseUrl(), urlParamsMap, uidConnCallBack);
    }

    /**网络回调结果交给本Handler处理*/
    private final Handler handlerUidNetParse =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle =msg.getData();
            String UIDName = bundle.getString("uid");
            int netCode = bundle.getInt("netCode");
            int ServerCode = bundle.getInt("ServerCode");
            String ServerMessage = bundle.getString("ServerMessage");
            // Only responses to "YztApplyCertSign" are handled; any other uid is ignored without a
            // report.
            if(UIDName.equalsIgnoreCase("YztApplyCertSign")){//APP服务器签名
                if(200==netCode){
                    parseResponse_CFCAOrgSignValue(UIDName,ServerMessage);
                }else{
                    // A non-200 netCode is stored directly as the result code, e.g. netCode 404
                    // gives code 404.
                    cfcaResult.setResult(netCode,"连接服务器失败");
                    Logger.e(String.format("%s时通信错误[uid=%s]：netCode=%d",AppConstants.getUidName(UIDName),UIDName,netCode));
                    callOnError();
                }
            }
        }
    };

    /**
     * Repackages the four callback values into a Bundle and posts them to the handler instead of
     * parsing in place.
     */
    private final UUIDConnCallBack uidConnCallBack = new UUIDConnCallBack() {
        public void uuidConnCallBack(String uid, int netCode, int ServerCode, String ServerMessage) {
            Logger.e(String.format("业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s",uid,netCode,ServerCode,ServerMessage));
            Bundle bundle = new Bundle();
            bundle.putString("uid",uid);
            bundle.putInt("netCode",netCode);
            bundle.putInt("ServerCode",ServerCode);
            bundle.putString("ServerMessage",ServerMessage);
            Message msg =new Message();
            msg.setData(bundle);
            handlerUidNetParse.sendMessage(msg);
        }
    };

    /**APP服务器签名返回*/
    private void parseResponse_CFCAOrgSignValue(String UIDName,String ServerMessage) {
        String resultMsg,contentEncrypted,contentMWBase64;
        int code,responseCode;

        // A null body fails with code -1 before any parsing.
        if(ServerMessage==null){
            cfcaResult.setResult(-1,"网络错误，请重试");
            Logger.e(String.format("%s时通信异常[uid=%s]",AppConstants.getUidName(UIDName),UIDName));
            callOnError();
            return;
        }
        responseCode = JSONUtils.JsonGetInt(ServerMessage,"resultCode");
        resultMsg = JSONUtils.JsonGetString(ServerMessage,"resultMsg");

        // One-element out-array: when transTopProtocol returns true, strList[0] holds the inner
        // message and resultCode and resultMsg are re-read from it.
        String[] strList=new String[1];
        if(ExceptionConstants.transTopProtocol(ServerMessage,strList)){// 如果是超核心协议报文，则转换取出真的返回报文
            Logger.e("转换后的响应报文="+strList[0]);
            ServerMessage=strList[0];
            responseCode=JSONUtils.JsonGetInt(ServerMessage, "resultCode");
            resultMsg=JSONUtils.JsonGetString(ServerMessage, "resultMsg");
        }

        // Any nonzero outer code fails with -1 and the server's resultMsg.
        if (0 != responseCode) {
            cfcaResult.setResult(-1,resultMsg);
            Logger.e(String.format("%s时返回失败：[uid=%s]%s",AppConstants.getUidName(UIDName),UIDName,resultMsg));
            callOnError();
            return;
        }

        // On success resultMsg is the encrypted payload, decrypted here into the JSON checked
        // below.
        contentMWBase64 = resultMsg;
        contentEncrypted=(RequestHelper.decryptValue(contentMWBase64));
        Logger.e(String.format("%s时返回的JSON：[uid=%s]%s",AppConstants.getUidName(UIDName),UIDName,contentEncrypted));

        Map<String, String> responseMap = RequestHelper.parseJsonToMap(contentEncrypted);
        // The decrypted map must pass signature verification before its fields are used.
        if(!RequestHelper.verifySign(responseMap)){
            cfcaResult.setResult(-1,"签名错误");
            Logger.e(String.format("%s时签名错误：[uid=%s]",AppConstants.getUidName(UIDName),UIDName));
            callOnError();
            return;
        }

        code = JSONUtils.JsonGetInt(contentEncrypted, "code");
        String description = JSONUtils.JsonGetString(contentEncrypted, "description");
        String md5 = JSONUtils.JsonGetString(contentEncrypted, "md5");
        String responseId = JSONUtils.JsonGetString(contentEncrypted, "responseid");
        String time = JSONUtils.JsonGetString(contentEncrypted, "time");

        // The inner business code must also be 0; otherwise its description becomes the error
        // message.
        if (0 != code) {
            cfcaResult.setResult(-1,description);
            Logger.e(String.format("%s时返回码错误：[uid=%s]%s",AppConstants.getUidName(UIDName),UIDName,description));
            callOnError();
            return;
        }

        //使用云证通进行业务签名
        String signSourceStr = JSONUtils.JsonGetString(contentEncrypted, "signSourceStr");
        String signvalue = JSONUtils.JsonGetString(contentEncrypted, "signvalue");
        Logger.e("服务接口返回：签名原文signSourceStr="+signSourceStr+" 签名结果signvalue="+signvalue);
        signMessageWithBusinessMessage(signSourceStr, signvalue);

    }

    //使用云证通进行业务签名
    private void signMessageWithBusinessMessage(String businessMessage,String p1Signature/*P1签名值*/) {
        Logger.e("开始调用云证通业务签名：签名原文="+businessMessage+" P1签名值="+p1Signature);
        HKEApi.getInstance().signMessageWithBusinessMessage(businessMessage,p1Signature,
                new Callback<String>() {
                    @Override
                    public void onResult(String signResult) {
                        Logger.e("云证通业务签名成功：签名值=" + signResult);
                        // Success sets code 0 but leaves signSuccess unchanged on the shared
                        // result.
                        cfcaResult.setResult(0,"成功");
                        callOnSuccess(signResult);
                    }

                    @Override
                    public void onError(HKEException e) {
                        cfcaResult.setResult(e);
                        Logger.e("云证通业务签名失败：" + e.toString());
                        callOnError();
                    }
                });
    }

}
