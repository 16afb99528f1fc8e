/*
 * Holds one payment card's account data as an Android Parcelable so it can be passed between
 * components in a Parcel: card numbers, holder name and ID, PIN flags and expiry dates,
 * certificate data, and a list of CardSubAccount entries. setSubAccountList splits the
 * pipe-separated account code, name and balance strings into sub-accounts and sums their balances
 * into the card balance. Helper methods build display text that masks or groups card numbers,
 * names and ID numbers. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldetec.asch.universalkit.convertor.MoneyUtils;
import com.raldetec.asch.universalkit.datetimeutils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CardAccount implements Parcelable 
{
	/**
	 * Stays at -1 until a position is assigned with setCardListIndex.
	 */
	private int cardListIndex = -1;  // 缴费卡所有列表中的顺序序号
    private int nRegType = 0;       // 注册方式(0-8583; 1-自注册)
    private String openID = "";     // opendID

    private String shieldCardNo = "";  // 屏蔽显示的卡号
    private String fullCardNo = "";    // 完整的卡号
    private String balance = "";       // 卡余额 （元）
    private String name = "";          // 卡主姓名
    private String pidCode = "";       // 证件号码
    private String cardTypeName = "公众通预付卡";  // 卡类型描述名称
    private String state = "0";        // 卡状态 0-不正常 1-正常
    private String qryPinExpire = "";  // 查询PIN失效日期
    private String payPinExpire = "";      // 支付PIN失效日期
    private String payPinType = "0";       // 支付PIN标志
    private String qryPinType = "0";       // 查询PIN标志
    private String accoCert = "";        // 凭证工本费
    private String accoCertValidTime = "";  // 凭证有效期， 单位：月
    private String accountLoginTime = "";  // 方式二登陆时间用于判断是否是凭证失效  
    
    private String accoList = "";          // 账户代码
    private String accoNameList = "";      // 账户名称
    private String balanceList = "";       // 账户余额
    private int surplusValidCount = 0;  // 剩余有效子账户数量
    private int maxValidCount = 0;      // 允许最大有效子账户数量
    
    /**
     * getListSubAccount returns this same list object, so callers that add to or remove from it
     * change this card's sub-accounts directly. setSubAccount and setSubAccountList add to it in
     * place.
     */
    private List<CardSubAccount> listSubAccount = new ArrayList<CardSubAccount>();


    public CardAccount() {	}

    
    /**
     * Rebuilds a card from a Parcel written by writeToParcel, reading each field in exactly the
     * write order. The typed sub-account list sits between balanceList and the two counts, and if
     * any read is out of step, every later field comes from the wrong position.
     */
    protected CardAccount(Parcel in) {
		cardListIndex = in.readInt();
		nRegType = in.readInt();
		openID = in.readString();
		shieldCardNo = in.readString();
		fullCardNo = in.readString();
		balance = in.readString();
		name = in.readString();
		pidCode = in.readString();
		cardTypeName = in.readString();
		state = in.readString();
		qryPinExpire = in.readString();
		payPinExpire = in.readString();
		payPinType = in.readString();
		qryPinType = in.readString();
		accoCert = in.readString();
		accoCertValidTime = in.readString();
		accountLoginTime = in.readString();
		accoList = in.readString();
		accoNameList = in.readString();
		balanceList = in.readString();
		listSubAccount = in.createTypedArrayList(CardSubAccount.CREATOR);
		surplusValidCount = in.readInt();
		maxValidCount = in.readInt();
	}


	public void setCardListIndex(int index) { this.cardListIndex = index; }
    public int getCardListIndex() { return this.cardListIndex; }
    
    public void setnRegType(int nType) { this.nRegType = nType; }
    public int getnRegType() { return this.nRegType; }

    public void setOpenID(String sOpenID) { this.openID = sOpenID; }
    public String getOpenID() { return this.openID; }
    
    public void setShieldCardNo(String sCardNo) { this.shieldCardNo = sCardNo; }
    public String getShieldCardNo() { return this.shieldCardNo; }
    
    /**
     * Description:格式化显示卡号，每隔4位为一组用空格分开
     */
    public static String formatCardNo(String sCardNo)
	{
		// A masked number keeps its star run with a space added on each side: in "6222****1234"
		// the stars span positions 4 to 7, so a four-star string is built and the result is "6222
		// **** 1234".
		if (sCardNo.contains("*")) {
			int nStart = sCardNo.indexOf("*");
			int nEnd = sCardNo.lastIndexOf("*");
			StringBuilder sTmp = new StringBuilder();
			for (int i = nStart; i <= nEnd; i++)
				sTmp.append("*");
			String sFormat = String.format(" %s ", sTmp.toString());
			// The replacement matches only when every character from the first star to the last is
			// a star; otherwise the number comes back unchanged apart from trimming.
			String sResult = sCardNo.replace(sTmp.toString(), sFormat).trim();
			return sResult;
		} else {
			// Numbers without stars get the fixed 4-4-rest grouping, so they need at least 8
			// characters.
			return formatFullCardNo(sCardNo);
		}
	}
    
    /**
     * Description:格式化显示完整卡号，每隔4位为一组用空格分开
     */
    public static String formatFullCardNo(String sCardNo)
    {
        // Splits after the 4th and 8th characters only, so "1234567890123456" becomes "1234 5678
        // 90123456". Input shorter than 8 characters makes substring throw
        // StringIndexOutOfBoundsException.
        String sResult = String.format("%s %s %s", sCardNo.substring(0, 4), sCardNo.substring(4, 8), sCardNo.substring(8));
        return sResult;
    }
    
    public void setFullCardNo(String sCardNo) { this.fullCardNo = sCardNo; }
    public String getFullCardNo() { return this.fullCardNo; }
    
    public void setBalance(String sBalance) { this.balance = sBalance; }
    public String getBalance() { return this.balance; }
    
    /**
     * A null name is stored as an empty string, so getShieldName shows the "- -" placeholder
     * instead of failing.
     */
    public void setName(String sName) { this.name = sName == null ? "" : sName; }   
    public String getName() { return this.name; }
    
    public String getShieldName() {
    	// Masks only the first character: "ABC" gives "*BC", a one-character name is shown as is,
    	// and an empty name gives "- -".
    	String sResult = "- -";
    	if (name != null && name.length() > 0) {
    		if (name.length() > 1)
    			sResult = "*" + name.substring(1);
    		else
    			sResult = name;
    	}
    	return sResult;
    }
    
    public String getPidCode() { return this.pidCode; }
    
    public String getShieldPidCode() {
    	String sResult = pidCode;
    	// ID numbers shorter than 10 characters are returned unmasked. Longer ones keep their
    	// first 6 and last 4 characters, with stars in between and a space separating each part.
    	if (sResult.length() >= 10) {
    		int nLen = pidCode.length();
    		String sPrefix = pidCode.substring(0, 6); // 证件前6位标识行政区域 
    		String sSuffix = pidCode.substring(nLen - 4);
    		StringBuilder sTmp = new StringBuilder();
    		// The star count is the length minus the 10 kept characters. An 18-character number
    		// gets 8 stars, as in "110101 ******** 1234", while a 10-character number gets none,
    		// leaving two adjacent spaces.
    		for (int i = 0; i < nLen-10; i++)
    			sTmp.append("*");
    		sResult = String.format("%1$s %2$s %3$s", sPrefix, sTmp.toString(), sSuffix);
    	}
    	return sResult;
    }
    
    public void setPidCode(String sPid) { this.pidCode = sPid; }
    
    public void setCardTypeName(String sName) { this.cardTypeName = sName; }
    public String getCardTypeName() { return this.cardTypeName; }
    
    public void setState(String sState) { this.state = sState; }
    public String getState() { return this.state; }
    public boolean getStateNormal() {
    	// Only the value "1" counts as normal; the default "0" and any other value give false.
    	if (state.equalsIgnoreCase("1")) // 卡状态 0-不正常 1-正常
    		return true;
    	else
    		return false;
    }
    
    public void setQryPinExpire(String sQryPinExp) { this.qryPinExpire = sQryPinExp; }
    public String getQryPinExpire() { return this.qryPinExpire; }
    
    public void setPayPinExpire(String sQryPinExp) { this.payPinExpire = sQryPinExp; }
    public String getPayPinExpire() { return this.payPinExpire; }

    
    public void setPayPinType(String sType) { this.payPinType = sType; }
    public String getPayPinType() { return this.payPinType; }
    public boolean isModifiedPayPin() {
    	// Returns true only for a flag of "1", so the default "0" gives false. isModifiedQryPin
    	// applies the same test to qryPinType.
    	if (payPinType.equalsIgnoreCase("1"))
    		return true;
    	else
    		return false;
    }
    
    public void setQryPinType(String sType) { this.qryPinType = sType; }
    public String getQryPinType() { return this.qryPinType; }
    public boolean isModifiedQryPin() {
    	if (qryPinType.equalsIgnoreCase("1"))
    		return true;
    	else
    		return false;
    }
    
    /**
     * Description:set and get
     * 凭证工本费
     */
    public void setAccoCert(String sCert) {
    	this.accoCert = sCert;
    }
    public String getAccoCert() {
    	return this.accoCert;
    }
    
    /**
     * Description:set and get
     * 凭证有效期， 单位：月
     */
    public void setAccoCertValidTime(String sValidTime) {
    	this.accoCertValidTime= sValidTime;
    }
    public String getAccoCertValidTime() {
    	return this.accoCertValidTime;
    }
    
    /*
	 *方式二登陆时间用于判断是否是凭证失效 
	 */
    public void setAccountLoginTime(String sLoginTime) {
    	// Stores the string that DateTimeUtils.get returns for the pattern yyyy-MM-dd HH:mm:ss.
    	this.accountLoginTime= DateTimeUtils.get("yyyy-MM-dd HH:mm:ss");
    }
    
    public String getAccountLoginTime() {
    	return this.accountLoginTime;
    }
    
    
    public void setAccoList(String sAccoList) { this.accoList = sAccoList; }
    public String getAccoList() { return this.accoList; }
    
    public void setAccoNameList(String sNameList) { this.accoNameList = sNameList; }
    public String getAccoNameList() { return this.accoNameList; }
    
    public void setBalanceList(String sBalanceList) { this.balanceList = sBalanceList; }
    public String getBalanceList() { return this.balanceList; }    
    
    public void setSurplusValidCount(int nCount) { this.surplusValidCount = nCount; }
    public int getSurplusValidCount() { return this.surplusValidCount; }
    
    public void setMaxValidCount(int nCount) { this.maxValidCount = nCount; }
    public int getMaxValidCount() { return this.maxValidCount; }
    

    public int getSubAccountCount() { return this.listSubAccount.size(); }
    public List<CardSubAccount> getListSubAccount() { return this.listSubAccount; }
    public CardSubAccount getSubAccount(int nIndex) {
    	CardSubAccount account = null;
    	// An index outside 0 to getSubAccountCount()-1 returns null instead of throwing, so
    	// callers must check the result.
    	if (nIndex >= 0 && nIndex < getSubAccountCount())
    		account = this.listSubAccount.get(nIndex);
    	return account;
    }
    
    public void setListSubAccount(List<CardSubAccount> listenter) {
    	// The old list object is emptied before the new one is stored, unless the same list is
    	// passed back, so a list obtained earlier from getListSubAccount otherwise becomes empty.
    	// The passed list is kept as the same object, and
    	// passing null makes later calls to getSubAccountCount throw.
    	if (this.listSubAccount != listenter)
    		this.listSubAccount.clear();
    	this.listSubAccount = listenter;
    }
    
    /**
     * Appends to the current list without checking for duplicates or null.
     */
    public void setSubAccount(CardSubAccount subAccount) { this.listSubAccount.add(subAccount); }
    
    /**
     * Builds the sub-account list from its three arguments only; the accoList, accoNameList and
     * balanceList fields are neither read nor updated here. The list is emptied first, so a
     * failure part-way through leaves only the entries added before it.
     */
    public void setSubAccountList(String accoList, String nameList, String balanceList) {
    	// 将服务器返回的交易数据拆分为subaccount数组存储
    	this.listSubAccount.clear();
		// split drops trailing empty strings, so "A|B|" gives two codes, and a string made only of
		// separators, such as "|", gives an empty array.
		String[] accoArray = accoList.split("\\|");
		String[] nameArray = nameList.split("\\|");
		String[] balanceArray = balanceList.split("\\|");

		// If any of the three arrays is empty, nothing is added and the card balance keeps its
		// previous value.
		if (accoArray.length > 0 && nameArray.length > 0 && balanceArray.length > 0) {
			double dTotalBalance = 0.0f;
			for (int i = 0; i < accoArray.length; i++) {
				// Blank codes are skipped while i still advances, so names and balances stay
				// matched to their codes by position.
				if (accoArray[i].trim().length() > 0) {
					CardSubAccount subAccount = new CardSubAccount();
					boolean bIncAccount = true;
					subAccount.setSubAccCode(accoArray[i]);
					if (i < nameArray.length)
						subAccount.setSubAccName(nameArray[i]);
					else
						bIncAccount = false;
					if (i < balanceArray.length) {
						if (balanceArray[i].trim().length() <= 0)
							balanceArray[i] = "0.00";
						subAccount.setSubAccBalance(balanceArray[i].trim());
					} else
						bIncAccount = false;

					// The first code without a matching name or balance stops the loop, so no
					// later codes are added.
					if (bIncAccount) {
						this.setSubAccount(subAccount);
						// Only included entries add to the total.
						dTotalBalance = dTotalBalance + Double.parseDouble(subAccount.getSubAccBalance());
					} else
						break;
				}
			}			
			// Example: codes "A|B", names "n1|n2" and balances "1.50|" split into two, two and one
			// entries. A is added with 1.50, B has no balance so the loop stops, and the card
			// balance is set from a total of 1.5.
			this.setBalance(MoneyUtils.Money2String_yuan(dTotalBalance));
		}
    }
        
    
//////////////////////////////   Parcel   /////////////////////////////
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract with the Parcel constructor, so a new field must be
		// added at the same position in both.
		dest.writeInt(cardListIndex);
		dest.writeInt(nRegType);
		dest.writeString(openID);
		dest.writeString(shieldCardNo);
		dest.writeString(fullCardNo);
		dest.writeString(balance);
		dest.writeString(name);
		dest.writeString(pidCode);
		dest.writeString(cardTypeName);
		dest.writeString(state);
		dest.writeString(qryPinExpire);
		dest.writeString(payPinExpire);
		dest.writeString(payPinType);
		dest.writeString(qryPinType);
		dest.writeString(accoCert);
		dest.writeString(accoCertValidTime);
		dest.writeString(accountLoginTime);
		dest.writeString(accoList);
		dest.writeString(accoNameList);
		dest.writeString(balanceList);
		dest.writeTypedList(listSubAccount);
		dest.writeInt(surplusValidCount);
		dest.writeInt(maxValidCount);
	}
	
    /**
     * Lets Android recreate CardAccount objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<CardAccount> CREATOR = new Parcelable.Creator<CardAccount>(){
        public CardAccount createFromParcel(Parcel in) {
        	return new CardAccount(in);
        }
        public CardAccount[] newArray(int size) {
            return new CardAccount[size];
        }
    };
}
