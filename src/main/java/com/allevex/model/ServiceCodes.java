/*
 * Maps a service name, case-insensitively, to a display description with a fallback for unknown
 * names, and holds a process-wide retry limit starting at 14.
 */
package com.allevex.model;

public class ServiceCodes {
    
	public static int retryLimit = 14;
    public static String describeService(String service)
    {
        String servicedesc = "无效标识";
        if (service.equalsIgnoreCase("GetToken"))
            servicedesc = "获取业务Token";
        else if (service.equalsIgnoreCase("CardLogin"))
            servicedesc = "卡账户登录";                    
        return servicedesc;
    }
    
    public static void setRetryLimit(int times)
    {
        ServiceCodes.retryLimit = times;
    }
}
