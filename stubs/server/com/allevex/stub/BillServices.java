// Stand-in for the app's server, which can't be had: the bill-payment services (cost units, arrears,
// payments from the card, numbers bound for auto-debit, payment history and invoice details), written
// from what the bill screens (busiactivity, jiaofeiyi) send and read back.
package com.allevex.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A unit's code is also its BusinessID (querysel answers it; payment, binding and history send it
 * back) and the requestid of its payment. Codes: 1001 wrong payment password, 2001 number unknown at
 * the unit, 3001 bill already paid, 3002 balance too low, 1004 card or token invalid, 1005 wrong SMS code,
 * 60009 not bound.
 */
public final class BillServices {
    private BillServices() {
    }

    static void register(final AppServer s) {
        s.services.put("BusinessIDQuery", new Service() {
            public JSONObject handle(Request r) {
                List<String[]> rows = new ArrayList<String[]>();
                for (String[] u : r.store().units(r.get("BuExtend1"))) rows.add(new String[] {u[1], u[2], "", u[4], u[3]});
                return Request.rows(rows);
            }
        });
        s.services.putIfAbsent("GetToken", new Service() {
            public JSONObject handle(Request r) {
                return Request.fields("token", r.store().newToken());
            }
        });
        s.services.put("JFYIsBindPayCodeQuery", new Service() {
            public JSONObject handle(Request r) {
                Store.Bound b = r.store().bound(r.get("BuExtend1"), r.get("BuExtend2"), r.get("BuExtend3"));
                return b == null ? Request.fail(60009, "未绑定") : Request.ok();
            }
        });
        s.services.put("AddSignByCardOpenID", new Service() {
            public JSONObject handle(Request r) {
                Store.Card c = r.store().cardByOpenId(r.get("strCardOpenID"));
                if (c == null) return Request.fail(1004, "卡账户无效");
                if ("1".equals(r.get("AutoFlag")) && !c.payPassword.equals(r.password("strPwd"))) return Request.fail(1001, "支付密码错误");
                r.store().addBound(c.openId, r.get("BusinessID"), r.get("ContractCode"), r.get("ContractName"), r.get("AutoFlag"));
                return Request.ok();
            }
        });
        s.services.put("JFYPayCodeQuery", new Service() {
            public JSONObject handle(Request r) {
                List<String[]> rows = new ArrayList<String[]>();
                for (Store.Bound b : r.store().boundOf(r.get("BuExtend1"))) {
                    String[] u = r.store().unit(b.unit);
                    rows.add(new String[] {b.unit, b.number, b.name, "", b.autoFlag, u == null ? "" : u[0], b.name});
                }
                return Request.rows(rows);
            }
        });
        s.services.put("JFYInsteadOfPayHistoryQuery", new Service() {
            public JSONObject handle(Request r) {
                List<String[]> rows = new ArrayList<String[]>();
                for (Store.Bound b : r.store().boundOf(r.get("BuExtend1"))) {
                    List<Store.Payment> ps = r.store().payments(b.cardOpenId, b.unit, b.number);
                    if (ps.isEmpty()) continue;
                    Store.Payment p = ps.get(ps.size() - 1);
                    String[] u = r.store().unit(p.unit);
                    rows.add(new String[] {p.unit, p.number, p.money, p.time, p.state, "", u == null ? "" : u[0]});
                }
                return Request.rows(rows);
            }
        });
        s.services.put("JFYPayHistoryQuery", new Service() {
            public JSONObject handle(Request r) {
                List<String[]> rows = new ArrayList<String[]>();
                for (Store.Payment p : r.store().payments(r.get("BuExtend1"), r.get("BuExtend2"), r.get("BuExtend3"))) {
                    String[] u = r.store().unit(p.unit);
                    rows.add(new String[] {u == null ? p.unit : u[2], p.time, p.unit, p.money, p.balance, p.state, p.number, p.flowId});
                }
                return Request.rows(rows);
            }
        });
        s.services.put("invoiceNew", new Service() {
            public JSONObject handle(Request r) throws Exception {
                Store.Payment p = r.store().payment(r.get("BusiFlowID"));
                if (p == null) return Request.fail(2001, "无此流水");
                String[] u = r.store().unit(p.unit);
                Store.Bill b = r.store().bill(p.unit, p.number);
                JSONObject o = Request.fields("BusiTypeID", u == null ? "" : u[0], "BusinessID", p.unit, "BusiName", u == null ? "" : u[2],
                        "PayMoney", p.money, "UserName", b == null ? "" : b.userName, "UserAddress", b == null ? "" : b.address,
                        "CardNo", p.number, "FlowID", p.flowId, "DateTime", p.time);
                o.put("DetailArray", new JSONArray().put(new JSONArray().put(p.contract).put(p.money)).toString());
                return o;
            }
        });
        s.services.put("DeleteSignByCardOpenID", new Service() {
            public JSONObject handle(Request r) {
                boolean removed = r.store().removeBound(r.get("strCardOpenID"), r.get("BusinessID"), r.get("ContractCode"));
                return removed ? Request.ok() : Request.fail(60009, "未绑定");
            }
        });
        s.services.put("SetAutoPayByCardOpenID", new Service() {
            public JSONObject handle(Request r) {
                Store.Card c = r.store().cardByOpenId(r.get("strCardOpenID"));
                Store.Bound b = r.store().bound(r.get("strCardOpenID"), r.get("BusinessID"), r.get("ContractCode"));
                if (c == null || b == null) return Request.fail(60009, "未绑定");
                if ("1".equals(r.get("AutoFlag")) && !c.payPassword.equals(r.password("strPwd"))) return Request.fail(1001, "支付密码错误");
                b.autoFlag = "1".equals(r.get("AutoFlag")) ? "1" : "0";
                return Request.ok();
            }
        });
    }

    /** Adds a cost unit of a business type; its code is the BusinessID and names its arrears query and payment. */
    public static void addUnit(AppServer s, String type, String code, String name, String payMode) {
        s.store().addUnit(type, code, name, payMode);
        s.services.put("querysel-" + code, ARREARS);
        s.services.put(code, PAY);
    }

    /** querysel-unit: the unpaid fees of ResoCode at the unit. */
    private static final Service ARREARS = new Service() {
        public JSONObject handle(Request r) throws Exception {
            String unit = r.requestid.substring("querysel-".length());
            Store.Bill b = r.store().bill(unit, r.get("ResoCode"));
            if (b == null) return Request.fail(2001, "未查询到该户号");
            JSONArray fees = new JSONArray();
            synchronized (r.store()) {
                for (String[] f : b.fees) fees.put(new JSONArray().put(f[0]).put(f[1]));
            }
            JSONObject o = Request.fields("BusinessID", unit, "UserName", b.userName, "UserAddress", b.address, "garbageCost", b.garbageCost, "MessageCode", b.messageCode);
            o.put("FeeItem", fees.toString());
            return o;
        }
    };

    /** The payment (requestid = the unit's BusinessID): token, payment password, then the fee BusiCode2 of number BusiCode1 (with no BusiCode2: PayMoney as a prestore) is paid from the card. */
    private static final Service PAY = new Service() {
        public JSONObject handle(Request r) {
            Store store = r.store();
            if (!store.useToken(r.get("token"))) return Request.fail(1004, "交易令牌无效");
            Store.Card c = store.cardByOpenId(r.get("User"));
            if (c == null) return Request.fail(1004, "卡账户无效");
            if (!c.payPassword.equals(r.password("Password"))) return Request.fail(1001, "支付密码错误");
            // the SMS code that a payment over the single limit carries goes to the card's phone
            if (!r.get("verificationCode").isEmpty() && !store.useSmsCode(c.phone, r.get("verificationCode"))) return Request.fail(1005, "验证码错误或已失效");
            synchronized (store) {
                Store.Bill b = store.bill(r.requestid, r.get("BusiCode1"));
                if (b == null) return Request.fail(2001, "未查询到该户号");
                boolean prestore = r.get("BusiCode2").isEmpty();
                String[] fee = prestore ? new String[] {"", r.get("PayMoney")} : null;
                for (String[] f : b.fees) if (f[0].equals(r.get("BusiCode2"))) fee = f;
                if (fee == null) return Request.fail(3001, "该账单已缴清");
                BigDecimal money = new BigDecimal(fee[1]);
                if (money.signum() <= 0 || money.compareTo(new BigDecimal(r.get("PayMoney"))) != 0) return Request.fail(1001, "缴费金额有误");
                BigDecimal balance = store.balance(c).subtract(money);
                if (balance.signum() < 0) return Request.fail(3002, "卡内余额不足");
                store.setBalance(c, balance);
                if (prestore) b.balance = new BigDecimal(b.balance).add(money).toPlainString();
                b.fees.remove(fee);
                Store.Payment p = new Store.Payment();
                p.cardOpenId = c.openId;
                p.unit = b.unit;
                p.number = b.number;
                p.contract = fee[0];
                p.money = fee[1];
                p.balance = c.subAccounts.get(0)[2];
                p.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                store.addPayment(p);
                return Request.fields("UserName", b.userName, "UserAddress", b.address, "PayMoney", p.money, "BusiCode1", b.number);
            }
        }
    };
}
