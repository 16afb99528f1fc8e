/*
 * Reads and writes string values in one fixed private shared-preferences file, logging each key
 * and value on every access.
 */
package com.allevex.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.allevex.json.Logger;

public class SharedPrefs {
    public static String getPref(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("sp.identity.busimobile.com.gzt", 0);
        // A missing key yields the literal string "empty", not null, so callers' null checks do
        // not catch it.
        String value = pref.getString(key, "empty");
        Logger.logMessage(String.format("SPUtil读取参数：%1$s=[%2$s]", key, value));
        return value;
    }

    public static void setPref(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("sp.identity.busimobile.com.gzt", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getPref already sees the new value.
        editor.apply();
        Logger.logMessage(String.format("SPUtil保存参数：%1$s=[%2$s]", key, value));
    }
}
