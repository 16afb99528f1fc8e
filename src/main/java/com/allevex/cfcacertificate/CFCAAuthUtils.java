/*
 * Runs a three-step identity authentication and reports the outcome to an OnSignCallBack. First
 * the HKE SDK supplies a server random. The random is then posted with ID type, ID number and
 * phone to the app server under uid "YztApplyCertBefore". Finally, the signvalue the server
 * returns goes back to the SDK to authenticate. Every step is asynchronous: network results reach
 * uidConnCallBack, which repackages them into a Bundle and posts it to handlerUidNetParse, so
 * parsing and the caller's callbacks run on that handler's thread. A single CFCAResult is shared
 * by all steps and holds the code and message of whichever step last wrote it.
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
import com.allevex.busimobile.appEnv;
import com.allevex.helper.RequestHelper;
import com.allevex.sysdata.AppConstants;
import com.allevex.sysdata.ExceptionConstants;
import com.allevex.config.url.UrlConfig;

import java.util.Map;

public class CFCAAuthUtils {
    /**
     * Set by cfcaAuth and read by getHKEServerRandom, so they must be assigned before the chain
     * starts.
     */
    private String name,idcode,phone;
    /**
     * One result object per instance, overwritten by each failing or succeeding step and handed to
     * onError as is.
     */
    private CFCAResult cfcaResult = new CFCAResult();

    public interface OnSignCallBack {
        void onSuccess(AuthenticateInfo authenticateInfo);
        void onError(CFCAResult result);
    }
    /**
     * Stays null until cfcaAuth runs; the call helpers below check for null, so outcomes are
     * silently dropped without a listener.
     */
    private OnSignCallBack onSignCallBack = null;

    /**调用失败回调*/
    private void callOnError(){
        if(onSignCallBack!=null){
            onSignCallBack.onError(cfcaResult);
        }
    }

    /**调用成功回调*/
    private void callOnSuccess(AuthenticateInfo authenticateInfo){
        if(onSignCallBack!=null){
            onSignCallBack.onSuccess(authenticateInfo);
        }
    }


    /**
     * Stores the inputs and starts the chain, then returns at once; the outcome arrives later
     * through onSignCallBack.
     */
    public void cfcaAuth(String name,String idcode,String phone,OnSignCallBack onSignCallBack) {
        this.name = name;
        this.idcode = idcode;
        this.phone = phone;
        this.onSignCallBack = onSignCallBack;
        this.getHKEServerRandom();
    }

    //从云证通取服务器随机数
    private void getHKEServerRandom() {
        // The second argument "0" is the same ID type that step two sends to the app server as
        // idType.
        HKEApi.getInstance().requestHKEServerRandom(name, "0", idcode,
                phone, "", new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        // Kept in the shared result before forwarding, so an error later in the
                        // chain still carries the random.
                        cfcaResult.CFCARandom = result;
                        Logger.e("云证通取服务器随机数返回结果1："+result);
                        //服务器随机数结果，保存起来，下一步再使用
                        sendRequestOrgSignRandom(result, idcode, phone);
                    }
                    @Override
                    public void onError(HKEException e) {
                        // Copies the SDK's error code and message into the shared result before
                        // notifying the caller.
                        cfcaResult.setResult(e);
                        Logger.e("云证通取服务器随机数返回错误1："+e.toString());
                        callOnError();
                    }
                });
    }


    /**发起CFCA身份认证*/
    private void sendRequestAuthWithServerSign(String signvalue) {
        Logger.e("开始调用云证通身份认证："+signvalue);
        HKEApi.getInstance().authenticateWithServerSignature(signvalue,
                new Callback<AuthenticateInfo>() {
                    @Override
                    public void onResult(AuthenticateInfo authenticateInfo) {
                        Logger.e("CFCA身份认证结果[证书个数="+authenticateInfo.getCertificates().size()+"]："+authenticateInfo.toString());
                        // Published to the appEnv singleton as well as passed to the callback, so
                        // it is reachable outside this flow.
                        appEnv.getInstance().authenticateInfo = authenticateInfo;
                        // Success is marked with code 0 and authSuccess true on the same shared
                        // object that onError would have received.
                        cfcaResult.setResult(0,"成功");
                        cfcaResult.authSuccess = true;
                        callOnSuccess(authenticateInfo);
                    }

                    @Override
                    public void onError(HKEException e) {
                        cfcaResult.setResult(e);
                        Logger.e("(Utils)CFCA身份认证失败："+e.toString());
                        callOnError();
                    }
                });
    }

    //上行
    private void sendRequestOrgSignRandom(String random,String idNo,String phoneNo) {
        // The map must hold every business field before signParams runs, because the md5 is
        // computed over the entries present at that moment; encryption comes last and covers the
        // md5 too.
        Map<String, String> businessMap = RequestHelper.buildRequestParams("YztApplyCertBefore");
        businessMap.put("random", random);
        businessMap.put("idType", "0");
        businessMap.put("idNo", idNo);
        businessMap.put("phoneNo", phoneNo);
        businessMap.put("md5", RequestHelper.signParams(businessMap));
        Map<String,String> urlParamsMap= RequestHelper.encryptMap(businessMap);
        // The uid string sent here is echoed back in the network callback and is how
        // handlerUidNetParse recognises this response.
        HttpUUIDUtils.postData("YztApplyCertBefore", UrlConfig.getBaseUrl(), urlParamsMap, uidConnCallBack);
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
            // Only the uid this class sent is handled; any other uid falls through and nothing is
            // reported.
            if(UIDName.equalsIgnoreCase("YztApplyCertBefore")){//云证通取随机数，企业端签名
                // Any netCode other than 200 becomes the result code itself, e.g. netCode 500
                // gives code 500 with the connection-failure message.
                if(200==netCode){
                    parseResponse_CFCAOrgSignRandom(UIDName,ServerMessage);
                }else{
                    cfcaResult.setResult(netCode,"连接服务器失败");
                    Logger.e(String.format("%s时通信错误[uid=%s]：netCode=%d",AppConstants.getUidName(UIDName),UIDName,netCode));
                    callOnError();
                }
            }
        }
    };

    /**
     * Does no parsing itself; it forwards the four values to the handler so all later work runs on
     * the handler's thread.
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

    //下行
    private void parseResponse_CFCAOrgSignRandom(String UIDName,String ServerMessage) {
        String resultMsg,contentEncrypted,contentMWBase64;
        int code,responseCode;

        // A null body ends the chain with code -1 before any JSON is read.
        if(ServerMessage==null){
            cfcaResult.setResult(-1,"网络错误，请重试");
            Logger.e(String.format("%s时通信异常[uid=%s]",AppConstants.getUidName(UIDName),UIDName));
            callOnError();
            return;
        }
        responseCode = JSONUtils.JsonGetInt(ServerMessage,"resultCode");
        resultMsg = JSONUtils.JsonGetString(ServerMessage,"resultMsg");

        // One-element array used as an out-parameter: when transTopProtocol returns true,
        // strList[0] holds the inner message and the result fields are re-read from it.
        String[] strList=new String[1];
        if(ExceptionConstants.transTopProtocol(ServerMessage,strList)){// 如果是超核心协议报文，则转换取出真的返回报文
            Logger.e("转换后的响应报文="+strList[0]);
            ServerMessage=strList[0];
            responseCode=JSONUtils.JsonGetInt(ServerMessage, "resultCode");
            resultMsg=JSONUtils.JsonGetString(ServerMessage, "resultMsg");
        }

        // Every server-side failure is reported as code -1 with the server's resultMsg as the
        // message.
        if (0 != responseCode) {
            cfcaResult.setResult(-1,resultMsg);
            Logger.e(String.format("%s时返回失败：[uid=%s]%s",AppConstants.getUidName(UIDName),UIDName,resultMsg));
            callOnError();
            return;
        }

        // On success resultMsg carries the encrypted payload rather than text; it is decrypted
        // into the JSON checked below.
        contentMWBase64 = resultMsg;
        contentEncrypted=(RequestHelper.decryptValue(contentMWBase64));
        Logger.e(String.format("%s时返回的JSON：[uid=%s]%s",AppConstants.getUidName(UIDName),UIDName,contentEncrypted));

        Map<String, String> responseMap = RequestHelper.parseJsonToMap(contentEncrypted);
        // The decrypted map must pass the signature check before any of its fields are trusted; a
        // mismatch stops the chain here.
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

        // A second, business-level code inside the decrypted JSON must also be 0; its description
        // becomes the error message.
        if (0 != code) {
            cfcaResult.setResult(-1,description);
            Logger.e(String.format("%s时返回码错误：[uid=%s]%s",AppConstants.getUidName(UIDName),UIDName,description));
            callOnError();
            return;
        }

        //发起CFCA身份认证
        String signvalue = JSONUtils.JsonGetString(contentEncrypted, "signvalue");
        Logger.e("服务接口返回签名结果signvalue："+signvalue);
        sendRequestAuthWithServerSign(signvalue);
    }
}
