/*
 * Checks a JSON response for a resultCode and logs it along with resultMsg and the
 * KeyInitializer.checkingKey flag.
 */
package com.allevex.model;

import android.annotation.SuppressLint;

import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.helper.KeyInitializer;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolParser {
    @SuppressLint("DefaultLocale")
    public static boolean parseResult(String topResponse, String[] response) {
        boolean result = false;

        try {
            JSONObject resultJson = new JSONObject(topResponse);
            if (resultJson.has("resultCode")) {
                int resultCode = JsonUtils.getIntFromJsonText(topResponse, "resultCode");
                String resultMsg = JsonUtils.getStringFromJsonText(topResponse, "resultMsg");
                Logger.logMessage(String.format("transTopProtocol resultCode=%d resultMsg=%s isActing=%s",
                        resultCode, resultMsg, KeyInitializer.checkingKey));
                // Code 60004 clears businessKeyReady only while checkingKey is false.
                if (resultCode == 60004 && !KeyInitializer.checkingKey) {
                    KeyInitializer.businessKeyReady = false;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The raw text is always passed back in response[0], so response needs at least one slot.
        response[0] = topResponse;
        return result;
    }
}
