/*
 * Holds one payment history record as strings, all starting empty. Only setTradingState transforms
 * its input, reducing the raw state code to "0" or "1".
 */
package com.allevex.model;

/**
 * 缴费号码的一条缴费历史
 */
public class HistoryItem {
    private String busiUnitName = "";
    private String busiTime = "";
    private String busiCode = "";
    private String payMoney = "";
    private String balance = "";
    private String tradingState = "";     // "0"成功，"1"失败
    private String busiFlow = "";
    private String extraInfo = "";

    public void setBusiUnitName(String value) { this.busiUnitName = value; }
    public String getBusiUnitName() { return this.busiUnitName; }

    public void setBusiTime(String value) { this.busiTime = value; }
    public String getBusiTime() { return this.busiTime; }

    public void setBusiCode(String value) { this.busiCode = value; }
    public String getBusiCode() { return this.busiCode; }

    public void setPayMoney(String value) { this.payMoney = value; }
    public String getPayMoney() { return this.payMoney; }

    public void setBalance(String value) { this.balance = value; }
    public String getBalance() { return this.balance; }

    /** 交易状态码3、8、10为成功（"0"），其他为失败（"1"） */
    public void setTradingState(String value) {
        // The match is on whole strings, so "3" gives "0" while "03", "4" or "" give "1". A null
        // value throws NullPointerException from equalsIgnoreCase, so callers must pass a non-null
        // code.
        if (value.equalsIgnoreCase("3") || value.equalsIgnoreCase("8") || value.equalsIgnoreCase("10")) {
            this.tradingState = "0";
        } else {
            this.tradingState = "1";
        }
    }
    public String getTradingState() { return this.tradingState; }

    public void setBusiFlow(String value) { this.busiFlow = value; }
    public String getBusiFlow() { return this.busiFlow; }

    public void setExtraInfo(String value) { this.extraInfo = value; }
}
