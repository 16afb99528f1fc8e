/*
 * Encrypts UTF-8 text with Sm4Engine into NO_WRAP Base64, and decrypts that form back to text. The
 * key is held either as 16 raw characters or, when keyIsHex is true, as 32 hex characters. Each
 * call builds a fresh engine, so only the key persists between calls. Any exception is logged and
 * returns null.
 */
package com.app.sdk.core.crypto.cipher.sm4;

import android.util.Base64;

import com.app.sdk.core.util.HexUtil;
import com.app.sdk.core.util.NumberParser;
import com.allevex.json.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sm4Cipher {
    /**
     * encrypt and decrypt overwrite mode (1 or 0) and padding (true) on every call, so values set
     * beforehand are ignored.
     */
    public int mode = 0;
    public boolean padding = true;
    private String key = "";
    public boolean keyIsHex = false;

    public String getName() {
        return "SM4ECB";
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key_sm4) {
        this.key = key_sm4;
    }

    /**
     * RsaUtils checks a decrypted key's length against this value.
     */
    public int getKeyLength() {
        return keyIsHex ? 32 : 16;
    }

    public String encrypt(String value) {
        try {
            this.padding = true;
            this.mode = 1;
            byte[] keyBytes = keyIsHex ? NumberParser.hexStringToBytes(this.key) : this.key.getBytes();
            Sm4Engine engine = new Sm4Engine();
            engine.init(keyBytes, this.mode);
            byte[] dataToEncrypt = value.getBytes("utf-8");
            byte[] resultCode = engine.process(dataToEncrypt, this.mode, this.padding);
            String hexCode = HexUtil.toHexString(resultCode, resultCode.length);
            System.out.println("加密后的16进制密文：" + hexCode);
            String base64 = Base64.encodeToString(resultCode, 2);
            if (base64 != null && base64.trim().length() > 0) {
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(base64);
                base64 = m.replaceAll("");
            }
            return base64;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logWithTag("SM4", "SM4加密发生异常：" + e.toString());
            return null;
        }
    }

    public String decrypt(String data) {
        try {
            this.padding = true;
            this.mode = 0;
            byte[] keyBytes = keyIsHex ? NumberParser.hexStringToBytes(this.key) : this.key.getBytes();
            Sm4Engine engine = new Sm4Engine();
            engine.init(keyBytes, this.mode);
            // Expects NO_WRAP Base64 as encrypt produces it; the result is decoded as UTF-8.
            byte[] dataToDecrypt = Base64.decode(data, 2);
            byte[] decryptedBytes = engine.process(dataToDecrypt, this.mode, this.padding);
            return new String(decryptedBytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logWithTag("SM4", "SM4解密发生异常：" + e.toString());
            return null;
        }
    }
}
