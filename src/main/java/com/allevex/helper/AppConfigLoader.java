/*
 * Looks up the business device code for configName and stores it as the app-wide device id in
 * appEnv, which must already exist.
 */
package com.allevex.helper;

import android.content.Context;

import com.allevex.busimobile.appEnv;

public class AppConfigLoader
{
    private Context context = null;
    private String loadedValue = "";
    public String configName = "";
    private Callback callback = null;

    public AppConfigLoader(Context context) {
        this.context = context;
    }

    public boolean load()
    {
        this.loadedValue = RequestHelper.getBusinessDeviceCode(this.context, this.configName);

        String deviceId;
        // A null or empty lookup clears the stored device id and returns false, which then makes
        // appEnv.ensureInitialized fail.
        if (this.loadedValue == null ||this.loadedValue.length() <= 0) {
            deviceId = "";
            appEnv.getInstance().setDeviceId(deviceId);

            return false;
        }

        deviceId = this.loadedValue;
        appEnv.getInstance().setDeviceId(deviceId);

        return true;
    }
    public interface Callback
    {
    }
}
