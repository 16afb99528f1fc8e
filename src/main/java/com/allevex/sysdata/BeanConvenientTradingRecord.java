/*
 * Holds one convenience-payment transaction row as strings, with no parceling. It has the same
 * Type_ constants and the same two-way state folding as the card trading record. It adds
 * busiTypeCode and busiTypeName alongside busiCode and busiName.
 */
package com.allevex.sysdata;

public class BeanConvenientTradingRecord {
    private String cardNo = "";// 卡号
    public static final String Type_Recharge = "-1";
    public static final String Type_Consume = "1";
    public static final String Type_ChargeAgent = "2";
    /**
     * The default "0" is none of the Type_ values. The field comments tie the four busi code and
     * name fields to busiType "2", but no setter enforces this.
     */
    private String busiType = "0";// 业务类型
    private String busiCode = "";// 如果busiType为2的时候才有值，这里传缴费类型的id
    private String busiName = "";// 如果busiType为2的时候才有值，这里传缴费类型名称
    private String busiTypeCode = "";// 如果busiType为2的时候才有值，这里传单位名称的id
    private String busiTypeName = "";// 如果busiType为2的时候才有值，这里传单位名称
    private String busiNumber = "";// 缴费号码（历史缴费才有值）
    private String busiUnitName = "";// 单位名称（历史缴费才有值）
    private String busiTime = "";// 交易时间
    private String tradingState = "0";// 交易状态(0：成功，1：等待)
    private String payMoney = "";// 金额
    private String balance = "";// 余额

    public void setCardNo(String no) { cardNo = no; }
    public String getCardNo() { return cardNo; }
    public void setBusiType(String type) { busiType = type; }
    public String getBusiType() { return busiType; }
    public void setBusiCode(String code) { busiCode = code; }
    public String getBusiCode() { return busiCode; }
    public void setBusiName(String name) { busiName = name; }
    public String getBusiName() { return busiName; }
    public void setBusiTypeCode(String code) { busiTypeCode = code; }
    public String getBusiTypeCode() { return busiTypeCode; }
    public void setBusiTypeName(String name) { busiTypeName = name; }
    public String getBusiTypeName() { return busiTypeName; }
    public void setBusiNumber(String number) { busiNumber = number; }
    public String getBusiNumber() { return busiNumber; }
    public void setBusiUnitName(String unitName) { busiUnitName = unitName; }
    public String getBusiUnitName() { return busiUnitName; }
    public void setBusiTime(String time) { busiTime = time; }
    public String getBusiTime() { return busiTime; }
    /**
     * Stores "0" when state is "3", "8" or "10" and "1" for any other value. For example, "10"
     * gives "0" and "" gives "1". Ignoring case changes nothing for these digit strings. A null
     * state throws NullPointerException, and the raw code is not kept.
     */
    public void setTradingState(String state) {
        // 统一处理 0代表成功  1代表等待
        if(state.equalsIgnoreCase("3") || state.equalsIgnoreCase("8") || state.equalsIgnoreCase("10")) {
            tradingState = "0";
        } else {
            tradingState = "1";
        }
    }
    public String getTradingState() { return tradingState; }
    public void setPayMoney(String money) { payMoney = money; }
    public String getPayMoney() { return payMoney; }
    public void setBalance(String amount) { balance = amount; }
    public String getBalance() { return balance; }
}
