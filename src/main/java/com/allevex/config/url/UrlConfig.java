/*
 * Builds the servlet, pay, report and log endpoint URLs from paths set through static setters.
 * Each getter resolves its path against the base URL from DefaultUrls. Every path starts empty, so
 * a getter called before its setter returns the bare base URL.
 */
package com.allevex.config.url;

public class UrlConfig {

    private static String servletPath = "";
    private static String altPath = "";
    private static String payPath = "";
    private static String reportPath = "";
    private static String logPath = "";

    public static String getBaseUrl() {
        return DefaultUrls.getBaseUrl();
    }

    public static void setServletPath(String servletPath) {
        UrlConfig.servletPath = servletPath;
    }

    public static String getRechargeOrderUrl() {
        return DefaultUrls.getRechargeOrderUrl();
    }

    public static void setPayPath(String payPath) {
        UrlConfig.payPath = payPath;
    }

    public static String getServletUrl() {
        return resolveUrl(servletPath);
    }

    public static void setReportPath(String reportPath) {
        UrlConfig.reportPath = reportPath;
    }

    public static String getPayUrl() {
        return resolveUrl(payPath);
    }

    public static void setLogPath(String logPath) {
        UrlConfig.logPath = logPath;
    }

    public static String getReportUrl() {
        return resolveUrl(reportPath);
    }

    // Absolute URLs are returned as they are, relative paths are appended to the base URL.
    private static String resolveUrl(String url) {
        // A null path is treated like an empty one and yields the base URL alone.
        if (url == null) url = "";
        if (url.toLowerCase().startsWith("http")) return url;
        // No separator is inserted, so the path must carry its own slash: "/pay" gives
        // ".../RequestServlet/pay".
        return getBaseUrl() + url;
    }

    public static String getLogUrl() {
        return resolveUrl(logPath);
    }
}
