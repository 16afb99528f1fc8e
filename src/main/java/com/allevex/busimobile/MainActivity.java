/*
 * Decides on each start whether to show the guide or the normal launch screen, and also holds a
 * network-response pipeline. onCreate compares the stored "appversion" property with "gztmobile_"
 * plus the app version and opens ActivityGuide when they differ, otherwise ActivityLaunch, then
 * closes itself. netCallback packs a result into a Bundle and posts it to responseHandler. For uid
 * "1" with netCode 200, responseHandler passes the body to handleResponse, which unwraps it,
 * checks resultCode, decrypts, verifies the signature and reads the code and BusiExtend fields.
 */
package com.allevex.busimobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.allevex.json.AppUtils;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.net.HttpCallback;
import com.allevex.helper.RequestHelper;
import com.allevex.model.ProtocolParser;
import com.allevex.ui.CachePropertyFile;
import com.allevex.ui.ToastUtil;

import java.util.Map;

public class MainActivity extends BaseAppCompatActivity {
    private Handler mainHandler = new Handler();
    private int loginStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RequestHelper.getApkSha1(this);

        // The stored "appversion" value persists between launches, so it tells whether this app
        // version has started before.
        CachePropertyFile ssProperties = new CachePropertyFile(this, "config.properties");
        String value = ssProperties.getProperty("appversion");

        String newValue = "gztmobile_" + AppUtils.getAppVersion(this);

        // Show the guide on first launch or after a version change
        Intent intent=new Intent();
        // A null value means no version was ever stored (first launch). A different value means
        // the app version changed, for example a stored "gztmobile_1.0" against a current
        // "gztmobile_1.1".
        if (value == null || value.equals(newValue) == false) {
            // Saving the new value first means the next start with the same version takes the
            // ActivityLaunch branch.
            ssProperties.setProperty("appversion", newValue);

            intent.setClass(this, ActivityGuide.class);
        }
        else {
            intent.setClass(this, ActivityLaunch.class);
        }

        startActivity(intent);

        Logger.logMessage(String.format("配置文件值：value=%s newValue=%s",value,newValue));

        // Finishing right after routing keeps this activity out of the back stack, so Back from
        // the next screen does not return here.
        this.finish();
    }

    /**
     * Back ends the whole process through System.exit. Every key, Back included, returns false, so
     * this method never reports a key as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                System.exit(0);
                break;
        }
        return false;
    }

    /**
     * Copies the callback arguments into a Bundle and posts it to responseHandler, so handling
     * runs in handleMessage on the handler's thread rather than in the callback.
     */
    private HttpCallback netCallback = new HttpCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onResult(String uuid,int netCode, int serverCode, String serverMessage) {
            Logger.logMessage(String.format("uuid业务网络回调数据：uid=%s netCode=%d serverCode=%d serverMessage=%s"
                    ,uuid,netCode,serverCode,serverMessage));

            Bundle bundle = new Bundle();
            bundle.putString("uid", uuid);
            bundle.putInt("netCode", netCode);
            bundle.putInt("ServerCode", serverCode);
            bundle.putString("ServerMessage", serverMessage);

            Message msg = new Message();
            msg.setData(bundle);
            responseHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler responseHandler = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String uid = bundle.getString("uid");
            int netCode = bundle.getInt("netCode");
            int serverCode = bundle.getInt("ServerCode");
            String serverMessage = bundle.getString("ServerMessage");

            // The failure toast appears for any non-200 code, whatever the uid.
            if (netCode != 200) {
                ToastUtil.showToast("连接服务器失败");
            }

            // Only uid "1" (String.format of 1) is processed. Other uids are ignored after the
            // possible toast.
            if (uid.equalsIgnoreCase(String.format("%d", 1))) {
                if (netCode == 200) {
                    handleResponse(uid, serverMessage);
                } else {
                    String tipMsg = String.format("手机账户忘记密码检查手机账户是否注册时通信错误[uid=%s]：netCode=%d", uid, netCode);
                    Logger.logMessage(tipMsg);
                }
            }
        }
    };

    /**
     * Each failure stage logs with the uid and stops. A null body also shows a toast, while the
     * later stages only log.
     */
    private void handleResponse(String uuid, String content) {
        String tipMsg = "";

        if (content == null) {
            ToastUtil.showToast("通信异常");
            tipMsg = String.format("手机账户忘记密码检查手机账户是否注册时通信异常[uid=%s]", uuid);
            Logger.logMessage(tipMsg);
            return;
        }

        int resultCode = JsonUtils.getIntFromJsonText(content, "resultCode");
        String resultMsg = JsonUtils.getStringFromJsonText(content, "resultMsg");

        String[] container = new String[1];

        // parseResult fills container[0] when it returns true. Otherwise the raw body stays in
        // use, and resultCode and resultMsg are re-read from whichever text was chosen.
        if (ProtocolParser.parseResult(content, container)) {
            content = container[0];
            Logger.logMessage("转换后的响应报文=" + content);
        }

        resultCode = JsonUtils.getIntFromJsonText(content, "resultCode");
        resultMsg = JsonUtils.getStringFromJsonText(content, "resultMsg");
        if (resultCode != 0) {
            tipMsg = String.format("手机账户忘记密码检查手机账户是否注册时返回失败：[uid=%s]%s", uuid, resultMsg);
            Logger.logMessage(tipMsg);
            return;
        }

        // On resultCode 0, resultMsg holds an encrypted payload, and decrypting it yields the JSON
        // that the signature check and field reads use.
        String result = RequestHelper.decryptValue(resultMsg);
        Logger.logMessage("手机账户忘记密码检查手机账户是否注册返回的JSON：" + result);

        Map<String, String> map = RequestHelper.parseJsonToMap(result);
        // The parsed map's signature must verify before code or BusiExtend is read.
        if (RequestHelper.verifySign(map) == false) {
            tipMsg = String.format("手机账户忘记密码检查手机账户是否注册时签名错误[uid=%s]", uuid);
            Logger.logMessage(tipMsg);
            return;
        }

        int code = JsonUtils.getIntFromJsonText(result, "code");
        String description = JsonUtils.getStringFromJsonText(result, "description");
        String md5 = JsonUtils.getStringFromJsonText(result, "md5");
        String responseid = JsonUtils.getStringFromJsonText(result, "responseid");
        String time = JsonUtils.getStringFromJsonText(result, "time");

        if (code != 0) {
            tipMsg = String.format("手机账户忘记密码检查手机账户是否注册时返回失败[uid=%s][code=%d]%s", uuid, code, description);
            Logger.logMessage(tipMsg);
            return;
        }

        Logger.logMessage("手机账户忘记密码检查手机账户是否注册查询成功");
        String busiExtend = JsonUtils.getStringFromJsonText(result, "BusiExtend");
        // BusiExtend is parsed as a 2D string array, and the length checks keep an empty outer or
        // first row from being indexed.
        String[][] values = JsonUtils.parseStringArray2D(busiExtend);

        if (values.length >= 1) {
            if (values[0].length >= 1) {
                if (values[0][0].equalsIgnoreCase("1")) {
                }
                else {
                }
            }
        }
    }
}
