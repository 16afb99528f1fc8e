/*
 * Holds card details and produces a masked card number. The mask keeps the characters before the
 * last eight and the last four, and stars the four between them. setCardNo stores the number
 * already masked with no separator, and getMaskedNo masks the stored value again using the
 * caller's separator. Fields travel through a Parcel in a fixed order.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 卡信息
 *
 */
public class CardInfo implements Parcelable {
    private String cardNo = ""; //卡号
    private String cardName = ""; //户名
    private String bankName = ""; //银行名称
    private String cardType = ""; //卡类型
    private int cardStatus = 0;
    private String holder = "";
    private String phone = "";
    private String remark = "";

    public String getCardName() {
        return cardName;
    }

    /**
     * Example with padChar " ": "1234567890123456" has at 8 and rightAt 12, giving "12345678 ****
     * 3456". For "123456", at is 0 and rightAt is 2, so there is no prefix or first separator,
     * giving "** 3456". Four characters or fewer come back unchanged, and null or empty input
     * gives "".
     */
    public String maskNumber(String srcNo, String padChar) {
        if (srcNo != null && srcNo.length() > 0) {
            StringBuilder numBuilder = new StringBuilder();
            int at = srcNo.length() - 8;
            if (at < 0) {
                at = 0;
            }
            int rightAt = srcNo.length() - 4;
            if (rightAt < 0) {
                rightAt = 0;
            }
            if (at > 0) {
                numBuilder.append(srcNo.substring(0, at));
            }
            // The separator is added only when something precedes it, so a short number gets no
            // leading separator.
            if (numBuilder.length() > 0) {
                numBuilder.append(padChar);
            }
            for (int i = at; i < rightAt; i++) {
                numBuilder.append("*");
            }
            if (numBuilder.length() > 0) {
                numBuilder.append(padChar);
            }
            // When rightAt is 0 the whole input is the tail, since there was nothing to star.
            numBuilder.append((rightAt > 0) ? srcNo.substring(rightAt) : srcNo);
            return numBuilder.toString();
        } else {
            return "";
        }
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    /**
     * With an empty separator, "1234567890123456" is stored as "12345678****3456".
     */
    public void setCardNo(String value) {
        cardNo = maskNumber(value, "");
    }

    public String getCardType() {
        return cardType;
    }

    public String getMaskedNo(String padChar) {
        return maskNumber(cardNo, padChar);
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    // Constructors

    public CardInfo() {
        super();
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected CardInfo(Parcel in) {
        this.cardNo = in.readString();
        this.cardName = in.readString();
        this.bankName = in.readString();
        this.cardType = in.readString();
        this.cardStatus = in.readInt();
        this.holder = in.readString();
        this.phone = in.readString();
        this.remark = in.readString();
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cardNo);
        dest.writeString(this.cardName);
        dest.writeString(this.bankName);
        dest.writeString(this.cardType);
        dest.writeInt(this.cardStatus);
        dest.writeString(this.holder);
        dest.writeString(this.phone);
        dest.writeString(this.remark);
    }
}
