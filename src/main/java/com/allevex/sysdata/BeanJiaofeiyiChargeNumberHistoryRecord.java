/*
 * Carries one charge-number history record as plain strings and moves it between Android
 * components as a Parcelable. Every field starts as an empty string and has a plain setter and
 * getter. The exception is the business state, which setBusiState reduces to a two-value code. The
 * parcel constructor reads the fields back in the same order that writeToParcel writes them.
 */
package com.allevex.sysdata;

import android.os.Parcel;
import android.os.Parcelable;

public class BeanJiaofeiyiChargeNumberHistoryRecord implements Parcelable {
        /**
         * Lets Android rebuild records, and arrays of them, from a Parcel by handing each one to
         * the parcel constructor.
         */
        public static final Creator<BeanJiaofeiyiChargeNumberHistoryRecord> CREATOR = new Creator<BeanJiaofeiyiChargeNumberHistoryRecord>() {
            @Override
            public BeanJiaofeiyiChargeNumberHistoryRecord createFromParcel(Parcel in) {
                return new BeanJiaofeiyiChargeNumberHistoryRecord(in);
            }

            @Override
            public BeanJiaofeiyiChargeNumberHistoryRecord[] newArray(int size) {
                return new BeanJiaofeiyiChargeNumberHistoryRecord[size];
            }
        };
        /**
         * Every field defaults to "", so the getters return a non-null value on a freshly built
         * record.
         */
        private String busiTypeCode = "";
        private String busiTypeName = "";
        private String busiCode = "";
        private String busiName = "";
        private String stationId = "";
        private String busiFlow = "";
        private String busiTime = "";
        private String payMoney = "";
        private String balance = "";
        private String busiState = "";
        private String busiStateDescription = "";

        public BeanJiaofeiyiChargeNumberHistoryRecord() {
        }

        /**
         * Assigns the fields directly instead of calling setBusiState, so the already-reduced
         * state survives the round trip. Sending the stored "0" back through the setter would turn
         * it into "1".
         */
        protected BeanJiaofeiyiChargeNumberHistoryRecord(Parcel in) {
            // The read order must match writeToParcel field for field, because a Parcel holds
            // values in sequence and not by name.
            busiTypeCode = in.readString();
            busiTypeName = in.readString();
            busiCode = in.readString();
            busiName = in.readString();
            stationId = in.readString();
            busiFlow = in.readString();
            busiTime = in.readString();
            payMoney = in.readString();
            balance = in.readString();
            busiState = in.readString();
            busiStateDescription = in.readString();
        }

        public void setBusiTypeCode(String _busiTypeCode) {
            busiTypeCode = _busiTypeCode;
        }

        public String getBusiTypeCode() {
            return busiTypeCode;
        }

        public void setBusiTypeName(String _busiTypeName) {
            busiTypeName = _busiTypeName;
        }

        public String getBusiTypeName() {
            return busiTypeName;
        }

        public void setBusiCode(String _busiCode) {
            busiCode = _busiCode;
        }

        public String getBusiCode() {
            return busiCode;
        }

        public void setBusiName(String _busiName) {
            busiName = _busiName;
        }

        public String getBusiName() {
            return busiName;
        }

        public void setStationId(String _stationId) {
            stationId = _stationId;
        }

        public String getStationId() {
            return stationId;
        }

        public void setBusiFlow(String _busiFlow) {
            busiFlow = _busiFlow;
        }

        public String getBusiFlow() {
            return busiFlow;
        }

        public void setBusiTime(String _busiTime) {
            busiTime = _busiTime;
        }

        public String getBusiTime() {
            return busiTime;
        }

        public void setPayMoney(String _payMoney) {
            payMoney = _payMoney;
        }

        public String getPayMoney() {
            return payMoney;
        }

        public void setBalance(String _balance) {
            balance = _balance;
        }

        public String getBalance() {
            return balance;
        }

        // Raw states 3, 8 and 10 map to "0", all others to "1"
        public void setBusiState(String _busiState) {
            // Matching is exact text apart from case, so values such as "03" or " 3" fall into the
            // "1" branch. A null argument throws NullPointerException, because equalsIgnoreCase is
            // called on it.
            if(_busiState.equalsIgnoreCase("3") ||
                    _busiState.equalsIgnoreCase("8") ||
                    _busiState.equalsIgnoreCase("10"))
            {
                busiState = "0";
            }
            else
            {
                busiState = "1";
            }
        }

        /**
         * Returns the reduced code "0" or "1" once setBusiState has run, or "" on a new record.
         */
        public String getBusiState() {
            return busiState;
        }

        public void setBusiStateDescription(String _busiStateDescription) {
            busiStateDescription = _busiStateDescription;
        }

        public String  getBusiStateDescription() {
            return busiStateDescription;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes eleven strings in a fixed order. A new field has to be added at the same
            // position here and in the parcel constructor.
            dest.writeString(busiTypeCode);
            dest.writeString(busiTypeName);
            dest.writeString(busiCode);
            dest.writeString(busiName);
            dest.writeString(stationId);
            dest.writeString(busiFlow);
            dest.writeString(busiTime);
            dest.writeString(payMoney);
            dest.writeString(balance);
            dest.writeString(busiState);
            dest.writeString(busiStateDescription);
        }
}
