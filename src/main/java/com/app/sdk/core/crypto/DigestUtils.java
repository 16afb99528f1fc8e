/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns HexUtil's hex text of the 16-byte
 * result; digest is the same call under another name.
 */
package com.app.sdk.core.crypto;

import com.app.sdk.core.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要：UTF-8文本的MD5，16进制
 */
public class DigestUtils {
    public static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexUtil.toHexString(hash);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String digest(String text) {
        return md5(text);
    }
}
