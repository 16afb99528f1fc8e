/*
 * Turns an integer return code into a Chinese message for the user; any code the switch does not
 * list gets the unknown-error text.
 */
package com.allevex.sysdata;

public class ReturnCode {

    public static final int SUCCESS = 0;
    public static final int Device_ID_Fail = 999001;
    
    public static String getReturnText(int returnCode) {
        String result = "未知错误";
        switch(returnCode)
        {
        case SUCCESS:
            result = "成功";
            break;
            
        case Device_ID_Fail:
            result = "获取设备标识失败，请检查授权";
            break;
        }
        return result;
    }
}
