/*
 * Returns at once; the callback runs on the new thread.
 */
package com.app.sdk.core.crypto;

public class RsaKeyGenerator {
    public static void generateAsync(RsaCallback callback) {
        KeyGenTask task = new KeyGenTask(callback);
        (new Thread(task)).start();
    }
}
