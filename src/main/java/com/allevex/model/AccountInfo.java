/*
 * Holds one arrears line as three strings: contract number, amount owed and an extra fee, each
 * starting empty. Several setters with different names write the same field, so whichever is
 * called last wins. getTotalMoney sums the two amounts through MoneyUtil. It is Parcelable,
 * writing and reading the three strings in the same order.
 */
package com.allevex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.sdk.core.util.MoneyUtil;

/**
 * 欠费明细项：合同号、欠费金额与附加费（只记在第一项）
 */
public class AccountInfo implements Parcelable {
    private String contractNumber = "";
    private String money = "";
    private String feeMoney = "";

    public AccountInfo() {
    }

    protected AccountInfo(Parcel in) {
        contractNumber = in.readString();
        money = in.readString();
        feeMoney = in.readString();
    }

    /**
     * setCode, setName and setItemName all write contractNumber.
     */
    public void setCode(String value) { this.contractNumber = value; }
    public void setName(String value) { this.contractNumber = value; }
    public void setItemName(String value) { this.contractNumber = value; }
    public String getName() { return this.contractNumber; }
    public String getContractNumber() { return this.contractNumber; }

    public void setBalance(String value) { this.money = value; }
    public void setItemValue(String value) { this.money = value; }
    public String getBalance() { return this.money; }
    public String getMoney() { return this.money; }

    /**
     * setSelectedFlag, setItemStatus and setOweAmount all write feeMoney, the fee added in
     * getTotalMoney.
     */
    public void setSelectedFlag(String value) { this.feeMoney = value; }
    public void setItemStatus(String value) { this.feeMoney = value; }
    public void setOweAmount(String value) { this.feeMoney = value; }
    public String getFeeMoney() { return this.feeMoney; }

    /** 欠费金额与附加费之和（元） */
    public String getTotalMoney() {
        // Each string goes through MoneyUtil.parseYuan, the two results are added, and the sum is
        // formatted back by MoneyUtil.formatYuan.
        return MoneyUtil.formatYuan(MoneyUtil.parseYuan(money) + MoneyUtil.parseYuan(feeMoney));
    }

    /**
     * Returns the total, not feeMoney alone.
     */
    public String getFee() { return getTotalMoney(); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contractNumber);
        dest.writeString(money);
        dest.writeString(feeMoney);
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
