/*
 * Describes one entry in a list of bound payment accounts and passes it through a Parcel.
 * writeToParcel and the Parcel constructor use the same mixed order of ints and strings, and that
 * order must stay matched. getShieldUserName returns a masked name for display, while getUserName
 * keeps the raw one.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绑定信息列表的单项信息
 */
public class BeanConvenientBoundListItem implements Parcelable {
    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;
    private String busiCode = "";
    /**
     * The only field without an explicit initial value, so it is 0 until setBusiIcon is called or
     * a parcel supplies it.
     */
    private int busiIcon;
    private String busiTypeCode = "";
    private String busiTypeName = "";
    private String chargeNumber = "";
    private String userName = "";
    private String autoAgency = "";

    public void setIndex(int index) { this.index=index; }
    public int getIndex() { return this.index; }
    public void setBusiCode(String busiCode) { this.busiCode=busiCode; }
    public String getBusiCode() { return this.busiCode; }
    public void setBusiIcon(int busiIcon) { this.busiIcon=busiIcon; }
    public int getBusiIcon() { return this.busiIcon; }
    public void setBusiTypeCode(String busiTypeCode) { this.busiTypeCode=busiTypeCode; }
    public String getBusiTypeCode() { return this.busiTypeCode; }
    public void setBusiTypeName(String busiTypeName) { this.busiTypeName=busiTypeName; }
    public String getBusiTypeName() { return this.busiTypeName; }
    public void setChargeNumber(String chargeNumber) { this.chargeNumber=chargeNumber; }
    public String getChargeNumber() { return this.chargeNumber; }
    public void setUserName(String userName) { this.userName=userName; }
    public String getUserName() { return this.userName; }
    /**
     * "Li" becomes "*i". A one-character name comes back unmasked, null or empty gives "", and the
     * stored name is not changed.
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
    public void setAutoAgency(String autoAgency) { this.autoAgency = autoAgency; }
    public String getAutoAgency() { return this.autoAgency; }

    public BeanConvenientBoundListItem() {
    }

    /**
     * Reads an int, a string, an int and then five strings, matching writeToParcel. Reading
     * busiIcon as a string, or out of place, would put every later value into the wrong field.
     */
    protected BeanConvenientBoundListItem(Parcel in) {
        index = in.readInt();
        busiCode = in.readString();
        busiIcon = in.readInt();
        busiTypeCode = in.readString();
        busiTypeName = in.readString();
        chargeNumber = in.readString();
        userName = in.readString();
        autoAgency = in.readString();
    }

    public static final Creator<BeanConvenientBoundListItem> CREATOR = new Creator<BeanConvenientBoundListItem>() {
        @Override
        public BeanConvenientBoundListItem createFromParcel(Parcel in) {
            return new BeanConvenientBoundListItem(in);
        }

        @Override
        public BeanConvenientBoundListItem[] newArray(int size) {
            return new BeanConvenientBoundListItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all eight fields; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(busiCode);
        dest.writeInt(busiIcon);
        dest.writeString(busiTypeCode);
        dest.writeString(busiTypeName);
        dest.writeString(chargeNumber);
        dest.writeString(userName);
        dest.writeString(autoAgency);
    }
}
