/*
 * Holds helpers that read response codes: a check for auth-code login success, a check for getting
 * an auth code, and a pass-through for response messages.
 */
package com.allevex.sysdata;

import com.raldetec.asch.universalkit.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionConstants {
    
    private static final boolean isNeedTransResponsePacket = false;

    public static final int SM_AUTH_CODE_SUCCESS_TEST = -102123;

    /**
     * Whatever the JSON holds, newMsg[0] gets msg unchanged and the result is false; a parse
     * failure only prints the stack trace. newMsg needs at least one element.
     */
    public static boolean transTopProtocol(String msg, String[] newMsg) {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has("resultCode")) {
                JSONUtils.JsonGetInt(msg, "resultCode");
                JSONUtils.JsonGetString(msg, "resultMsg");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        newMsg[0] = msg;
        return result;
    }

    public static boolean checkAuthCodeLoginSuccess(int code) {
        // Login by auth code counts as successful only for code 1000.
        return code == 1000;
    }
    
    public static boolean checkGetAuthCodeSuccess(int code) {
        return code == SM_AUTH_CODE_SUCCESS_TEST;
    }
}
