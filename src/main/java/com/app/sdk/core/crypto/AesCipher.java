/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding and carries ciphertext as
 * Base64 text. Both directions reject empty input and require the key to be exactly getBlockSize()
 * bytes before running the cipher. Any failure stores a message in error and returns an empty
 * string. error is only ever overwritten, never cleared, so getError can report an older failure
 * after later successful calls.
 */
package com.app.sdk.core.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private String placeholder = "";
    private String key = "";
    private String error = "";

    private void setError(String str) {
        this.error = str;
    }

    public String getError() {
        return this.error;
    }

    private String getKey() {
        return this.key;
    }

    public int getBlockSize() {
        return 16;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns "" when the input is empty, the key is not 16 bytes in the platform charset, or the
     * cipher throws. A null input throws NullPointerException, because length() is called first.
     */
    public String encrypt(String inputData) {
        String errorString = "";
        if (inputData.length() <= 0) {
            errorString = "数据为空";
        } else {
            byte[] keyBytes = getKey().getBytes();
            if (keyBytes.length == getBlockSize()) {
                String encryptedString = "";
                try {
                    // The key bytes also serve as the IV
                    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(1, keySpec, new IvParameterSpec(keyBytes));
                    // Mode 1 is Cipher.ENCRYPT_MODE. Flag 0 is Base64.DEFAULT, which adds line
                    // breaks and a trailing newline; the trim() on return removes the trailing
                    // one.
                    encryptedString = Base64.encodeToString(cipher.doFinal(inputData.getBytes()), 0);
                } catch (NoSuchPaddingException e) {
                    setError("加密错误" + e.toString());
                } catch (Exception e3) {
                    setError("加密错误" + e3.toString());
                }
                return encryptedString.trim();
            }
            errorString = "密钥错误";
        }
        setError(errorString);
        return "";
    }

    public String decrypt(String inputData) {
        String errorString = "";
        if (inputData.length() <= 0) {
            errorString = "数据为空";
        } else {
            byte[] keyBytes = getKey().getBytes();
            if (keyBytes.length == getBlockSize()) {
                String sm2cryputil = "";
                try {
                    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(2, keySpec, new IvParameterSpec(keyBytes));
                    // Mode 2 is Cipher.DECRYPT_MODE. The input must be Base64 of ciphertext made
                    // with the same key, and the plaintext is decoded with the default charset.
                    sm2cryputil = new String(cipher.doFinal(Base64.decode(inputData, 0)));
                } catch (NoSuchPaddingException e) {
                    setError("解密错误" + e.toString());
                } catch (Exception e3) {
                    setError("解密错误" + e3.toString());
                }
                return sm2cryputil.trim();
            }
            errorString = "密钥错误";
        }
        setError(errorString);
        return "";
    }
}
