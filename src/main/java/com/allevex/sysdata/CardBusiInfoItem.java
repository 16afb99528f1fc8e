/*
 * A Parcelable record for one business or payment unit: its code, name, icon name, convenience
 * flag, default pay mode, charge number and a selection index, all written to and read from a
 * Parcel in one fixed order.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

public class CardBusiInfoItem implements Parcelable 
{
	/**
	 * -1 means no unit is selected; CardBusiInfo sets this value when its unit list is empty.
	 */
	private int selectIndex = -1;
	private String busiName = "";  	         		// 业务名称，如水费、缴费单位
	/**
	 * Unlike the other strings this field has no default, so it stays null until setBusiIcon is
	 * called. writeString and readString carry that null through a Parcel.
	 */
	private String busiIcon;	  			// 业务图标名称
	private String addConvenientEnable = "";  		// 是否增加便民服务
	private String payFeeMode = "";  				// 默认的充值方式
	private String busiCode = "";		  			// 业务代码
	private String chargeNumber = "";      		 	// 缴费单位的缴费号码
	
    public CardBusiInfoItem() {	}
    
    /**
     * Reads in the same order writeToParcel writes, so a new field has to be added at the same
     * position in both.
     */
    protected CardBusiInfoItem(Parcel in) {
		selectIndex = in.readInt();
		busiName = in.readString();
		busiIcon = in.readString();
		addConvenientEnable = in.readString();
		payFeeMode = in.readString();
		busiCode = in.readString();
		chargeNumber = in.readString();
	}
    
    public void setSelectIndex(int nIndex) { this.selectIndex = nIndex; }
    public int getSelectIndex() { return this.selectIndex; }
    
    public void setBusiName(String sName) { this.busiName = sName; }
	public String getBusiName() { return this.busiName; }
	
    public void setBusiIcon(String sICon) { this.busiIcon = sICon; }
	public String getBusiIcon() { return this.busiIcon; }
	
	public void setAddConvenientEnable(String sCode) { this.addConvenientEnable = sCode; }
	public String getAddConvenientEnable() { return this.addConvenientEnable; }

	public void setPayFeeMode(String sCode) { this.payFeeMode = sCode; }
	public String getPayFeeMode() { return this.payFeeMode; }
	
	public void setBusiCode(String sCode) { this.busiCode = sCode; }
	public String getBusiCode() { return this.busiCode; }
	
	public void setChargeNumber(String sCode) { this.chargeNumber = sCode; }
	public String getChargeNumber() { return this.chargeNumber; }
	
//////////////////////////////   Parcel   /////////////////////////////
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(selectIndex);
		dest.writeString(busiName);
		dest.writeString(busiIcon);
		dest.writeString(addConvenientEnable);
		dest.writeString(payFeeMode);
		dest.writeString(busiCode);
		dest.writeString(chargeNumber);
	}
	
    public static final Parcelable.Creator<CardBusiInfoItem> CREATOR = new Parcelable.Creator<CardBusiInfoItem>(){
        public CardBusiInfoItem createFromParcel(Parcel in) {
        	return new CardBusiInfoItem(in);
        }
        public CardBusiInfoItem[] newArray(int size) {
            return new CardBusiInfoItem[size];
        }
    };

}
