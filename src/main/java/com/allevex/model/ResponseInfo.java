/*
 * Holds the string fields of one response, such as a code and message, card and order numbers,
 * bank details, limit, expiry and level. Each is read and written through plain accessors with no
 * validation or conversion.
 */
package com.allevex.model;

/**
 * Every field starts non-null. status and remark have getters but no setters in this class, so
 * they report their initial values.
 */
public class ResponseInfo {

    private String tag = "";
    private String status = "0";
    private String code = "";
    private String message = "";
    private String cardNo = "";
    private String orderNo = "";
    private String bankName = "";
    private String limit = "";
    private String expire = "";
    /**
     * Defaults to "0" rather than an empty string, so getLevel returns "0" before setLevel is
     * called.
     */
    private String level = "0";    
    private String extra = "";
    private String remark = "";
    
    public String getStatus()
    {
        return this.status;
    }
    
    /**
     * Setters store whatever they receive, including null, so the non-null initial values hold
     * only until a caller passes null.
     */
    public void setCode(String code)
    {
        this.code = code;
    }
    
    public String getCode()
    {
        return this.code;
    }
    
    public void setMessage(String msg)
    {
        this.message = msg;
    }
    
    public String getMessage()
    {
        return this.message;
    }
    
    public void setCardNo(String cardno)
    {
        this.cardNo = cardno;
    }
    
    public String getCardNo()
    {
        return this.cardNo;
    }
    
    public void setOrderNo(String orderno)
    {
        this.orderNo = orderno;
    }
    
    public String getBankName()
    {
        return this.bankName;
    }
    
    public void setBankName(String bankname)
    {
        this.bankName = bankname;
    }
    
    public String getLimit()
    {
        return this.limit;
    }
    
    public void setLimit(String limit)
    {
        this.limit = limit;
    }
    
    public String getExpire()
    {
        return this.expire;
    }
    
    public void setExpire(String expire)
    {
        this.expire = expire;
    }
    
    public String getLevel()
    {
        return this.level;
    }
    
    public void setLevel(String level)
    {
        this.level = level;
    }
    
    public void setExtra(String extra)
    {
        this.extra = extra;
    }
    
    public String getExtra()
    {
        return this.extra;
    }
    
    public String getRemark()
    {
        return this.remark;
    }
}
