/*
 * Reads values by key from the Bundle stored under "result" in an Intent's extras. getResult gives
 * an empty string when the bundle or the key is missing, so the caller cannot tell that case apart
 * from a stored empty string. getParcelable gives null in those cases instead.
 */
package com.allevex.sysdata;

import android.content.Intent;
import android.os.Bundle;

public class OutParams {

    public static Object getResult(Intent intentValues, String key) {
        Bundle bundleRtn = intentValues.getBundleExtra("result");
        if (bundleRtn == null)
            return "";
        if (bundleRtn.containsKey(key)) {
            return bundleRtn.get(key);
        }

        return "";
    }

    public static Object getParcelable(Intent intentValues, String key) {
        Bundle bundleRtn = intentValues.getBundleExtra("result");
        if (bundleRtn == null)
            return null;
        if (bundleRtn.containsKey(key)) {
            // A key that exists but holds a value that is not a Parcelable is not checked here
            // before the value is returned.
            return bundleRtn.getParcelable(key);
        }

        return null;
    }
}
