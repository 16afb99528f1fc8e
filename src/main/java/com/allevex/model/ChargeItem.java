/*
 * Holds one bound payment number as strings, all starting empty. Setters are named after the
 * fields, and some extra getters read the same fields under other names.
 */
package com.allevex.model;

/**
 * 已绑定的缴费号码（便民缴费签约）
 */
public class ChargeItem {
    private String businessId = "";
    private String contractCode = "";     // 缴费号码
    private String autoPayFlag = "";      // 自动代缴："1"开启
    private String busiCode = "";         // 业务类型，决定图标
    private String busiName = "";
    private String extendInfo = "";       // 用户名称

    public void setBusinessId(String value) { this.businessId = value; }
    public String getBusinessId() { return this.businessId; }

    public void setContractCode(String value) { this.contractCode = value; }
    public String getContractCode() { return this.contractCode; }
    /**
     * Returns contractCode, same as getContractCode.
     */
    public String getChargeNumber() { return this.contractCode; }

    public void setAutoPayFlag(String value) { this.autoPayFlag = value; }
    public String getAutoPayFlag() { return this.autoPayFlag; }
    /**
     * Returns autoPayFlag under another name.
     */
    public String getAutoPayState() { return this.autoPayFlag; }

    public void setBusiCode(String value) { this.busiCode = value; }
    public String getBusiCode() { return this.busiCode; }
    /**
     * Returns busiCode under another name.
     */
    public String getBusiType() { return this.busiCode; }

    public void setBusiName(String value) { this.busiName = value; }
    public String getBusiName() { return this.busiName; }

    public void setExtendInfo(String value) { this.extendInfo = value; }
    /**
     * Reads extendInfo; there is no getExtendInfo.
     */
    public String getUserName() { return this.extendInfo; }
}
