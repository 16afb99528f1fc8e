/*
 * Holds a user's account profile: the phone number both in full and masked, an open id, a PIN
 * expiry, a certificate and its validity time, and name, nickname and sex. All of it travels as a
 * Parcelable. getShieldMobile masks digits: for numbers longer than 8 it hides the four digits
 * before the last four, for 5 to 8 digits it hides all but the last four, and numbers of 4 digits
 * or fewer come back unmasked. setShieldMobile stores a masked copy, and getShieldMobile with only
 * a separator masks that stored copy again.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileAccount implements Parcelable {
    private String mobile = "";
    private String fullMobile = "";
    private String appOpenID = "";
    private String pinExpire = "";
    private String accoCert = "";
    private int accoCertValidTime = 0;
    private String name = "";
    private String nickName = "";
    private String sex = "";

    protected MobileAccount(Parcel in) {
        mobile = in.readString();
        fullMobile = in.readString();
        appOpenID = in.readString();
        pinExpire = in.readString();
        accoCert = in.readString();
        accoCertValidTime = in.readInt();
        name = in.readString();
        nickName = in.readString();
        sex = in.readString();
    }

    public MobileAccount() {

    }

    public void setMobile(String phone) {
        // getMobile and setMobile work on the full number; the field named mobile holds only the
        // masked form.
        fullMobile = phone;
    }

    public String getMobile() {
        return fullMobile;
    }

    public void setShieldMobile(String phone) {
        // Stored with no separator, for example "13812345678" is stored as "138****5678".
        mobile = getShieldMobile(phone, "");
    }

    public String getShieldMobile(String phoneSplit) {
        // Masking the stored copy again keeps the stars in place, so a stored "138****5678" with
        // "-" gives "138-****-5678".
        return getShieldMobile(mobile, phoneSplit);
    }

    public String getShieldMobile(String phone, String phoneSplit) {
        if (phone == null || phone.length() <= 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // For "13812345678" (11 digits) headLength is 3 and footLength is 7, giving "138", the
        // separator, four stars, the separator and "5678".
        int headLength = phone.length() - 8;
        if (headLength < 0)
            headLength = 0;

        int footLength = phone.length() - 4;
        if (footLength < 0)
            footLength = 0;

        if (headLength > 0) {
            builder.append(phone.substring(0, headLength));
        }

        // The separator goes in only once something is in the builder, so a number of 8 digits or
        // fewer gets no leading separator; "123456" gives "**", the separator, then "3456".
        if (builder.length() >  0) {
            builder.append(phoneSplit);
        }

        for (int i = headLength; i < footLength; i++) {
            builder.append("*");
        }

        if (builder.length() >  0) {
            builder.append(phoneSplit);
        }

        if (footLength > 0) {
            builder.append(phone.substring(footLength));
        } else {
            builder.append(phone);
        }

        return builder.toString();
    }

    public void setAppOpenID(String openid) {
        appOpenID = openid;
    }

    public String getAppOpenID() {
        return appOpenID;
    }

    public void setPinExpire(String value) {
        pinExpire = value;
    }

    public String getPinExpire() {
        return pinExpire;
    }

    public void setAccoCert(String value) {
        accoCert = value;
    }

    public String getAccoCert() {
        return accoCert;
    }

    public void setAccoCertValidTime(int value) {
        accoCertValidTime = value;
    }

    public int getAccoCertValidTime() {
        return accoCertValidTime;
    }

    public void setName(String value) {
        name = value;
    }

    public String getName() {
        return name;
    }

    public void setNickName(String value) {
        nickName = value;
    }

    public String getNickName() {
        return nickName;
    }

    public void setSex(String value) {
        sex = value;
    }

    public String getSex() {
        return sex;
    }

    public static final Creator<MobileAccount> CREATOR = new Creator<MobileAccount>() {
        @Override
        public MobileAccount createFromParcel(Parcel in) {
            return new MobileAccount(in);
        }

        @Override
        public MobileAccount[] newArray(int size) {
            return new MobileAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the reads in the Parcel constructor, including the int
        // between the cert and name strings.
        dest.writeString(mobile);
        dest.writeString(fullMobile);

        dest.writeString(appOpenID);
        dest.writeString(pinExpire);
        dest.writeString(accoCert);
        dest.writeInt(accoCertValidTime);

        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeString(sex);
    }
}
