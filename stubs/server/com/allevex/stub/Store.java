// Stand-in for the app's server, which can't be had: its in-memory data, shaped by what the app's
// requests send and what its screens read back.
package com.allevex.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Accounts, cards, bindings, SMS codes, tokens, ads and the app version. All methods are synchronized. */
public final class Store {
    /** Seconds an accoCert stays valid (sent as strAccoCertValidTime). */
    public static final int CERT_VALID_SECONDS = 1800;

    public static final class Account {
        public String phone, password, openId;
        /** Issued anew at every login; the app sends it back as strUserCode to change or reset the password. */
        public String accoCert = "";
        /** meid of the device of the latest login ("" before any); the heartbeat of any other device answers "0". */
        public String loginMeid = "";
    }

    public static final class Card {
        public String number, queryPassword, payPassword, openId, name;
        /** "1" normal; anything else is shown as abnormal by the home page. */
        public String state = "1";
        /** Phone number of the account it is bound to, or null; card logins answer it as strPhone. */
        public String phone;
        /** Registration type, answered as nRegType: "1" registered by its holder, "0" not (single payments over 1000 refused). */
        public String regType = "1";
        /** Sub-accounts as {code, name, balance in yuan such as "12.50"}. */
        public final List<String[]> subAccounts = new ArrayList<String[]>();
        /** "1" once the holder has set the query / payment password; "0" forces the setup at login. */
        public String queryPinSet = "1", payPinSet = "1";
        /** Wrong query passwords in a row; at MAX_TRIES the card is frozen. */
        public int wrongTries;
        /** Issued at every card login; the app sends it back as strUserCode. */
        public String accoCert = "";
        /** Seconds a card login stays valid before the query password must be given again. */
        public int certValidSeconds = CERT_VALID_SECONDS;
        /** meid of the device of the latest card login; the card heartbeat of any other device answers "0". */
        public String loginMeid = "";
        /** Records as the record screen reads them: {time, code, name, number, unit, "-1" recharge or "1", money, balance, state ("3", "8" or "10" done, else failed), has detail "1", flow id}. */
        public final List<String[]> records = new ArrayList<String[]>();
        /** Invoice details by flow id: name, value, name, value ... (the fields invoiceNew answers). */
        public final Map<String, String[]> invoices = new HashMap<String, String[]>();
        /** Highest recharge in yuan. */
        public String rechargeQuota = "500.00";
    }

    /** Wrong query passwords allowed before a card is frozen. */
    public static final int MAX_TRIES = 5;

    public static final class Version {
        public String latest = "9.2.0", minVersion = "9.2.0", notes = "";
        public boolean force;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<String> verifiedPhones = new ArrayList<String>();
    private final List<String> tokens = new ArrayList<String>();
    private final List<String[]> ads = new ArrayList<String[]>();
    private Version version = new Version();
    private final List<String[]> units = new ArrayList<String[]>();
    private final List<Bill> bills = new ArrayList<Bill>();
    private final List<Payment> payments = new ArrayList<Payment>();
    private final List<Bound> bound = new ArrayList<Bound>();

    /** A bill account: a number at a cost unit, with its unpaid fees as {contract number, money in yuan} and its prestored money. */
    public static final class Bill {
        public String unit, number, userName, address, balance = "0.00";
        /** Answered with the arrears: the first fee's garbage fee, and the codes the payment sends back (BusiExtend, ExtInfo1). */
        public String garbageCost = "0", messageCode = "";
        public final List<String[]> fees = new ArrayList<String[]>();
    }

    /** A payment from a card to a number at a unit. */
    public static final class Payment {
        public String flowId, cardOpenId, unit, number, contract, money, balance, time;
        /** "3", "8" or "10" done, anything else failed. */
        public String state = "3";
    }

    /** A number bound to a card for bill payment; autoFlag "1" = auto-debit on. */
    public static final class Bound {
        public String cardOpenId, unit, number, name, autoFlag = "0";
    }
    /** Card businesses as {name, code, entry id}, and the cost units of each code as {code, name, id}, the order BusinessIDQuery answers in. */
    private final List<String[]> businesses = new ArrayList<String[]>();
    private final Map<String, List<String[]>> costUnits = new HashMap<String, List<String[]>>();

    // ---- accounts

    public synchronized Account addAccount(String phone, String password) {
        Account a = new Account();
        a.phone = phone;
        a.password = password;
        a.openId = "APP" + Crypto.randomDigits(13);
        accounts.put(phone, a);
        return a;
    }

    public synchronized Account account(String phone) {
        return accounts.get(phone);
    }

    public synchronized Account accountByOpenId(String openId) {
        for (Account a : accounts.values()) if (a.openId.equals(openId)) return a;
        return null;
    }

    /** Records a login of the account from a device and gives it a new accoCert. */
    public synchronized void login(Account a, String meid) {
        a.loginMeid = meid == null ? "" : meid;
        a.accoCert = Crypto.randomText(16);
    }

    // ---- SMS codes

    /** Issues a fresh 6-digit code for the phone (what the SMS would carry). */
    public synchronized String issueSmsCode(String phone) {
        String code = Crypto.randomDigits(6);
        smsCodes.put(phone, code);
        return code;
    }

    /** The code last sent to the phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Checks and uses up the phone's code; a right code also marks the phone as verified (for PhoneReg). */
    public synchronized boolean useSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        if (!verifiedPhones.contains(phone)) verifiedPhones.add(phone);
        return true;
    }

    /** True once per phone verified by an SMS code. */
    public synchronized boolean takeVerified(String phone) {
        return verifiedPhones.remove(phone);
    }

    // ---- cards and bindings

    public synchronized Card addCard(String number, String queryPassword, String payPassword, String balance) {
        Card c = new Card();
        c.number = number;
        c.queryPassword = queryPassword;
        c.payPassword = payPassword;
        c.openId = "CARD" + Crypto.randomDigits(12);
        c.name = "公交卡" + number.substring(Math.max(0, number.length() - 4));
        c.subAccounts.add(new String[] {"01", "基本账户", balance});
        cards.put(number, c);
        return c;
    }

    public synchronized Card card(String number) {
        return cards.get(number);
    }

    public synchronized Card cardByOpenId(String openId) {
        for (Card c : cards.values()) if (c.openId.equals(openId)) return c;
        return null;
    }

    public synchronized void bind(String phone, String cardNumber) {
        cards.get(cardNumber).phone = phone;
    }

    public synchronized void unbind(String cardNumber) {
        cards.get(cardNumber).phone = null;
    }

    public synchronized List<Card> allCards() {
        return new ArrayList<Card>(cards.values());
    }

    /** Cards bound to the phone, in the order they were added. */
    public synchronized List<Card> cardsOf(String phone) {
        List<Card> list = new ArrayList<Card>();
        for (Card c : cards.values()) if (phone.equals(c.phone)) list.add(c);
        return list;
    }

    // ---- tokens (GetToken hands them out, card services use them up)

    public synchronized String newToken() {
        String t = Crypto.randomText(24);
        tokens.add(t);
        return t;
    }

    public synchronized boolean useToken(String token) {
        return tokens.remove(token);
    }

    // ---- card businesses (the card home page's tiles)

    public synchronized void addBusiness(String name, String code, String entryId, String... costUnitNameCodeIds) {
        businesses.add(new String[] {name, code, entryId});
        List<String[]> units = new ArrayList<String[]>();
        for (int i = 0; i + 2 < costUnitNameCodeIds.length; i += 3) units.add(new String[] {costUnitNameCodeIds[i + 1], costUnitNameCodeIds[i], costUnitNameCodeIds[i + 2]});
        costUnits.put(code, units);
    }

    public synchronized List<String[]> businesses() {
        return new ArrayList<String[]>(businesses);
    }

    public synchronized List<String[]> costUnits(String code) {
        List<String[]> units = costUnits.get(code);
        return units == null ? new ArrayList<String[]>() : new ArrayList<String[]>(units);
    }

    // ---- ads and version

    /** An ad: the image address and the page a click opens ("" for none). */
    public synchronized void addAd(String imageUrl, String linkUrl) {
        ads.add(new String[] {imageUrl, linkUrl});
    }

    public synchronized List<String[]> ads() {
        return new ArrayList<String[]>(ads);
    }

    /** The current app version; notes may hold several lines joined by '|'. */
    public synchronized void setVersion(String latest, String minVersion, boolean force, String notes) {
        Version v = new Version();
        v.latest = latest;
        v.minVersion = minVersion;
        v.force = force;
        v.notes = notes;
        version = v;
    }

    public synchronized Version version() {
        return version;
    }

    // ---- bill payment

    /** A cost unit {business type, unit code, name, pay-fee mode, bind offer ("0": no auto-debit offer after a payment; unit(code) changes it)}. */
    public synchronized void addUnit(String type, String code, String name, String payMode) {
        units.add(new String[] {type, code, name, payMode, "1"});
    }

    public synchronized List<String[]> units(String type) {
        List<String[]> list = new ArrayList<String[]>();
        for (String[] u : units) if (u[0].equals(type)) list.add(u);
        return list;
    }

    public synchronized String[] unit(String code) {
        for (String[] u : units) if (u[1].equals(code)) return u;
        return null;
    }

    public synchronized Bill addBill(String unit, String number, String userName, String address) {
        Bill b = new Bill();
        b.unit = unit;
        b.number = number;
        b.userName = userName;
        b.address = address;
        bills.add(b);
        return b;
    }

    public synchronized Bill bill(String unit, String number) {
        for (Bill b : bills) if (b.unit.equals(unit) && b.number.equals(number)) return b;
        return null;
    }

    /** The card's balance in yuan (its first sub-account). */
    public synchronized java.math.BigDecimal balance(Card c) {
        return new java.math.BigDecimal(c.subAccounts.get(0)[2]);
    }

    public synchronized void setBalance(Card c, java.math.BigDecimal yuan) {
        c.subAccounts.get(0)[2] = yuan.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    public synchronized Payment addPayment(Payment p) {
        p.flowId = "F" + (100000 + payments.size());
        payments.add(p);
        return p;
    }

    public synchronized List<Payment> payments(String cardOpenId, String unit, String number) {
        List<Payment> list = new ArrayList<Payment>();
        for (Payment p : payments) {
            if (p.cardOpenId.equals(cardOpenId) && (unit == null || p.unit.equals(unit)) && (number == null || p.number.equals(number))) list.add(p);
        }
        return list;
    }

    public synchronized Payment payment(String flowId) {
        for (Payment p : payments) if (p.flowId.equals(flowId)) return p;
        return null;
    }

    public synchronized Bound bound(String cardOpenId, String unit, String number) {
        for (Bound b : bound) if (b.cardOpenId.equals(cardOpenId) && b.unit.equals(unit) && b.number.equals(number)) return b;
        return null;
    }

    public synchronized Bound addBound(String cardOpenId, String unit, String number, String name, String autoFlag) {
        Bound b = bound(cardOpenId, unit, number);
        if (b == null) {
            b = new Bound();
            b.cardOpenId = cardOpenId;
            b.unit = unit;
            b.number = number;
            bound.add(b);
        }
        b.name = name;
        b.autoFlag = autoFlag;
        return b;
    }

    public synchronized boolean removeBound(String cardOpenId, String unit, String number) {
        return bound.remove(bound(cardOpenId, unit, number));
    }

    public synchronized List<Bound> boundOf(String cardOpenId) {
        List<Bound> list = new ArrayList<Bound>();
        for (Bound b : bound) if (b.cardOpenId.equals(cardOpenId)) list.add(b);
        return list;
    }
}
