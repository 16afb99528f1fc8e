/*
 * Generates a 2048-bit RSA key pair on whichever thread runs it and reports to an optional
 * callback. The code is 0 when the Base64 public key is non-empty and -1 otherwise.
 */
package com.app.sdk.core.crypto;

import com.allevex.json.Logger;

class KeyGenTask implements Runnable {
    final RsaUtils rsa = new RsaUtils();
    final RsaCallback callback;

    public KeyGenTask(RsaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // If generation failed, keyPair is null and publicKeyToString returns "", so the code
        // stays -1. The callback is still called in that case, and any exception it throws is
        // logged.
        int result = -1;

        try {
            this.rsa.generateDefaultKeys();
            String publicKeyString = this.rsa.publicKeyToString(this.rsa.getPublicKey());
            Logger.logMessage("生成的公钥=" + publicKeyString);
            if (publicKeyString.length() > 0) {
                result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logWithTag("RSAUtils Runnable", "生成RSA密钥对出现异常：" + e.toString());
        }

        try {
            if (this.callback != null) {
                this.callback.onResult(this.rsa, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logWithTag("RSAUtils Runnable", "RSA生成密钥对回调出现异常：" + e.toString());
        }

    }
}
