/*
 * Obtains a device code from RequestHelper.getBusinessDeviceCode using the context and the public
 * random field; start() reports failure through a callback, while getDeviceID() stores the result
 * in appEnv and returns whether one was found.
 */
package com.allevex.busiutils;

import android.content.Context;

import com.allevex.busimobile.appEnv;
import com.allevex.helper.RequestHelper;
import com.allevex.sysdata.ReturnCode;

/**
 * 获取设备相关信息
 */
public class DeviceUtils {

    private Context context = null;
    private String deviceId = "";
    /**
     * Callers set this before start() or getDeviceID(); it is passed unchanged to every lookup.
     */
    public String random = "";

    public DeviceUtils(Context context) {
        this.context = context;
    }

    public interface DeviceCallBack {
        // 设备相关信息获取事件，比如获取deviceID等
        void callback(int code, String text);
    }

    private DeviceCallBack deviceCallBack = null;

    /**
     * 获取设备ID，失败时通过回调通知
     */
    public void start(DeviceCallBack deviceCallBack) {

        // The callback fires only on failure, with code 999001 for a null or empty code; on
        // success nothing is called and the value stays in deviceId, not in appEnv.
        this.deviceCallBack = deviceCallBack;

        deviceId = RequestHelper.getBusinessDeviceCode(context, random);

        if (deviceId == null || deviceId.length() <= 0) {

            this.deviceCallBack.callback(999001, ReturnCode.getReturnText(999001));

            return;
        }
    }

    /**
     * 采用直接调用的方式实现
     */
    public boolean getDeviceID() {

        // Unlike start(), writes the result into appEnv, storing an empty string on failure so no
        // earlier ID is left there.
        deviceId = RequestHelper.getBusinessDeviceCode(context, random);

        if (deviceId == null || deviceId.length() <= 0) {

            appEnv.getInstance().setDeviceId("");

            return false;
        } else {
            appEnv.getInstance().setDeviceId(deviceId);

            return true;
        }
    }
}
