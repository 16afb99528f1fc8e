// Stand-in for the app's server, which can't be had: the card-account services (binding, card login,
// card home page, account centre, passwords, trading records, recharge quota), answering what the
// app's card screens send and parse.
package com.allevex.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Inner codes the screens react to: CardLogin / PhoneDelCard with a wrong password answer 1007 with
 * strExtInfo1 "max|wrong" (the app reads 3 or fewer tries left as a warning) and nUserStatus "3" once
 * the card is frozen; PhoneAddCard 1012 card bound to another number, 1013 phone mismatch, 1035 card
 * abnormal. Others only show the description: 1001 bad input, 1004 unknown account or card / expired
 * login, 1006 token invalid.
 */
public final class CardServices {
    private CardServices() {
    }

    static void register(AppServer s) {
        s.services.put("GetToken", new Service() {
            public JSONObject handle(Request r) {
                return Request.fields("token", r.store().newToken());
            }
        });
        s.services.put("CardLogin", new Service() {
            public JSONObject handle(Request r) {
                if (!r.store().useToken(r.get("token"))) return Request.fail(1006, "交易凭证无效");
                Store.Card c = r.store().card(r.get("strUserCode"));
                if (c == null) return Request.fail(1004, "卡号不存在");
                JSONObject refused = checkPassword(c, r.password("strPwd"));
                return refused != null ? refused : loggedIn(r, c);
            }
        });
        s.services.put("CardIsBindingQuery", new Service() {
            public JSONObject handle(Request r) {
                Store.Account a = r.store().accountByOpenId(r.get("BuExtend1"));
                Store.Card c = r.store().card(r.get("BuExtend2"));
                boolean bound = a != null && c != null && a.phone.equals(c.phone);
                return Request.rows(one(bound ? "1" : "0"));
            }
        });
        s.services.put("PhoneAddCard", new Service() {
            public JSONObject handle(Request r) {
                Store.Account a = r.store().accountByOpenId(r.get("strAppOpenID"));
                if (a == null || !a.accoCert.equals(r.get("strUserCode"))) return Request.fail(1013, "手机账户与登录信息不符");
                Store.Card c = r.store().card(r.get("cardCode"));
                if (c == null) return Request.fail(1004, "卡号不存在");
                if (!"1".equals(c.state)) return Request.fail(1035, "该卡状态异常");
                if (c.phone != null && !c.phone.equals(a.phone)) return Request.fail(1012, "该卡已被其他账号绑定");
                JSONObject refused = checkPassword(c, r.password("cardPwd"));
                if (refused != null) return refused;
                r.store().bind(a.phone, c.number);
                return loggedIn(r, c);
            }
        });
        s.services.put("PhoneDelCard", new Service() {
            public JSONObject handle(Request r) {
                Store.Card c = r.store().cardByOpenId(r.get("strCardOpenID"));
                if (c == null) return Request.fail(1004, "卡号不存在");
                JSONObject refused = checkPassword(c, r.password("cardPwd"));
                if (refused != null) return refused;
                r.store().unbind(c.number);
                return Request.ok();
            }
        });
        s.services.put("CardLoginByAccoCert", new Service() {
            public JSONObject handle(Request r) {
                if (!r.store().useToken(r.get("token"))) return Request.fail(1006, "交易凭证无效");
                Store.Card c = certified(r);
                return c == null ? Request.fail(1004, "登录已失效，请重新登录") : loggedIn(r, c);
            }
        });
        s.services.put("BusinessTypeQuery", new Service() {
            public JSONObject handle(Request r) {
                return Request.rows(r.store().businesses());
            }
        });
        // the bill-payment units answer for business types that the card tiles don't list
        final Service billUnits = s.services.get("BusinessIDQuery");
        s.services.put("BusinessIDQuery", new Service() {
            public JSONObject handle(Request r) throws Exception {
                List<String[]> units = r.store().costUnits(r.get("BuExtend1"));
                return units.isEmpty() && billUnits != null ? billUnits.handle(r) : Request.rows(units);
            }
        });
        s.services.put("CardHeartbeatTest", new Service() {
            public JSONObject handle(Request r) {
                Store.Card c = r.store().cardByOpenId(r.get("BuExtend1"));
                if (c == null) return Request.fail(1004, "卡号不存在");
                boolean elsewhere = !c.loginMeid.isEmpty() && !c.loginMeid.equals(r.meid);
                return Request.rows(one(c.phone == null || elsewhere ? "0" : "1"));
            }
        });
        s.services.put("QueryCardByCardOpenID", new Service() {
            public JSONObject handle(Request r) {
                Store.Card c = r.store().cardByOpenId(r.get("BuExtend1"));
                return c == null ? Request.fail(1004, "卡号不存在") : Request.rows(one(c.number));
            }
        });
        s.services.put("CardModiPwd", new Service() {
            public JSONObject handle(Request r) {
                Store.Card c = certified(r);
                if (c == null) return Request.fail(1004, "登录已失效，请重新登录");
                boolean pay = "2".equals(r.get("nPwdFlag"));
                String old = r.password("strPwd"), pwd = r.password("strNewPwd");
                if (!(pay ? c.payPassword : c.queryPassword).equals(old)) return Request.fail(1007, "原密码错误");
                return setPassword(c, pay, pwd);
            }
        });
        s.services.put("CardResetPwd", new Service() {
            public JSONObject handle(Request r) {
                Store.Card c = certified(r);
                if (c == null) return Request.fail(1004, "登录已失效，请重新登录");
                return setPassword(c, "2".equals(r.get("nPwdFlag")), r.password("strNewPwd"));
            }
        });
        s.services.put("CardTransactionHistoryQuery", new Service() {
            public JSONObject handle(Request r) {
                Store.Card c = r.store().cardByOpenId(r.get("BuExtend1"));
                if (c == null) return Request.fail(1004, "卡号不存在");
                String from = r.get("BuExtend2"), to = r.get("BuExtend3");
                List<String[]> rows = new ArrayList<String[]>();
                synchronized (r.store()) {
                    for (String[] row : c.records) if (row[0].compareTo(from) >= 0 && row[0].compareTo(to) <= 0) rows.add(row);
                }
                return Request.rows(rows);
            }
        });
        // invoices of bill payments are the bill-payment part's
        final Service billInvoice = s.services.get("invoiceNew");
        s.services.put("invoiceNew", new Service() {
            public JSONObject handle(Request r) throws Exception {
                String flow = r.get("BusiFlowID");
                synchronized (r.store()) {
                    for (Store.Card c : allCards(r)) {
                        String[] fields = c.invoices.get(flow);
                        if (fields != null) return Request.fields(fields);
                    }
                }
                return billInvoice != null ? billInvoice.handle(r) : Request.fail(1004, "交易流水不存在");
            }
        });
        s.services.put("QueryCardRechargeQuota", new Service() {
            public JSONObject handle(Request r) {
                Store.Card c = r.store().cardByOpenId(r.get("BuExtend1"));
                return c == null ? Request.fail(1004, "卡号不存在") : Request.rows(one(c.rechargeQuota));
            }
        });
    }

    private static List<String[]> one(String cell) {
        return Collections.singletonList(new String[] {cell});
    }

    /** Cards bound to any account (invoiceNew names only the flow). */
    private static List<Store.Card> allCards(Request r) {
        List<Store.Card> list = new ArrayList<Store.Card>();
        Store.Account a = r.store().accountByOpenId(r.get("strAppOpenID"));
        if (a != null) list.addAll(r.store().cardsOf(a.phone));
        return list.isEmpty() ? r.store().allCards() : list;
    }

    /** Null when the query password is right; else the refusal with the tries, freezing the card at MAX_TRIES. */
    private static JSONObject checkPassword(Store.Card c, String pwd) {
        synchronized (c) {
            if (c.wrongTries < Store.MAX_TRIES && c.queryPassword.equals(pwd)) {
                c.wrongTries = 0;
                return null;
            }
            if (c.wrongTries < Store.MAX_TRIES) c.wrongTries++;
            boolean frozen = c.wrongTries >= Store.MAX_TRIES;
            JSONObject o = Request.fail(1007, frozen ? "密码错误次数过多，卡片已冻结" : "查询密码错误");
            try {
                o.put("nUserStatus", frozen ? "3" : "1");
                o.put("strExtInfo1", Store.MAX_TRIES + "|" + c.wrongTries);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return o;
        }
    }

    /** The card of strCardOpenID when strUserCode is its current accoCert. */
    private static Store.Card certified(Request r) {
        Store.Card c = r.store().cardByOpenId(r.get("strCardOpenID"));
        return c != null && !c.accoCert.isEmpty() && c.accoCert.equals(r.get("strUserCode")) ? c : null;
    }

    private static JSONObject loggedIn(Request r, Store.Card c) {
        StringBuilder codes = new StringBuilder(), names = new StringBuilder(), balances = new StringBuilder();
        synchronized (r.store()) {
            c.accoCert = c.number + Crypto.randomText(14);
            c.loginMeid = r.meid == null ? "" : r.meid;
            for (String[] sub : c.subAccounts) {
                String sep = codes.length() == 0 ? "" : "|";
                codes.append(sep).append(sub[0]);
                names.append(sep).append(sub[1]);
                balances.append(sep).append(sub[2]);
            }
        }
        return Request.fields("nPayPinType", c.payPinSet, "nQryPinType", c.queryPinSet, "strAccoCert", c.accoCert,
                "strAccoCertValidTime", String.valueOf(c.certValidSeconds), "strAccoList", codes.toString(),
                "strAccoNameList", names.toString(), "strBalanceList", balances.toString(), "strCardOpenID", c.openId,
                "strPayPinExpire", "", "strQryPinExpire", "", "strCardName", c.name,
                "strPhone", c.phone == null ? "" : c.phone, "nRegType", c.regType);
    }

    private static JSONObject setPassword(Store.Card c, boolean pay, String pwd) {
        if (pwd == null || !pwd.matches("\\d{6}")) return Request.fail(1001, "密码须为6位数字");
        if (pay) {
            c.payPassword = pwd;
            c.payPinSet = "1";
        } else {
            c.queryPassword = pwd;
            c.queryPinSet = "1";
        }
        return Request.ok();
    }
}
