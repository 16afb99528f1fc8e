/*
 * Models one order as a parcelable bundle of status integers, string fields, paging values and a
 * list of OrderItem lines. parseItems rebuilds the line list from three pipe-delimited strings and
 * stores the formatted sum of their amounts in channelName. The flag strings autoRenew, refundable
 * and autoPay default to "0" and are read as booleans by comparison with "1". formatCardNo and
 * groupByFour are static display helpers that touch no instance state.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.allevex.time.DateUtils;
import com.app.sdk.core.util.MoneyUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Parcelable {
   
    private int payState = -1;
    private int retryCount = 0;
    private String orderNo = "";
    private String merchantName = "";
    private String tradeNo = "";
    private String channelName = "";
    private String totalAmount = "";
    /**
     * Default display name for the card type; there is no setter, so only unparceling can change
     * it.
     */
    private String cardTypeName = "公众通预付卡";
    private String autoRenew ="0";
    private String serialNo = "";
    private String batchNo = "";
    private String refundable = "0";
    private String autoPay ="0";
    private String remoteRef = "";
    private String signature = "";
    private String updateTime = "";
    private String queryKey = "";
    private String errorMessage = "";
    private String extraInfo = "";
    private int pageSize = 0;
    private int pageIndex = 0;
    private List<OrderItem> items = new ArrayList<OrderItem>();

    public OrderInfo()
    {        
    }

    /**
     * Reads in exactly the order writeToParcel writes, including the typed item list between
     * extraInfo and pageSize; reordering either side breaks unparceling.
     */
    protected OrderInfo(Parcel in) {
        payState = in.readInt();
        retryCount = in.readInt();
        orderNo = in.readString();
        merchantName = in.readString();
        tradeNo = in.readString();
        channelName = in.readString();
        totalAmount = in.readString();
        cardTypeName = in.readString();
        autoRenew = in.readString();
        serialNo = in.readString();
        batchNo = in.readString();
        refundable = in.readString();
        autoPay = in.readString();
        remoteRef = in.readString();
        signature = in.readString();
        updateTime = in.readString();
        queryKey = in.readString();
        errorMessage = in.readString();
        extraInfo = in.readString();
        items = in.createTypedArrayList(OrderItem.CREATOR);
        pageSize = in.readInt();
        pageIndex = in.readInt();
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };

    /**
     * With a "*" present, the span from the first to the last "*" is assumed to be all stars and
     * is wrapped in spaces, so "6222****1234" gives "6222 **** 1234". If the stars are not
     * contiguous, the built run is not found and the input comes back only trimmed. Without any
     * "*", the number is grouped by groupByFour. A null argument throws NullPointerException.
     */
    public static String formatCardNo(String cardNo)
    {
        if (cardNo.contains("*")) {
            int pos = cardNo.indexOf("*");
            int last = cardNo.lastIndexOf("*");
            StringBuilder builder = new StringBuilder();
            // Appends last - pos + 1 stars, the span between the first and last asterisk
            // inclusive.
            while (pos <= last) {
               pos++;   
               builder.append("*"); 
            }
            String nc = cardNo.replace(builder.toString(), String.format(" %s ", builder.toString()));
            cardNo  = nc.trim();
        } else {
            cardNo = groupByFour(cardNo);
        }       
        return cardNo;
    }
    
    public static String groupByFour(String cardNo)
    {
        // Inserts spaces after the fourth and eighth characters only and leaves the rest as one
        // group, so "6222123456789012" becomes "6222 1234 56789012". Inputs shorter than eight
        // characters throw StringIndexOutOfBoundsException.
        return String.format("%s %s %s", 
        		cardNo.substring(0, 4), cardNo.substring(4, 8),
        		cardNo.substring(8));
    }
    
    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public void addItem(OrderItem item) {
        items.add(item);
    }
       
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
  
    /**
     * Pairs the three lists by index: each non-blank name takes the code and amount at the same
     * position, and a blank amount counts as "0.00". Parsing stops at the first name whose code or
     * amount is missing. For example, names "A|B", codes "1|2" and amounts "10.5|" split the
     * amounts into one element, because split drops trailing empty strings, so only A is added and
     * channelName becomes formatYuan(10.5).
     */
    public void parseItems(String cardCodes, String cardNames, String cardNumbers)
    {
        // Existing items are cleared first, so an early return still leaves the list empty.
        items.clear();

        String[] names = cardNames.split("\\|");
        String[] codes = cardCodes.split("\\|");
        String[] numbers = cardNumbers.split("\\|");     
        if (names.length <= 0 || codes.length <= 0 || numbers.length <= 0)
            return;
     
        double totalAmount = 0;
        
        for (int i = 0; i < names.length; i++) {
            // A blank name is skipped but still uses up its index, so later codes and amounts stay
            // aligned with their names.
            if (names[i].trim().length() <= 0) {
                continue;
            }
            OrderItem item = new OrderItem();
            item.setName(names[i]);
            
            boolean available = true;            
            if (i < codes.length) {
                item.setCode(codes[i]);
            } else {
                available = false;
            }
            if (i < numbers.length) {

                if (numbers[i].trim().length() <= 0) {
                    numbers[i] = "0.00";
                }                
                item.setAmount(numbers[i].trim());
            } else {
                available = false;
            }
            if (!available) {
                break;
            }
            // A non-numeric amount throws NumberFormatException here, after earlier items have
            // already been added.
            totalAmount += Double.parseDouble(item.getAmount());
            addItem(item);
        }
        
        // Reached only when the loop finishes; the total goes into channelName, not totalAmount.
        this.setChannelName(MoneyUtil.formatYuan(totalAmount));
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int count)
    {
        retryCount = count;
    }

    public void setMerchantName(String name)
    {
        this.merchantName = name;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTradeNo() {
        return tradeNo;
    }
   
    public void setTradeNo(String tradeNo)
    {
        this.tradeNo = tradeNo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
   
    public void setTotalAmount(String amount)
    {
        // Null is stored as an empty string, so this setter never stores null.
        this.totalAmount = (amount == null) ? "" : amount;
    }
    
	/**
	 * Masks the first character, so "128.00" becomes "*28.00". A single character is returned as
	 * is, and null or empty gives "- -".
	 */
	public String getMaskedTotalAmount() {
		if (totalAmount == null || totalAmount.length() <= 0)
			return "- -";
		String number = totalAmount;

		if (totalAmount.length() > 1) {
			number = "*" + totalAmount.substring(1);
		}
		return number;
	}

    public void setAutoRenew(String value)
    {
        this.autoRenew = value;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setSerialNo(String value)
    {
        this.serialNo = value;
    }

    public String getAutoRenew() {
        return autoRenew;
    }

    public void setBatchNo(String value)
    {
        this.batchNo = value;
    }


    /**
     * True only when the stored string is "1"; anything else, including the default "0", gives
     * false, and a null value set through setAutoRenew throws NullPointerException.
     */
    public boolean isAutoRenew()
    {
        boolean value = false;
        if (autoRenew.equalsIgnoreCase("1"))
            value = true;
        return value;
    }

    public void setRefundable(String value)
    {
        this.refundable = value;
    }

    public String getRefundable() {
        return refundable;
    }

    public void setAutoPay(String value)
    {
        this.autoPay = value;
    }

    public void setRemoteRef(String value)
    {
        this.remoteRef = value;
    }


    /**
     * Same rule as isAutoRenew, applied to refundable.
     */
    public boolean isRefundable()
    {
        boolean value = false;
        if (refundable.equalsIgnoreCase("1"))
            value = true;
        return value;
    }

    public String getAutoPay() {
        return autoPay;
    }

    public void setSignature(String value)
    {
        this.signature = value;
    }

    // The argument is ignored; the current time is stored instead
    public void setUpdateTime(String value)
    {
        this.updateTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
    }


    /**
     * Same rule as isAutoRenew, applied to autoPay.
     */
    public boolean isAutoPay()
    {
        boolean ret = false;
        if (autoPay.equalsIgnoreCase("1"))
            ret = true;
        return ret;
    }

    public String getRemoteRef()
    {
        return this.remoteRef;
    }

    public void setQueryKey(String value)
    {
        this.queryKey = value;
    }

    public String getSignature()
    {
        return this.signature;
    }

    public void setErrorMessage(String value)
    {
        this.errorMessage = value;
    }

    public String getUpdateTime()
    {
        return this.updateTime;
    }

    public void setExtraInfo(String value)
    {
        this.extraInfo = value;
    }

    public int getPageSize()
    {
        return this.pageSize;
    }

    public int getPageIndex()
    {
        return this.pageIndex;
    }

    public int getItemCount()
    {
        return this.items.size();
    }

    public List<OrderItem> getItems()
    {
        return this.items;
    }

    /**
     * Items are written with writeTypedList so the constructor can rebuild them with
     * OrderItem.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(payState);
        dest.writeInt(retryCount);
        dest.writeString(orderNo);
        dest.writeString(merchantName);
        dest.writeString(tradeNo);
        dest.writeString(channelName);
        dest.writeString(totalAmount);
        dest.writeString(cardTypeName);
        dest.writeString(this.autoRenew);
        dest.writeString(serialNo);
        dest.writeString(batchNo);
        dest.writeString(refundable);
        dest.writeString(autoPay);
        dest.writeString(remoteRef);
        dest.writeString(signature);
        dest.writeString(updateTime);
        dest.writeString(queryKey);
        dest.writeString(errorMessage);
        dest.writeString(extraInfo);
        dest.writeTypedList(items);
        dest.writeInt(pageSize);
        dest.writeInt(pageIndex);
    }
}
