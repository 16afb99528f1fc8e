/*
 * Gathers the data for one payment: account identifiers, the payer's name and address, amounts,
 * the password and verification codes, and the trading result. It moves between components as a
 * Parcelable. The money setters normalize their input through MoneyUtils, and getTotalPayMoney
 * adds amount and fee in the same way. The display getters substitute "- -" for a missing name or
 * address, and getShieldUserName masks the name. clear() resets every field through its setter, so
 * the object can be reused for another payment.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldetec.asch.universalkit.convertor.MoneyUtils;

public class BeanPayCostInfo implements Parcelable {
    private String resourceId = "";
    private String busiCode = "";
    private String chargeNumber = "";
    private String userName="";
    private String address = "";
    private String payMoney = "";
    /**
     * Starts as "0", unlike the other fields, so a total can be taken before any fee has been set.
     */
    private String payFee = "0";
    private String contractNumber = "";
    private String payTime = "";
    private String autoAgency = "";
    private String payPassword = "";
    /**
     * Public, and also reachable through its setter and getter, so it can change without passing
     * through setSmAuthCode.
     */
    public String smAuthCode = "";
    private String messageCode = "";
    private String tradingCode = "";
    private String tradingMoney = "";
    private String tradingMessage = "";

    public BeanPayCostInfo()
    {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. The trading fields come
     * as money, then code, then message, which matches the write order rather than the declaration
     * order.
     */
    protected  BeanPayCostInfo(Parcel in)
    {
        resourceId = in.readString();
        busiCode = in.readString();
        chargeNumber = in.readString();
        userName = in.readString();
        address = in.readString();
        payMoney = in.readString();
        payFee = in.readString();
        contractNumber = in.readString();
        payTime = in.readString();
        autoAgency = in.readString();
        payPassword = in.readString();
        smAuthCode = in.readString();
        messageCode = in.readString();
        tradingMoney = in.readString();
        tradingCode = in.readString();
        tradingMessage = in.readString();
    }

    public void setResourceId(String _resourceId)
    {
        resourceId = _resourceId;
    }

    public String getResourceId()
    {
        return resourceId;
    }

    public void setBusiCode(String _busiCode)
    {
        busiCode = _busiCode;
    }

    public String getBusiCode()
    {
        return busiCode;
    }

    public void setChargeNumber(String _chargeNumber)
    {
        chargeNumber = _chargeNumber;
    }

    public String getChargeNumber()
    {
        return chargeNumber;
    }

    public void setUserName(String _userName)
    {
        userName = _userName;
    }

    public String getUserName()
    {
        // Returns the placeholder "- -" for a null or empty name, while writeToParcel still writes
        // the raw field.
        if(userName != null && userName.length() > 0)
        {
            return userName;
        }

        return "- -";
    }

    // Masks the first character of the user name
    public String getShieldUserName()
    {
        String result = "- -";

        // A one-character name is returned unmasked, and a null or empty name gives "- -". For
        // example, "abc" becomes "*bc".
        if(userName != null && userName.length() > 0)
        {
            result = userName;
            if(result.length() > 1) {
                result = "*" + userName.substring(1);
            }
        }

        return result;
    }

    public void setAddress(String _address)
    {
        address = _address;
    }

    public String getAddress()
    {
        if(address != null && address.length() > 0)
        {
            return address;
        }

        return "- -";
    }


    public void setPayMoney(String _payMoney)
    {
        // Parses the input and formats it again, so a value set here is stored in MoneyUtils' yuan
        // string form and not as the caller's raw text.
        payMoney = MoneyUtils.Money2String_yuan(MoneyUtils.String2Money_yuan(_payMoney));
    }

    public String getPayMoney()
    {
        return  payMoney;
    }

    public String getTotalPayMoney()
    {
        // Parses the stored amount and fee, adds them, and formats the sum back into a yuan
        // string.
        return  MoneyUtils.Money2String_yuan(MoneyUtils.String2Money_yuan(getPayMoney()) + MoneyUtils.String2Money_yuan(getPayFee()));
    }

    public void setPayFee(String _payFee)
    {
        // Normalized in the same way as setPayMoney.
        payFee = MoneyUtils.Money2String_yuan(MoneyUtils.String2Money_yuan(_payFee));
    }

    public String getPayFee()
    {
        return payFee;
    }

    public void setContractNumber(String _contractNumber)
    {
        contractNumber = _contractNumber;
    }

    public String getContractNumber()
    {
        return contractNumber;
    }

    public void setPayTime(String _payTime)
    {
        payTime = _payTime;
    }

    public String getPayTime()
    {
        return payTime;
    }

    public void setAutoAgency(String _autoAgency)
    {
        autoAgency = _autoAgency;
    }

    public String getAutoAgency()
    {
        return  autoAgency;
    }

    public void setPayPassword(String _payPassword)
    {
        payPassword = _payPassword;
    }

    public String getPayPassword()
    {
        return payPassword;
    }

    public void setSmAuthCode(String _smAuthCode)
    {
        smAuthCode = _smAuthCode;
    }

    public String getSmAuthCode()
    {
        return  smAuthCode;
    }
    public void setMessageCode(String _messageCode)
    {
        messageCode = _messageCode;
    }

    public String getMessageCode()
    {
        return messageCode;
    }

    public void setTradingMoney(String _tradingMoney)
    {
        tradingMoney = _tradingMoney;
    }

    public String getTradingMoney()
    {
        return tradingMoney;
    }

    public void setTradingCode(String _tradingCode)
    {
        tradingCode = _tradingCode;
    }

    public String getTradingCode()
    {
        return tradingCode;
    }

    public void setTradingMessage(String _tradingMessage)
    {
        tradingMessage = _tradingMessage;
    }

    public String  getTradingMessage()
    {
        return tradingMessage;
    }

    /**
     * Resets through the setters, so payMoney and payFee end up holding MoneyUtils' formatted
     * result for "" rather than a raw empty string.
     */
    public void clear()
    {
        setResourceId("");
        setBusiCode("");
        setChargeNumber("");
        setUserName("");
        setAddress("");
        setPayMoney("");
        setPayFee("");
        setContractNumber("");
        setPayTime("");
        setAutoAgency("");
        setPayPassword("");
        setSmAuthCode("");
        setMessageCode("");
        setTradingMoney("");
        setTradingCode("");
        setTradingMessage("");
    }

    public static final Creator<BeanPayCostInfo> CREATOR = new Creator<BeanPayCostInfo>() {
        @Override
        public BeanPayCostInfo createFromParcel(Parcel in) {
            return new BeanPayCostInfo(in);
        }

        @Override
        public BeanPayCostInfo[] newArray(int size) {
            return new BeanPayCostInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes sixteen strings in a fixed order that the parcel constructor mirrors. userName
        // and address are written raw, not replaced by the "- -" placeholder.
        dest.writeString(resourceId);
        dest.writeString(busiCode);
        dest.writeString(chargeNumber);
        dest.writeString(userName);
        dest.writeString(address);
        dest.writeString(payMoney);
        dest.writeString(payFee);
        dest.writeString(contractNumber);
        dest.writeString(payTime);
        dest.writeString(autoAgency);
        dest.writeString(payPassword);
        dest.writeString(smAuthCode);
        dest.writeString(messageCode);
        dest.writeString(tradingMoney);
        dest.writeString(tradingCode);
        dest.writeString(tradingMessage);
    }
}
