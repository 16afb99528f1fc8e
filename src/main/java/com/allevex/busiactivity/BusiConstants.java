/*
 * Holds the business type codes as strings and a payment-amount threshold as an int. Because the
 * codes are text, callers match them with equals, e.g. "99" equals Business_Code_Convenient but a
 * parsed number 99 does not.
 */
package com.allevex.busiactivity;

/**
 * 与业务相关的一些常量定义
 */
public class BusiConstants {
    public static final String Business_Code_Water = "1";	//供水
    public static final String Business_Code_Electricity = "2";	//供电
    public static final String Business_Code_Gas = "3";	//燃气
    public static final String Business_Code_tv = "4";	//电视
    public static final String Business_Code_Mobile = "5";	//移动
    public static final String Business_Code_Telecom_china = "6";	//电信
    public static final String Business_Code_Unicom = "7";	//联通
    public static final String Business_Code_Telecom_cq = "8";	//重庆电信
    public static final String Business_Code_Convenient = "99";	//便民服务页面的需要代碼

    public static final int Verify_Auth_Code_Pay_Money_Limit = 1000;   //需要验证验证码的缴费金额限制（大于此金额需要验证）
}
