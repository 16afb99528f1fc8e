/*
 * A parcelable summary of one card: identifiers, bank, limit, balance, expiry, a note, and a
 * separate cardNumber used only for the masked display. Fields without initializers start null,
 * and CardList's matching by bank name and limit does not guard against that.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardItem implements Parcelable{
 
    private String cardNo;
    private String cardName;
    /**
     * Not written to or read from a Parcel, so an instance rebuilt from a Parcel holds this
     * initializer value.
     */
    private String reserved = "";
    private String note = "";
    private String bankName;
    private String bankCode;  
    private String limit;
    private String balance;
    private String expireDate;
    /**
     * Separate from cardNo; only getMaskedNumber reads it, and it is parceled last.
     */
    private String cardNumber = "";

    /**
     * Reads nine fields in the order writeToParcel writes them; any field added to one must be
     * added at the same position in the other.
     */
    protected CardItem(Parcel in) {
        this.cardNo = in.readString();
        this.cardName = in.readString();
        this.bankName = in.readString();
        this.bankCode = in.readString();
        this.limit = in.readString();
        this.balance = in.readString();
        this.expireDate = in.readString();
        this.note = in.readString();
        this.cardNumber = in.readString();
    }
   
    public CardItem()
    {
        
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

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardItem> CREATOR = new Creator<CardItem>() {
        @Override
        public CardItem createFromParcel(Parcel in) {
            return new CardItem(in);
        }

        @Override
        public CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };  
   
    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
    
	/**
	 * Masks by replacing the first character with "*", so "6222" gives "*222". A single character
	 * comes back as is, and null or empty gives an empty string rather than the "- -" placeholder
	 * the other models use.
	 */
	public String getMaskedNumber() {
		if (cardNumber == null || cardNumber.length() <= 0)
			return "";		
		String number = cardNumber;

		if (cardNumber.length() > 1) {
			number = "*" + cardNumber.substring(1);
		}
		return number;
	}

	public void setCardNumber(String number) {
		cardNumber = number;
	}
	
    /**
     * Writes cardNumber last, matching the read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cardNo);
        dest.writeString(this.cardName);
        dest.writeString(this.bankName);
        dest.writeString(this.bankCode);
        dest.writeString(this.limit);
        dest.writeString(this.balance);
        dest.writeString(this.expireDate);
        dest.writeString(this.note);
        dest.writeString(this.cardNumber);
    }
        
    
}
