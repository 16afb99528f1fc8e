/*
 * Holds the invoice detail fields of a payment as strings, all starting empty. Most setters carry
 * names that differ from the field they fill, while the getters use the field names, so a value
 * set through one name is read back through another. The object travels between components as a
 * Parcelable, and the Parcel constructor reads the twenty strings in exactly the order
 * writeToParcel writes them.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 代缴费交易的发票明细（invoiceNew的应答）
 */
public class AgencyDetail implements Parcelable {
    private String busiType = "";
    private String costUnitCode = "";
    private String costUnitName = "";
    private String chargeNumber = "";
    private String payMoney = "";
    private String userName = "";
    private String address = "";
    private String cardNo = "";
    private String busiFlow = "";
    private String busiTime = "";
    private String meterTime = "";
    private String startDegree = "";
    private String endDegree = "";
    private String employDegree = "";
    private String serviceCharge = "";
    private String previousBalance = "";
    private String currentBalance = "";
    private String fee = "";
    private String feePaymentDay = "";
    private String details = "";

    public AgencyDetail() {
    }

    /**
     * The read order must match writeToParcel field for field; a field added in only one place
     * misaligns every later value.
     */
    protected AgencyDetail(Parcel in) {
        busiType = in.readString();
        costUnitCode = in.readString();
        costUnitName = in.readString();
        chargeNumber = in.readString();
        payMoney = in.readString();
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
        previousBalance = in.readString();
        currentBalance = in.readString();
        fee = in.readString();
        feePaymentDay = in.readString();
        details = in.readString();
    }

    /**
     * setBusiTypeId fills busiType, read by getBusiType.
     */
    public void setBusiTypeId(String value) { this.busiType = value; }
    public String getBusiType() { return this.busiType; }

    /**
     * setBusinessId fills costUnitCode, read by getCostUnitCode.
     */
    public void setBusinessId(String value) { this.costUnitCode = value; }
    public String getCostUnitCode() { return this.costUnitCode; }

    /**
     * setBusiName fills costUnitName, read by getCostUnitName.
     */
    public void setBusiName(String value) { this.costUnitName = value; }
    public String getCostUnitName() { return this.costUnitName; }

    public void setChargeNumber(String value) { this.chargeNumber = value; }
    public String getChargeNumber() { return this.chargeNumber; }

    public void setPayMoney(String value) { this.payMoney = value; }
    public String getPayMoney() { return this.payMoney; }

    public void setUserName(String value) { this.userName = value; }
    public String getUserName() { return this.userName; }

    /**
     * setUserAddress fills address, read by getAddress.
     */
    public void setUserAddress(String value) { this.address = value; }
    public String getAddress() { return this.address; }

    public void setCardNo(String value) { this.cardNo = value; }
    public String getCardNo() { return this.cardNo; }

    /**
     * setFlowId fills busiFlow, read by getBusiFlow.
     */
    public void setFlowId(String value) { this.busiFlow = value; }
    public String getBusiFlow() { return this.busiFlow; }

    /**
     * setDateTime fills busiTime, while setPayDate below fills meterTime.
     */
    public void setDateTime(String value) { this.busiTime = value; }
    public String getBusiTime() { return this.busiTime; }

    public void setPayDate(String value) { this.meterTime = value; }
    public String getMeterTime() { return this.meterTime; }

    public void setStartDegree(String value) { this.startDegree = value; }
    public String getStartDegree() { return this.startDegree; }

    public void setEndDegree(String value) { this.endDegree = value; }
    public String getEndDegree() { return this.endDegree; }

    /**
     * setPayAmount fills employDegree, not payMoney; payMoney has its own setPayMoney.
     */
    public void setPayAmount(String value) { this.employDegree = value; }
    public String getEmployDegree() { return this.employDegree; }

    public void setServiceCharge(String value) { this.serviceCharge = value; }
    public String getServiceCharge() { return this.serviceCharge; }

    /**
     * setLastBalance and setNowBalance fill previousBalance and currentBalance.
     */
    public void setLastBalance(String value) { this.previousBalance = value; }
    public String getPreviousBalance() { return this.previousBalance; }

    public void setNowBalance(String value) { this.currentBalance = value; }
    public String getCurrentBalance() { return this.currentBalance; }

    /**
     * setGarbageCost fills fee, read by getFee.
     */
    public void setGarbageCost(String value) { this.fee = value; }
    public String getFee() { return this.fee; }

    /**
     * setGarbageCostDate fills feePaymentDay, read by getFeePaymentDay.
     */
    public void setGarbageCostDate(String value) { this.feePaymentDay = value; }
    public String getFeePaymentDay() { return this.feePaymentDay; }

    /**
     * setDetailArray stores the detail list as one string in details, and getDetails returns it as
     * stored.
     */
    public void setDetailArray(String value) { this.details = value; }
    public String getDetails() { return this.details; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; keep both lists aligned when adding a field.
        dest.writeString(busiType);
        dest.writeString(costUnitCode);
        dest.writeString(costUnitName);
        dest.writeString(chargeNumber);
        dest.writeString(payMoney);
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
        dest.writeString(previousBalance);
        dest.writeString(currentBalance);
        dest.writeString(fee);
        dest.writeString(feePaymentDay);
        dest.writeString(details);
    }

    public static final Creator<AgencyDetail> CREATOR = new Creator<AgencyDetail>() {
        @Override
        public AgencyDetail createFromParcel(Parcel in) {
            return new AgencyDetail(in);
        }

        @Override
        public AgencyDetail[] newArray(int size) {
            return new AgencyDetail[size];
        }
    };
}
