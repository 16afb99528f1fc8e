/*
 * Supplies the default servlet and recharge-order URLs, and on every call lets the JVM system
 * properties busimobile.baseUrl and busimobile.rechargeUrl replace the built-in values.
 */
package com.allevex.config.url;

public class DefaultUrls {
    private static String primaryServletUrl = "https://app.service.example/mTripleGateEx/RequestServlet";
    private static String payServletUrl = "https://app.service.example/mTripleGateEx/RequestServlet";
    private static String defaultServletUrl = "https://app.service.example/mTripleGateEx/RequestServlet";
    private static String rechargeOrderUrl = "http://app.service.example/mTripleGateEx/recharge/newOrder";

    public static String getBaseUrl() {
        return getDefaultServletUrl();
    }

    public static String getRechargeOrderUrl() {
        return System.getProperty("busimobile.rechargeUrl", rechargeOrderUrl);
    }

    /**
     * Reads the property on each call, so a value set at run time takes effect at once. getBaseUrl
     * resolves through this method.
     */
    public static String getDefaultServletUrl() {
        return System.getProperty("busimobile.baseUrl", primaryServletUrl);
    }
}
