// Stand-in for the app's server, which can't be had: the mobile-account services (login screen,
// registration, passwords, home page), answering what the app's screens send and parse.
package com.allevex.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Inner codes the screens react to: 1000 new user after an SMS login (opens the set-password page),
 * 1007 wrong password (dialog), 1021 password login of an unregistered number (switches to the SMS
 * tab), 60009 bind list of an unknown account (the home page stops retrying). Others only show the
 * description: 1001 bad input, 1002 already registered, 1003 number not verified by SMS, 1004 account
 * unknown or login expired, 1005 wrong SMS code.
 */
public final class MobileAccountServices {
    private MobileAccountServices() {
    }

    static void register(AppServer s) {
        s.services.put("PhoneIsRegister", new Service() {
            public JSONObject handle(Request r) {
                return Request.rows(one(r.store().account(r.get("BuExtend1")) != null ? "1" : "0"));
            }
        });
        s.services.put("SendVerificationCode", new Service() {
            public JSONObject handle(Request r) {
                String phone = phoneOf(r);
                if (phone == null) return Request.fail(1004, "账户不存在");
                if (!phone.matches("1\\d{10}")) return Request.fail(1001, "手机号格式有误");
                String code = r.store().issueSmsCode(phone);
                System.out.println("[stub SMS] " + phone + " <- " + code);
                return Request.ok();
            }
        });
        s.services.put("PhoneLogin", new Service() {
            public JSONObject handle(Request r) {
                String phone = phoneOf(r);
                if (phone == null) return Request.fail(1004, "账户不存在");
                Store.Account a = r.store().account(phone);
                if ("1".equals(r.get("nPwdFlag"))) {
                    if (a == null) return Request.fail(1021, "手机号尚未注册");
                    if (!a.password.equals(r.password("strPwd"))) return Request.fail(1007, "账号或密码错误");
                } else if ("2".equals(r.get("nPwdFlag"))) {
                    if (!r.store().useSmsCode(phone, r.get("strPwd"))) return Request.fail(1005, "验证码错误或已失效");
                    if (a == null) return Request.fail(1000, "新用户，请设置登录密码");
                    r.store().takeVerified(phone);
                } else {
                    return Request.fail(1001, "登录方式无效");
                }
                return loggedIn(r, a);
            }
        });
        s.services.put("PhoneReg", new Service() {
            public JSONObject handle(Request r) {
                String phone = r.get("strUserCode");
                if (r.store().account(phone) != null) return Request.fail(1002, "该手机号已注册");
                String pwd = r.password("strPwd");
                if (!validPassword(pwd)) return Request.fail(1001, "密码须为6至12位数字");
                if (!r.store().takeVerified(phone)) return Request.fail(1003, "请先通过短信验证码验证手机号");
                return loggedIn(r, r.store().addAccount(phone, pwd));
            }
        });
        s.services.put("PhoneModiPwd", new Service() {
            public JSONObject handle(Request r) {
                Store.Account a = certified(r);
                if (a == null) return Request.fail(1004, "登录已失效，请重新登录");
                if (!a.password.equals(r.password("strPwd"))) return Request.fail(1007, "原密码错误");
                return setPassword(a, r.password("strNewPwd"));
            }
        });
        s.services.put("PhoneResetPwd", new Service() {
            public JSONObject handle(Request r) {
                Store.Account a = certified(r);
                if (a == null) return Request.fail(1004, "登录已失效，请重新登录");
                return setPassword(a, r.password("strNewPwd"));
            }
        });
        s.services.put("AppBindListQuery", new Service() {
            public JSONObject handle(Request r) {
                Store.Account a = r.store().accountByOpenId(r.get("BuExtend1"));
                if (a == null) return Request.fail(60009, "账户不存在");
                List<String[]> rows = new ArrayList<String[]>();
                for (Store.Card c : r.store().cardsOf(a.phone)) rows.add(new String[] {masked(c.number), c.number, c.state});
                return Request.rows(rows);
            }
        });
        s.services.put("AdvertisementQuery", new Service() {
            public JSONObject handle(Request r) {
                return Request.rows(r.store().ads());
            }
        });
        s.services.put("HeartbeatTest", new Service() {
            public JSONObject handle(Request r) {
                Store.Account a = r.store().accountByOpenId(r.get("BuExtend1"));
                if (a == null) return Request.fail(1004, "账户不存在");
                String device = r.get("BuExtend2").isEmpty() ? r.meid : r.get("BuExtend2");
                boolean elsewhere = !a.loginMeid.isEmpty() && !a.loginMeid.equals(device);
                return Request.rows(one(elsewhere ? "0" : "1"));
            }
        });
        s.services.put("GetVersionInformation", new Service() {
            public JSONObject handle(Request r) {
                Store.Version v = r.store().version();
                return Request.rows(Collections.singletonList(new String[] {v.latest, v.notes, v.force ? "1" : "0", v.minVersion, v.notes}));
            }
        });
    }

    private static List<String[]> one(String cell) {
        return Collections.singletonList(new String[] {cell});
    }

    /** strUserCode is the phone number (VerCodeUserType "0" or none), or an app / card open id ("1"). */
    private static String phoneOf(Request r) {
        String user = r.get("strUserCode");
        if (!"1".equals(r.get("VerCodeUserType"))) return user;
        Store.Account a = r.store().accountByOpenId(user);
        if (a != null) return a.phone;
        Store.Card c = r.store().cardByOpenId(user);
        return c == null ? null : c.phone;
    }

    /** The account of strAppOpenID when strUserCode is its current accoCert. */
    private static Store.Account certified(Request r) {
        Store.Account a = r.store().accountByOpenId(r.get("strAppOpenID"));
        return a != null && !a.accoCert.isEmpty() && a.accoCert.equals(r.get("strUserCode")) ? a : null;
    }

    private static JSONObject loggedIn(Request r, Store.Account a) {
        r.store().login(a, r.meid);
        return Request.fields("strAppOpenID", a.openId, "strPinExpire", "0", "strAccoCert", a.accoCert,
                "strAccoCertValidTime", String.valueOf(Store.CERT_VALID_SECONDS));
    }

    private static JSONObject setPassword(Store.Account a, String pwd) {
        if (!validPassword(pwd)) return Request.fail(1001, "密码须为6至12位数字");
        a.password = pwd;
        return Request.ok();
    }

    private static boolean validPassword(String pwd) {
        return pwd != null && pwd.matches("\\d{6,12}");
    }

    /** The card number as the home page shows it (OrderInfo.formatCardNo spaces out the stars). */
    private static String masked(String number) {
        if (number.length() <= 8) return number;
        StringBuilder sb = new StringBuilder(number.substring(0, 4));
        for (int i = 8; i < number.length(); i++) sb.append('*');
        return sb.append(number.substring(number.length() - 4)).toString();
    }
}
