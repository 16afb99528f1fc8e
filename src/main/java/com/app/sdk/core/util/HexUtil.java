/*
 * Converts byte arrays to two-digit-per-byte hexadecimal strings, in upper case by default or
 * lower case on request. One variant converts only a prefix of the array.
 */
package com.app.sdk.core.util;

public class HexUtil {

    /**
     * 二进制转字符串
     */
    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, false);
    }

    /**
     * 二进制转字符串
     */
    public static String toHexString(byte[] bytes, int length) {
        return toHexString(bytes, length, false);
    }

    /**
     * 二进制转字符串
     */
    public static String toHexString(byte[] bytes, int length, boolean alphabetLower) {
        StringBuilder sb = new StringBuilder("");

        String toHexFormat = "%02" + (alphabetLower ? "x" : "X");

        // A length that is zero, negative or past the end means the whole array. For example, 3
        // bytes with length 5 give 6 characters.
        if (length <= 0 || length > bytes.length) {
            length = bytes.length;
        }

        for (int i = 0; i < length; i++) {
            // Masking maps a signed byte into 0..255, so -1 prints as FF rather than a
            // sign-extended value.
            int val = ((int) bytes[i]) & 0xff;
            String v = String.format(toHexFormat, val);
            sb.append(v);
        }

        return sb.toString();
    }

    /**
     * 二进制转字符串
     */
    public static String toHexString(byte[] bytes, boolean alphabetLower) {
        StringBuilder sb = new StringBuilder("");
        int length = bytes.length;


        String toHexFormat = "%02" + (alphabetLower ? "x" : "X");

        for (int i = 0; i < length; i++) {
            // Same masking as above. For example, bytes {10, -1} give 0AFF, or 0aff in lower case.
            int val = ((int) bytes[i]) & 0xff;
            String v = String.format(toHexFormat, val);
            sb.append(v);
        }

        return sb.toString();
    }
}
