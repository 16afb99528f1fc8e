/*
 * Describes one bound payment account (type, unit, charge number, latest date, amount, auto-pay
 * flag and user name) and passes it through a Parcel. writeToParcel and the Parcel constructor
 * handle nine fields in the same order. busiCodeTrans is left out of both, so a copy rebuilt from
 * a parcel holds "" whatever the original held. getShieldUserName masks the name for display.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

public class BeanJiaofeiyiBoundInfo implements Parcelable {
    /**
     * The first seven fields have no initial value, so after the no-argument constructor their
     * getters return null until set. Only the last three start as "".
     */
    private String busiTypeCode;//缴费类型
    private String busiTypeName;//缴费名称
    private String busiCode;//单位名称代码
    private String busiName;//单位名称
    private String chargeNumber;//缴费号
    private String busiTime;//最近缴费日期或是绑定日期
    private String payMoney;//缴费金额
    private String autoAgency = "";//是否自动代缴，0：不代缴，1：代缴
    private String userName = "";//用户名称
    private String busiCodeTrans = "";//缴费业务代码,临时字段

    public BeanJiaofeiyiBoundInfo() {}

    public void setBusiTypeCode(String busiTypeCode) {this.busiTypeCode = busiTypeCode;}

    public String getBusiTypeCode() {return busiTypeCode;}

    public void setBusiTypeName(String busiTypeName) {this.busiTypeName = busiTypeName;}

    public String getBusiTypeName() {return busiTypeName;}

    public void setBusiCodeTrans(String busiCode_Trans) {this.busiCodeTrans = busiCode_Trans;}

    public String getBusiCodeTrans() {return busiCodeTrans;}

    /**
     * Reads the nine strings in the order writeToParcel writes them. Field initializers run before
     * this body, so busiCodeTrans is "" afterwards.
     */
    protected BeanJiaofeiyiBoundInfo(Parcel in) {
        busiTypeCode = in.readString();
        busiTypeName = in.readString();
        busiCode = in.readString();
        busiName = in.readString();
        chargeNumber = in.readString();
        busiTime = in.readString();
        payMoney = in.readString();
        autoAgency = in.readString();
        userName = in.readString();
    }

    public static final Creator<BeanJiaofeiyiBoundInfo> CREATOR = new Creator<BeanJiaofeiyiBoundInfo>() {
        @Override
        public BeanJiaofeiyiBoundInfo createFromParcel(Parcel in) {
            return new BeanJiaofeiyiBoundInfo(in);
        }

        @Override
        public BeanJiaofeiyiBoundInfo[] newArray(int size) {
            return new BeanJiaofeiyiBoundInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void setBusiCode(String code) {busiCode = code;}

    public String getBusiCode() {return busiCode;}

    public void setBusiName(String name) {busiName = name;}

    public String getBusiName() {return busiName;}

    public void setChargeNumber(String number) {chargeNumber = number;}

    public String getChargeNumber() {return chargeNumber;}

    public void setBusiTime(String time) {busiTime = time;}

    public String getBusiTime() {return busiTime;}

    public void setPayMoney(String money) {payMoney = money;}

    public String getPayMoney() {return payMoney;}

    public void setAutoAgency(String agency) {autoAgency = agency;}

    public String getAutoAgency() {return autoAgency;}

    public void setUserName(String name) {userName = name;}

    public String getUserName() {return userName;}

    /**
     * "Chen" becomes "*hen". A one-character name is returned unmasked, null or empty gives "",
     * and the stored userName is not changed.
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
    /**
     * A field that is null here, such as a busiTypeCode that was never set, is written as a null
     * string and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busiTypeCode);
        dest.writeString(busiTypeName);
        dest.writeString(busiCode);
        dest.writeString(busiName);
        dest.writeString(chargeNumber);
        dest.writeString(busiTime);
        dest.writeString(payMoney);
        dest.writeString(autoAgency);
        dest.writeString(userName);
    }
}
