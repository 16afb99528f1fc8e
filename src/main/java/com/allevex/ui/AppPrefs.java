/*
 * Stores two app flags, protocol acceptance and big-font mode, as "1" or "0" strings in shared
 * preferences through SharedPrefs. It reads them back as booleans.
 */
package com.allevex.ui;

import android.content.Context;

public class AppPrefs {
    public static String getProtocolState(Context context){
        return SharedPrefs.getPref(context, "ProtocolState");
    }
    public static void setProtocolState(Context context, String value){
        SharedPrefs.setPref(context, "ProtocolState", value);
    }
    public static void setProtocolStateFlag(Context context,boolean value){
        setProtocolState(context, (value ? "1":"0"));
    }
    public static void setBigFontSize(Context context, String value){
        SharedPrefs.setPref(context, "App_Big_Font_Size", value);
    }
    public static void setBigFontSizeFlag(Context context,boolean value){
        setBigFontSize(context, (value ? "1":"0"));
    }

    public static boolean isProtocolAccepted(Context context){
        String ProtocolState=getProtocolState(context);
        // Only an exact "1" is true. An unset key comes back from SharedPrefs as the string
        // "empty", so it reads as false, as does "0" or any other value.
        return (ProtocolState != null && ProtocolState.equals("1"));
    }

    public static String getBigFontSize(Context context){
        return SharedPrefs.getPref(context, "App_Big_Font_Size");
    }
    public static boolean isBigFontEnabled(Context context){
        String state=getBigFontSize(context);
        // Uses the same rule as isProtocolAccepted: any value other than "1", including the unset
        // default, means disabled.
        return  (state!=null && state.equals("1"));
    }
}
