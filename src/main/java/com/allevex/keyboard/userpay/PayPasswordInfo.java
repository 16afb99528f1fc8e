/*
 * Carries the texts and status codes for a password-entry dialog across a Parcel, with Chinese
 * defaults for title, hint and result messages. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so a field added to one must go at the same position in the
 * other, or every later value shifts. Arbitrary int values travel in the extras Bundle, set with
 * putExtraInt and read back with getExtra.
 */
package com.allevex.keyboard.userpay;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PayPasswordInfo implements Parcelable{
	private String title = "输入密码"; 
	private String hint = "请输入密码";
	private int titleStatus = 0;
	private String verifyingMessage = "正在验证";
	private int verifyingStatus = 0; 
	private String successMessage = "成功";
	private int successStatus = 0;
	private String failMessage = "失败";
	private String networkErrorMessage = "网络错误，请重试";
	private String extra1 = "";
	private String extra2 = "";
	private String extra3 = "";
	/**
	 * Holds values from putExtraInt; it is written and read as a whole Bundle with the other
	 * fields.
	 */
	private Bundle extras = new Bundle();
	private int flags = 0;
	
	/**
	 * Required by the Parcelable contract so the platform can rebuild instances from a Parcel.
	 */
	public static final Creator<PayPasswordInfo> CREATOR = new Creator<PayPasswordInfo>() {

		@Override
		public PayPasswordInfo[] newArray(int size) {
			return new PayPasswordInfo[size];
		}

		@Override
		public PayPasswordInfo createFromParcel(Parcel in) {
			return new PayPasswordInfo(in);
		}
	};
	
	
	/**
	 * Fields are read in the order of writeToParcel: title, hint, titleStatus, verifyingMessage
	 * and so on through extras, then flags last.
	 */
	protected PayPasswordInfo(Parcel in){
		this.title = in.readString();
		this.hint = in.readString();
		this.titleStatus = in.readInt();		
		this.verifyingMessage = in.readString();
		this.verifyingStatus = in.readInt();
		this.successMessage = in.readString();
		this.successStatus = in.readInt();
		this.failMessage = in.readString();
		this.networkErrorMessage = in.readString();
		this.extra1 = in.readString();
		this.extra2 = in.readString();
		this.extra3 = in.readString();
		// The class's own loader is passed so the Bundle can restore its contents.
		this.extras = in.readBundle(this.getClass().getClassLoader());
		this.flags = in.readInt();
	}
	
	public PayPasswordInfo(){
		
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitleStatus(int titleStatus) {
		this.titleStatus = titleStatus;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void putExtraInt(String key, int value){
		extras.putInt(key, value);
	}
	public String getHint() {
		return hint;
	}
	public void setVerifyingStatus(int verifyingStatus) {
		this.verifyingStatus = verifyingStatus;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public int getTitleStatus() {
		return titleStatus;
	}
	public void setVerifyingMessage(String verifyingMessage) {
		this.verifyingMessage = verifyingMessage;
	}
	public void setSuccessStatus(int successStatus) {
		this.successStatus = successStatus;
	}
	public String getVerifyingMessage() {
		return verifyingMessage;
	}
	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}
	public int getVerifyingStatus() {
		return verifyingStatus;
	}
	public void setFailMessage(String failMessage) {
		this.failMessage = failMessage;
	}
	public String getSuccessMessage() {
		return successMessage;
	}
	/**
	 * Wraps the text in brackets, e.g. "timeout" becomes "[ timeout ]". The default value is
	 * stored unwrapped, and calling this again on an already wrapped value wraps it again.
	 */
	public void setNetworkErrorMessage(String networkErrorMessage) {
		this.networkErrorMessage = String.format("[ %s ]", networkErrorMessage);
	}
	public int getSuccessStatus() {
		return successStatus;
	}
	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}
	public String getFailMessage() {
		return failMessage;
	}
	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}
	public String getNetworkErrorMessage() {
		return networkErrorMessage;
	}
	public void setExtra3(String extra3) {
		this.extra3 = extra3;
	}
	public String getExtra1() {
		return extra1;
	}
	/**
	 * Returns null when the key is absent, so a caller must check before casting the value.
	 */
	public Object getExtra(String key){
		if(extras.containsKey(key)){
			return extras.get(key);
		}
		
		return null;
	}
	public String getExtra2() {
		return extra2;
	}
	public String getExtra3() {
		return extra3;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(hint);
		dest.writeInt(titleStatus);
		dest.writeString(verifyingMessage);
		dest.writeInt(verifyingStatus);
		dest.writeString(successMessage);
		dest.writeInt(successStatus);
		dest.writeString(failMessage);
		dest.writeString(networkErrorMessage);
		dest.writeString(extra1);
		dest.writeString(extra2);
		dest.writeString(extra3);
		dest.writeBundle(extras);
		dest.writeInt(this.flags);
	}
}
