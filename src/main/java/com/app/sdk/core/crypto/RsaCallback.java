/*
 * Receives the RsaUtils holding the keys, and 0 on success or -1 on failure.
 */
package com.app.sdk.core.crypto;

public interface RsaCallback {
    void onResult(RsaUtils rsaUtils, int resultCode);
}
