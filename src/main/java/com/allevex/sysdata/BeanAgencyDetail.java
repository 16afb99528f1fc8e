/*
 * Holds one itemised record of an automatic bill payment as plain strings and passes it between
 * Android components through a Parcel. writeToParcel writes every field, and the Parcel
 * constructor reads them back in the same fixed order, so the two lists must stay aligned. The
 * CREATOR is what the framework calls to rebuild an instance or an array of them.
 * getShieldUserName returns a masked copy of the name for display, while getUserName returns it
 * unchanged.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
* “自动代缴”的详单信息
*/
public class BeanAgencyDetail implements Parcelable {
    /**
     * Every field starts as an empty string, so a record made with the no-argument constructor
     * returns "" rather than null from each getter until a setter or a parcel supplies a value.
     */
    private String busiTypeCode = "";//业务类别代码
    private String busiTypeName = "";//业务类别名称    广电宽带，燃气，自来水，电费
    private String payMoney = "";//缴费金额
    private String busiCode = "";//衢州市的唯一编码(办理业务时就不显示该餐数)
    private String unitName = "";//缴费单位名称
    private String chargeNumber = "";//缴费号码
    private String userName = "";//用户名称
    private String address = "";//用户地址
    private String cardNo = "";//交易卡号
    private String busiFlow = "";//缴费业务流水
    private String busiTime = "";//缴费时间
    private String meterTime = "";//抄表截止日
    private String startDegree = "";//起始度数
    private String endDegree = "";//截止度数
    private String employDegree = "";//实用度数
    private String serviceCharge = "";//服务费
    private String feePaymentDay = "";//缴费选择
    private String fee = "";//费用
    private String prevoiusBalance = "";//上期结余
    private String currentBalance = "";//本期余额
    /**
     * Unlike the other fields, this one starts with a capital letter. Only setDetailArray and
     * getDetailArray reach it, and it is the last value in the parcel.
     */
    private String DetailArray = "";//详单json数据，对账才使用

    public void setBusiTypeCode(String busiTypeCode) {this.busiTypeCode = busiTypeCode;}
    public String getBusiTypeCode() {return busiTypeCode;}
    public void setBusiTypeName(String busiTypeName) {this.busiTypeName = busiTypeName;}
    public String getBusiTypeName() {return busiTypeName;}
    public void setPayMoney(String payMoney) {this.payMoney = payMoney;}
    public String getPayMoney() {return payMoney;}
    public void setBusiCode(String busiCode) {this.busiCode = busiCode;}
    public String getBusiCode() {return busiCode;}
    public void setUnitName(String unitName) {this.unitName = unitName;}
    public String getUnitName() {return unitName;}
    public void setChargeNumber(String chargeNumber) {this.chargeNumber = chargeNumber;}
    public String getChargeNumber() {return chargeNumber;}
    public void setUserName(String userName) {this.userName = userName;}
    public String getUserName() {return userName;}
    /**
     * Replaces only the first character with an asterisk, so "Wang" becomes "*ang". A
     * one-character name skips the inner branch and comes back unmasked, and a null or empty name
     * gives "". The stored field is not changed.
     */
    public String getShieldUserName() {
        String userName = "";
        if(this.userName != null && this.userName.length() > 0) {
            userName = this.userName;
            if(this.userName.length() > 1) {
                userName = "*" + this.userName.substring(1);
            }
        }
        return userName;
    }
    public void setAddress(String address) {this.address = address;}
    public String getAddress() {return address;}
    public void setCardNo(String cardNo) {this.cardNo = cardNo;}
    public String getCardNo() {return cardNo;}
    public void setBusiFlow(String busiFlow) {this.busiFlow = busiFlow;}
    public String getBusiFlow() {return busiFlow;}
    public void setBusiTime(String busiTime) {this.busiTime = busiTime;}
    public String getBusiTime() {return busiTime;}
    public void setMeterTime(String meterTime) {this.meterTime = meterTime;}
    public String getMeterTime() {return meterTime;}
    public void setStartDegree(String startDegree) {this.startDegree = startDegree;}
    public String getStartDegree() {return startDegree;}
    public void setEndDegree(String endDegree) {this.endDegree = endDegree;}
    public String getEndDegree() {return endDegree;}
    public void setEmployDegree(String employDegree) {this.employDegree = employDegree;}
    public String getEmployDegree() {return employDegree;}
    public void setServiceCharge(String serviceCharge) {this.serviceCharge = serviceCharge;}
    public String getServiceCharge() {return serviceCharge;}
    public void setFeePaymentDay(String feePaymentDay) {this.feePaymentDay = feePaymentDay;}
    public String getFeePaymentDay() {return feePaymentDay;}
    public void setFee(String fee) {this.fee = fee;}
    public String getFee() {return fee;}
    public void setPrevoiusBalance(String prevoiusBalance) {this.prevoiusBalance = prevoiusBalance;}
    public String getPrevoiusBalance() {return prevoiusBalance;}
    public void setCurrentBalance(String currentBalance) {this.currentBalance = currentBalance;}
    public String getCurrentBalance() {return currentBalance;}
    public void setDetailArray(String detailArray) {DetailArray = detailArray;}
    public String getDetailArray() {return DetailArray;}

    /**
     * Leaves every field at its empty-string default; callers fill it through the setters.
     */
    public BeanAgencyDetail() {
    }

    /**
     * Reads the 21 strings in exactly the order writeToParcel wrote them. Adding, removing or
     * reordering a field on only one side would shift every later value into the wrong field. A
     * field that was null when written comes back as null here, replacing the "" default.
     */
    protected BeanAgencyDetail(Parcel in) {
        busiTypeCode = in.readString();
        busiTypeName = in.readString();
        payMoney = in.readString();
        busiCode = in.readString();
        unitName = in.readString();
        chargeNumber = in.readString();
        userName = in.readString();
        address = in.readString();
        cardNo = in.readString();
        busiFlow = in.readString();
        busiTime = in.readString();
        meterTime = in.readString();
        startDegree = in.readString();
        endDegree = in.readString();
        employDegree = in.readString();
        serviceCharge = in.readString();
        feePaymentDay = in.readString();
        fee = in.readString();
        prevoiusBalance = in.readString();
        currentBalance = in.readString();
        DetailArray = in.readString();
    }

    /**
     * The Android framework uses this to rebuild instances and typed arrays from a Parcel;
     * createFromParcel hands off to the Parcel constructor above.
     */
    public static final Creator<BeanAgencyDetail> CREATOR = new Creator<BeanAgencyDetail>() {
        @Override
        public BeanAgencyDetail createFromParcel(Parcel in) {
            return new BeanAgencyDetail(in);
        }

        @Override
        public BeanAgencyDetail[] newArray(int size) {
            return new BeanAgencyDetail[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor or other special parcel object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 21 fields as strings, and the Parcel constructor relies on this order. flags is
     * not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busiTypeCode);
        dest.writeString(busiTypeName);
        dest.writeString(payMoney);
        dest.writeString(busiCode);
        dest.writeString(unitName);
        dest.writeString(chargeNumber);
        dest.writeString(userName);
        dest.writeString(address);
        dest.writeString(cardNo);
        dest.writeString(busiFlow);
        dest.writeString(busiTime);
        dest.writeString(meterTime);
        dest.writeString(startDegree);
        dest.writeString(endDegree);
        dest.writeString(employDegree);
        dest.writeString(serviceCharge);
        dest.writeString(feePaymentDay);
        dest.writeString(fee);
        dest.writeString(prevoiusBalance);
        dest.writeString(currentBalance);
        dest.writeString(DetailArray);
    }
}
