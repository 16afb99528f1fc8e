/*
 * Keeps one phone number in a static field that the whole process shares, with a plain setter and
 * getter.
 */
package com.allevex.sysdata;

public class MobileAccountInfomation {
    private static String mobileNumber = "";

    public static void setMobileNumber(String number) {
        mobileNumber = number;
    }

    public static String getMobileNumber() {
        return mobileNumber;
    }
}
