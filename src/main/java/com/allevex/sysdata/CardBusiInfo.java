/*
 * Carries the state of one payment flow between Android components as a Parcelable: the chosen
 * business item, a list of payment units keyed by business code, the arrears query results and the
 * payment data. hasCostUnitKey, a case-insensitive linear search, keeps the unit list unique by
 * code, and the add, lookup and pay-mode methods all rely on it. The selection index, charge
 * number and pay mode live on the current businessInfo item, and the charge number is also copied
 * into payCostInfo. A static helper maps business codes to drawable resources.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldetec.asch.universalkit.convertor.MoneyUtils;
import com.allevex.busimobile.R;

import java.util.ArrayList;
import java.util.List;

public class CardBusiInfo implements Parcelable 
{
	private String entryId = "";  // 用于登记手机入口标识
	/**
	 * These four data fields are public, so outside code can replace them directly and skip the
	 * null checks in the setters.
	 */
	public CardBusiInfoItem businessInfo = new CardBusiInfoItem();  // 交易数据
	public List<CardBusiInfoItem> costUnitList = new ArrayList<CardBusiInfoItem>(); // 缴费单位列表
	public List<BeanOweInfoItem> oweInfoList = new ArrayList<BeanOweInfoItem>();  	// 账户欠费查询信息
	public BeanPayCostInfo payCostInfo = new BeanPayCostInfo();     // 支付缴费的信息
	
	
    public CardBusiInfo() {	}
    
	/**
	 * Reads the fields back in the order writeToParcel writes them. The two single objects are
	 * read with their own class loader so readParcelable can find their CREATOR.
	 */
	protected CardBusiInfo(Parcel in) {
		entryId = in.readString();
		businessInfo = in.readParcelable(CardBusiInfoItem.class.getClassLoader());
		costUnitList = in.createTypedArrayList(CardBusiInfoItem.CREATOR);
		oweInfoList = in.createTypedArrayList(BeanOweInfoItem.CREATOR);
		payCostInfo = in.readParcelable(BeanPayCostInfo.class.getClassLoader());
	}
	
	
	public void setEntryId(String sId) { this.entryId = sId; }
	public String getEntryId() { return this.entryId; }

	/**
	 * setBusinessInfo
	 * @param item 用户选择的业务信息
	 */
	public void setBusinessInfo(CardBusiInfoItem item) {
		// A null item is ignored, so businessInfo is never set to null here. The item is stored by
		// reference, so if it is also in costUnitList, later changes made through this class show
		// in both places.
		if (null == item) 
			return;
		this.businessInfo = item;
	}
    /**
     * Replaces the whole item, so the selection index, charge number, pay mode and convenience
     * flag return to their defaults of -1 and empty strings.
     */
    public void setBusinessInfo(String sBusiCode, String sBusiName, String sBusiIcon) {
		CardBusiInfoItem item = new CardBusiInfoItem();
		item.setBusiCode(sBusiCode);
		item.setBusiName(sBusiName);
		item.setBusiIcon(sBusiIcon);
		this.businessInfo = item;
	}
    
    /**
     * These setters act on whatever item businessInfo holds when they are called; a later
     * setBusinessInfo call replaces that item along with the values.
     */
    public void setAddConvenientEnable(String sCode) { this.businessInfo.setAddConvenientEnable(sCode); }
    public void setPayFeeMode(String sPayMode) { this.businessInfo.setPayFeeMode(sPayMode); }
    
    public CardBusiInfoItem getBusinessInfo() { return businessInfo; };
    public String getBusiInfoCode() { return businessInfo.getBusiCode(); }
    public String getBusiInfoName() { return businessInfo.getBusiName(); }
	public String getBusiInfoIcon() { return businessInfo.getBusiIcon(); }
	public String getAddConvenientEnable() { return this.businessInfo.getAddConvenientEnable(); }
	public String getPayFeeMode() { return this.businessInfo.getPayFeeMode(); }
    
    
    /**
     * clearCostUnit
     * @MethodName   : clearCostUnit
     * @Description  : 清空列表
     */
    public void clearCostUnit() {
    	this.costUnitList.clear();
    }
    
    /**
     * setCostUnitList
     * @MethodName   : setCostUnitList
     * @param listCost 缴费单位列表项信息
     * @Description  : 构建缴费单位列表
     */
    public void setCostUnitList(List<CardBusiInfoItem> listCost) {
    	// The old list object is emptied even when listCost is null, and in that case the emptied
    	// list stays in place. Otherwise the passed list itself is stored, and any earlier
    	// reference to the old list now sees it empty.
    	this.clearCostUnit();
    	if (null != listCost)
    		this.costUnitList = listCost;
    }
    
    /**
     * setCostUnitList
     * @MethodName   : setCostUnitList
     * @param item 缴费单位列表项信息
     * @Description  : 构建缴费单位列表
     */
    public void setCostUnitList(CardBusiInfoItem item) {
    	if (null == item) 
			return;
        // Works as an upsert keyed by busiCode: an item whose code matches an existing one,
        // ignoring case, replaces that entry in place and keeps the list order. Any other item is
        // appended.
        int nIndex = this.hasCostUnitKey(item.getBusiCode());
        if (nIndex >= 0)
        	this.costUnitList.set(nIndex, item);
        else
        	this.costUnitList.add(item);
    }
    /**
     * Performs the same upsert as the item overload, but a matching entry is replaced by a new
     * item, so that entry's pay mode, selection index and charge number are lost.
     */
    public void setCostUnitList(String sCode, String sName, String sIcon) {    	
    	CardBusiInfoItem item = new CardBusiInfoItem();    	    	
		item.setBusiCode(sCode);		
		item.setBusiName(sName);
		item.setBusiIcon(sIcon);
        // 判断是否已存在该列表项
        int nIndex = this.hasCostUnitKey(sCode);
        if (nIndex >= 0)
        	this.costUnitList.set(nIndex, item);
        else
        	this.costUnitList.add(item);
    }
    
    /**
     * setCostUnitPayFeeMode
     * @MethodName   : setCostUnitPayFeeMode
     * @param sCode 主键
     * @param sMode 充值方式
     * @Description  : 设置充值方式
     */
    public void setCostUnitPayFeeMode(String sCode, String sMode) {
    	int nIndex = this.hasCostUnitKey(sCode);
    	if (nIndex >= 0)
    	{        	
        	// The item is changed in place, so the set call stores the same object back. An
        	// unknown code changes nothing.
        	CardBusiInfoItem item = this.costUnitList.get(nIndex);
        	item.setPayFeeMode(sMode);
        	this.costUnitList.set(nIndex, item);
    	}
    }
    
    /**
     * getCostUnitPayFeeMode
     * @MethodName   : getCostUnitPayFeeMode
     * @param sCode 主键
     * @return 充值方式
     * @Description  : 获取充值方式
     */
    public String getCostUnitPayFeeMode(String sCode) {
    	int nIndex = this.hasCostUnitKey(sCode);
    	// Returns "0" when no unit has the code. A unit that exists but was never given a mode
    	// returns its default empty string instead.
    	String nResult = "0";
    	if (nIndex >= 0)
    	{        	
    		CardBusiInfoItem item = this.costUnitList.get(nIndex);
    		nResult = item.getPayFeeMode();
    	}
    	return nResult;
    }
    
    /**
     * setSelectIndex
     * @MethodName   : setSelectIndex
     * @param nIndex 选择索引
     * @Description  : 设置选择索引
     */
    public void setSelectIndex(int nIndex) {
    	
    	// With an empty unit list the index is forced to -1. Otherwise nIndex is stored without a
    	// range check, so a later getCostUnitList(int) lookup with it may return null.
    	if (this.getCostUnitCount() <=0 ) // 当前缴费单位列表为空，则置空
    		this.businessInfo.setSelectIndex(-1);
    	else
    		this.businessInfo.setSelectIndex(nIndex);
    }
    
    /**
     * setChargeNumber
     * @MethodName   : setChargeNumber
     * @param sNumber 缴费号码
     * @Description  : 设置缴费号码
     */
    public void setChargeNumber(String sNumber) {
    	// The number is written to both objects so the payment data matches the selection;
    	// getChargeNumber reads only businessInfo.
    	this.businessInfo.setChargeNumber(sNumber);
    	this.payCostInfo.setChargeNumber(sNumber);
    }
    
    /**
     * getChargeNumber
     * @MethodName   : getChargeNumber
     * @return 缴费号码
     * @Description  : 返回当前缴费号码
     */
    public String getChargeNumber() {
    	return this.businessInfo.getChargeNumber();
    }
    
    /**
     * getSelectIndex
     * @MethodName   : getSelectIndex
     * @return 选择索引
     * @Description  : 返回当前选择索引
     */
    public int getSelectIndex() {
    	return this.businessInfo.getSelectIndex();
    }
    
    /**
     * getCostUnitList
     * @MethodName   : getCostUnitList
     * @return 列表信息
     * @Description  : 返回缴费单位列表
     */
    public List<CardBusiInfoItem> getCostUnitList() {
    	return this.costUnitList;
    }
    /**
     * getCostUnitList
     * @MethodName   : getCostUnitList
     * @return 列表信息
     * @Description  : 返回缴费单位列表项
     */
    public CardBusiInfoItem getCostUnitList(int nIndex)
    {
    	CardBusiInfoItem item = null;
    	// Out-of-range indexes, including the -1 stored when nothing is selected, return null.
    	if (nIndex >= 0 && nIndex < this.getCostUnitCount()) {
    		item = this.costUnitList.get(nIndex);
    	}
        return item;
    }
    
    /**
     * getCostUnitBusiCode
     * @MethodName   : getCostUnitBusiCode
     * @param nIndex 列表索引
     * @return Code代码
     * @Description  : 返回Code代码
     */
    public String getCostUnitBusiCode(int nIndex)
    {
        String sResult = "";
        // Out-of-range indexes return an empty string instead of throwing, and the index-based
        // name lookup below behaves the same way.
        if (nIndex >= 0 && nIndex < this.getCostUnitCount())
        {
        	sResult = this.costUnitList.get(nIndex).getBusiCode();
        }
        return sResult;
    }
    
    /**
     * getCostUnitBusiName
     * @MethodName   : getCostUnitBusiName
     * @param nIndex 列表索引
     * @return Value值
     * @Description  : 返回Value值
     */
    public String getCostUnitBusiName(int nIndex)
    {
    	String sResult = "";
        if (nIndex >= 0 && nIndex < this.getCostUnitCount())
        {
        	sResult = this.costUnitList.get(nIndex).getBusiName();
        }
        return sResult;
    }
    
    /**
     * getCostUnitBusiName
     * @MethodName   : getCostUnitBusiName
     * @param sCode Code值
     * @return Value值
     * @Description  : 返回Value值
     */
    public String getCostUnitBusiName(String sCode)
    {
    	String sResult = "";
        // An unknown code also yields an empty string.
        int nIndex = this.hasCostUnitKey(sCode);
        if (nIndex >=0 ) {
        	sResult = this.costUnitList.get(nIndex).getBusiName();
        }
        return sResult;
    }
    
    /**
     * getCostUnitCount
     * @MethodName   : getCostUnitCount
     * @return 当前缴费单位项个数
     * @Description  : 返回缴费单位项个数
     */
    public int getCostUnitCount()
    {
        return this.costUnitList.size();
    }
    
    /**
     * hasCostUnitKey
     * @MethodName   : hasCostUnitKey
     * @param sCode CODE
     * @return 返回搜索到的缴费单位列表的索引值，若没找到则返回-1
     * @Description  : 是否存在此缴费单位
     */
    public int hasCostUnitKey(String sCode)
    {
    	// Returns the first match in list order. Example: searching codes "1", "2", "3" for "2"
    	// moves nIndex from 0 to 1, the match breaks the loop, and 1 is returned. An empty list or
    	// no match returns -1, and a null sCode never matches.
    	boolean bFind = false;
        int nIndex = -1;
        for (CardBusiInfoItem item : this.costUnitList) {
        	nIndex++;
        	if (item.getBusiCode().equalsIgnoreCase(sCode)) {
        		bFind = true;
        		break;	
        	}
        }
        // 若没找到, 返回-1
        return bFind ? nIndex : -1;
    }
    
    public double getOweInfoListTotalMoney() {
    	// Converts each item's total with MoneyUtils.String2Money_yuan and adds it up; an empty
    	// arrears list gives 0.0.
    	double dTotal = 0.00;
    	for (BeanOweInfoItem item : oweInfoList) {
    		String sMoney = item.getTotalPayMoney();
    		dTotal += MoneyUtils.String2Money_yuan(sMoney);
    	}    			
    	return dTotal;
    }
    
//////////////////////////////   Parcel   /////////////////////////////
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor: entry id, business item, the two typed
		// lists, then the payment info.
		dest.writeString(entryId);
		dest.writeParcelable(businessInfo, flags);
		dest.writeTypedList(costUnitList);
		dest.writeTypedList(oweInfoList);
		dest.writeParcelable(payCostInfo, flags);
	}
	
    public static final Parcelable.Creator<CardBusiInfo> CREATOR = new Parcelable.Creator<CardBusiInfo>(){
        public CardBusiInfo createFromParcel(Parcel in) {
        	return new CardBusiInfo(in);
        }
        public CardBusiInfo[] newArray(int size) {
            return new CardBusiInfo[size];
        }
    };

    /**
     * Any code not listed, such as "9", falls back to the same water icon that code "1" gets. A
     * null code throws NullPointerException from equalsIgnoreCase.
     */
    public static int getBusiIconResourceId(String sCode)
    {
    	// NOTICE: 根据业务主键，返回相应的icon资源  
    	int nResId = R.drawable.pay_water;
		if (sCode.equalsIgnoreCase("1"))
			nResId = R.drawable.pay_water;
		else if (sCode.equalsIgnoreCase("2"))
			nResId = R.drawable.pay_electricity;
		else if (sCode.equalsIgnoreCase("3"))
			nResId = R.drawable.pay_gas;
		else if (sCode.equalsIgnoreCase("5"))
			nResId = R.drawable.pay_mobile;
		else if (sCode.equalsIgnoreCase("6"))
			nResId = R.drawable.pay_telecom_china;
		else if (sCode.equalsIgnoreCase("7"))
			nResId = R.drawable.pay_unicom;
		else if (sCode.equalsIgnoreCase("8"))
			nResId = R.drawable.pay_telecom_cq;
		else if (sCode.equalsIgnoreCase("4"))
			nResId = R.drawable.pay_tv;
		else if (sCode.equalsIgnoreCase("99"))
			nResId = R.drawable.pay_convenient;

		return nResId;
    }
}
