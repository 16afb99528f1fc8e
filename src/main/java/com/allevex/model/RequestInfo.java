/*
 * Collects the string fields of an outgoing request, each starting non-null. Most accessors store
 * and return values unchanged, while setFlag maps its input to either "0" or "1".
 */
package com.allevex.model;

public class RequestInfo {
    
   
	private String tag = "";
    private String status ="0";
    private String code = "";
    private String message = "";
    private String cardNo = "";
    private String orderNo = "";
    private String bankName = "";
    /**
     * Starts as "0" until setFlag runs; that is the same value the three listed codes produce.
     */
    private String flag = "0";
    private String productCode= "";
    private String channel = "";
    private String extra = "";
    private String remark = "";
   
    public String getStatus()
    {
        return this.status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }
    public void setCode(String  code) {
        this.code = code;
    }
    public String getCardNo() {
        return cardNo;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getOrderNo() {
        return orderNo;
    }
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
    public String getBankName() {
        return bankName;
    }
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
    public String getFlag() {
        return flag;
    }
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
    public String getProductCode() {
        return productCode;
    }
    
    /**
     * Stores "0" when the argument equals "3", "8" or "10" and "1" for anything else, so
     * setFlag("8") yields "0" and setFlag("2") yields "1"; the getter never returns the raw
     * argument. A null argument throws NullPointerException.
     */
    public void setFlag(String  flag)
    {
        // Setting "1" first means only the three listed codes need checking.
        this.flag = "1";
        if (flag.equalsIgnoreCase("3")
            || flag.equalsIgnoreCase("8")
            || flag.equalsIgnoreCase("10")) {
            this.flag = "0";
        }
    }

    public String getChannel() {
        return channel;
    }
    
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
   
    public String getExtra() {
        return extra;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }
    
    public String getRemark()
    {
        return this.remark;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}
