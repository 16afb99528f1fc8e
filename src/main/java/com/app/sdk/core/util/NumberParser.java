/*
 * Parses strings into numbers, returning zero for integers and doubles that fail to parse. It also
 * decodes hexadecimal strings into byte arrays, two characters per byte.
 */
package com.app.sdk.core.util;

import com.allevex.json.Logger;

public class NumberParser {

    private static byte hexCharToNibble(char c){
        // A character outside the table gives -1, since indexOf returns -1 and the cast keeps it.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
    public static int safeParseInt(String strData){
        int result = 0;
        try{
            // Any failure, including null or out-of-range input, leaves the result at 0.
            result = Integer.parseInt(strData);
        }catch (Exception e){}
        return result;
    }

    public static double parseDoubleOrZero(String strMaybeNumber) {
        double result = 0.00;
        try {
            result = Double.parseDouble(strMaybeNumber);
        }catch (Exception e){

        }
        Logger.logMessage(String.format("字符串转double函数：String=%s Double=%f", strMaybeNumber, result));
        return result;
    }

    public static byte[] hexStringToBytes(String hex) {
        // Null or empty input gives null, not an empty array.
        if ( hex == null || hex.length() == 0 ) {
            return null;
        }

        // Upper-casing first lets lower-case digits match the upper-case lookup table.
        String hexUpper = hex.toUpperCase();
        // An odd trailing character is dropped. For example, "ABC" gives one byte, 0xAB.
        int length=hexUpper.length() / 2;
        char[] hexChars = hexUpper.toCharArray();
        byte[] result = new byte[length];

        for (int i = 0; i < length; i++) {
            int b = hexCharToNibble(hexChars[i * 2]) << 4;
            result[i] = (byte) (b | hexCharToNibble(hexChars[i * 2 + 1]));
        }

        return result;
    }
}
