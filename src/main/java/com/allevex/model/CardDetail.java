/*
 * Carries one card's details as strings that start non-null and can pass between components as a
 * Parcelable. Balance and pin are normalized through MoneyUtil when set, and buildKey combines
 * them into one formatted sum. Display getters substitute the placeholder "- -" for empty contact
 * fields. reset empties every field through its setter, so balance and pin go through the same
 * normalization as any other value.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.sdk.core.util.MoneyUtil;

public class CardDetail implements Parcelable{
	private String cardNo = "";
	private String cardName = "";
	private String bankName = "";
	private String mobile = "";
	private String address = "";
	private String balance = "";
	private String pin = "0";
	private String cvv = "";
	private String expiry = "";
	private String holderName = "";
	private String limit = "";
	
	public String remark = "";
	
	private String email = "";
	private String postcode = "";
	private String city = "";
	private String nickname = "";

	/**
	 * Reads fields in the exact order writeToParcel writes them; city comes before postcode here
	 * although they are declared the other way round, and changing one side without the other
	 * would swap their values.
	 */
	protected CardDetail(Parcel in) {
		cardNo = in.readString();
		cardName = in.readString();
		bankName = in.readString();
		mobile = in.readString();
		address = in.readString();
		balance = in.readString();
		pin = in.readString();
		cvv = in.readString();
		expiry = in.readString();
		holderName = in.readString();
		limit = in.readString();
		remark = in.readString();
		email = in.readString();
		city = in.readString();
		postcode = in.readString();
		nickname = in.readString();
	}

	public CardDetail() {
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getMobile() {
		// Returns "- -" rather than null or an empty string, so callers can display the result
		// directly.
		if (mobile == null || mobile.length() <= 0)
			return "- -";
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CardDetail> CREATOR = new Creator<CardDetail>() {
		@Override
		public CardDetail createFromParcel(Parcel in) {
			return new CardDetail(in);
		}

		@Override
		public CardDetail[] newArray(int size) {
			return new CardDetail[size];
		}
	};

	/**
	 * Replaces only the first character with "*": "13812345678" becomes "*3812345678". A
	 * one-character value is returned unmasked, and an empty or null one becomes "- -".
	 */
	public String getMaskedMobile() {
		if (mobile == null || mobile.length() <= 0)
			return "- -";
		String phone = mobile;

		if (mobile.length() > 1) {
			phone = "*" + mobile.substring(1);
		}
		return phone;
	}

	public void setAddress(String addr) {
		address = addr;
	}

	public String getAddress() {
		if (address == null || address.length() <= 0)
			return "- -";
		return address;
	}

	public void setBalance(String bal) {
		// Round-trips the text through MoneyUtil.parseYuan and formatYuan, so the stored balance
		// is in the form formatYuan produces, which buildKey later parses again.
		balance = MoneyUtil.formatYuan(MoneyUtil.parseYuan(bal));
	}

	public String getBalance() {
		return balance;
	}

	public void setPin(String value) {
		pin = MoneyUtil.formatYuan(MoneyUtil.parseYuan(value));
	}

	/**
	 * Parses the stored balance and pin back with parseYuan, adds them, and formats the sum, so it
	 * depends on both setters having stored values that parseYuan accepts.
	 */
	public String buildKey() {
		return MoneyUtil.formatYuan(MoneyUtil.parseYuan(getBalance())
				+ MoneyUtil.parseYuan(getPin()));
	}

	public void setCvv(String c) {
		cvv = c;
	}

	public String getPin() {
		return pin;
	}

	public void setExpiry(String expiryDate) {
		expiry = expiryDate;
	}

	public String getCvv() {
		return cvv;
	}

	public void setHolderName(String name) {
		holderName = name;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setLimit(String value) {
		limit = value;
	}

	public String getEmail() {
		return email;
	}

	public void setRemark(String value) {
		remark = value;
	}

	public String getNickname() {
		return nickname;
	}

	public void setEmail(String value) {
		email = value;
	}

	public void reset() {
		setCardNo("");
		setCardName("");
		setBankName("");
		setMobile("");
		setAddress("");
		setBalance("");
		setPin("");
		setCvv("");
		setExpiry("");
		setHolderName("");
		setLimit("");
		setRemark("");
		setEmail("");
		setCity("");
		setPostcode("");
		setNickname("");
	}

	public void setCity(String value) {
		city = value;
	}

	public String getCity() {
		return city;
	}

	public void setPostcode(String value) {
		postcode = value;
	}

	public void setNickname(String value) {
		nickname = value;
	}

	/**
	 * Field order must match the Parcel constructor one for one.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cardNo);
		dest.writeString(this.cardName);
		dest.writeString(this.bankName);
		dest.writeString(this.mobile);
		dest.writeString(this.address);
		dest.writeString(this.balance);
		dest.writeString(this.pin);
		dest.writeString(this.cvv);
		dest.writeString(this.expiry);
		dest.writeString(this.holderName);
		dest.writeString(this.limit);
		dest.writeString(this.remark);
		dest.writeString(this.email);
		dest.writeString(this.city);
		dest.writeString(this.postcode);
		dest.writeString(this.nickname);
	}
}
