/*
 * Reads values from the bundle stored under "result" in an Intent's extras.
 */
package com.allevex.model;

import android.content.Intent;
import android.os.Bundle;

public class IntentExtras {
    /**
     * Returns an empty string when the bundle or key is missing, unlike getResultParcelable, which
     * returns null.
     */
    public static Object getResultExtra(Intent data, String key) {
        Bundle bundle = data.getBundleExtra("result");
        Object result = "";
        if (bundle != null) {
            if (bundle.containsKey(key)) {
                result = bundle.get(key);
            }
        }
        return result;
    }

    public static Object getResultParcelable(Intent data, String key) {
        Bundle bundle = data.getBundleExtra("result");
        Object result = null;
        if (bundle != null) {
            if (bundle.containsKey(key)) {
                result = bundle.getParcelable(key);
            }
        }
        return result;
    }
}
