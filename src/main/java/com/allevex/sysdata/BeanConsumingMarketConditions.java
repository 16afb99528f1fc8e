/*
 * Holds a single display name string, empty until setShowName is called.
 */
package com.allevex.sysdata;

/**
 * 消费行情
 */
public class BeanConsumingMarketConditions {
    private String showName = "";

    public void setShowName(String name) { showName = name; }
    public String getShowName() { return showName; }
}
