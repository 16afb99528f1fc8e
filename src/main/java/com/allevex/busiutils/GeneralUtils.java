/*
 * Static helpers for a business app: soft-keyboard and dialog helpers, device-ID lookup, request
 * building, digest checking and APK hashing. generateBusiMap builds a request's fields,
 * generateBusiEncryptMap runs each one through encryptBusiPacketItem, generateMapMD5 digests them,
 * and getPostString flattens them into a form body. generateResponseMap, checkMD5Validity and
 * decryptResponsePacket handle data returned by the server. The cipher is chosen on every call
 * from the security-method string held by the appEnv singleton, together with the key objects
 * stored there, so every encrypt and decrypt call depends on that shared state being set up first.
 * Other helpers build Intents that carry Bundles under fixed extra keys, and swap the nibbles of a
 * value to and from a hex string.
 */
package com.allevex.busiutils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cfca.mobile.messagecrypto.CodeException;
import com.raldetec.asch.universalkit.convertor.StringUtils;
import com.raldetec.asch.universalkit.datetimeutils.DateTimeUtils;
import com.raldetec.asch.universalkit.securityutils.MD5;
import com.raldetec.asch.universalkit.securityutils.domestic.sm3.SM3Utils;
import com.raldetec.asch.universalkit.utils.AppSoftInfo;
import com.raldetec.asch.universalkit.utils.HardwareInfo;
import com.raldetec.asch.universalkit.utils.JSONUtils;
import com.raldetec.asch.universalkit.utils.Logger;
import com.allevex.busimobile.MessageCryptoUtils;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.sysdata.CardAccount;
import com.allevex.sysdata.MobileAccount;
import com.allevex.utils.ConfigUtils;
import com.allevex.utils.ToastUitl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so the only state it reads is in appEnv, in config
 * files and in the installed package.
 */
public class GeneralUtils {

    //*********************************************************************************************
    //******************************** 键盘 ********************************
    //*********************************************************************************************

    /**
     * 显示软件盘
     */
    public static void showKeyBoard(Context context, final View focusView) {
        // The input method service can come back null, so the focus and show steps run only when
        // the manager exists.
        InputMethodManager imm =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The soft keyboard opens for the view that has focus, so focus has to move to
            // focusView before showSoftInput is called.
            focusView.requestFocus();
            imm.showSoftInput(focusView, 0);
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param context 上下文
     * @param decorView 窗体的绑定view
     */
    public static void hideKeyBoard(final Context context, final View decorView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Moving focus to the window's root view takes it away from any input field, and the
            // hide request uses that view's window token.
            decorView.requestFocus();
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /**
     * 判断手机号是否合法
     *
     * @param mobile mobile为要判断的字符串
     *
     * @return boolean 布尔值
     */
    public static boolean checkMobileNumber(String mobile) {
        if (mobile == null)
            return false;

        // The number must be exactly eleven ASCII digits beginning with 1. For example,
        // "13800000000" passes, while "+8613800000000" fails on the first character and
        // "1380000000" fails on length.
        return mobile.startsWith("1")
                && mobile.length() == 11 && mobile.matches("\\d+");
    }

    /**
     * 手机号格式错误提示框
     *
     * @param context 上下文
     */
    public static void showMobileNumberInvalid(Context context) {
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(context, true);
        builder.setTitle("温馨提示");
        builder.setMessage("手机号格式有误，请重新输入");
        builder.setPositiveButtonListener("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * 手机号格式错误提示Toast
     */
    public static void showMobileNumberInvalidToast() {
        ToastUitl.showToast("手机号格式有误，请重新输入");
    }

    //*********************************************************************************************
    //******************************** Busi设备码 ********************************
    //*********************************************************************************************

    /**
     * 获取设备码-Meid，两次获取均不合法时返回""
     *
     * @param context 上下文
     *
     * @return String 返回设备码meid
     */
    public static String getBusiDevID(Context context) {
        // HardwareInfo is queried a second time only when the first result fails isValidBusiDevID.
        // A value that is still invalid after the retry is logged and replaced with "".
        String busiDevID = HardwareInfo.getDeviceInfo(context, null);//第一次获取MEID
        if (!isValidBusiDevID(busiDevID)) {
            busiDevID = HardwareInfo.getDeviceInfo(context, null);//第二次获取MEID
        }

        if (!isValidBusiDevID(busiDevID)) {
            Logger.e(String.format("获取业务设备码失败"));
            busiDevID = "";
        }

        return busiDevID;
    }

    /**
     * 获取设备码-Meid，两次获取均不合法时返回""
     *
     * @param context 上下文
     * @param IDType 标识符
     *
     * @return String DeviceID
     */
    public static String getBusiDevID(Context context, String IDType) {
        // Works like the one-argument overload, but passes IDType through to HardwareInfo on both
        // attempts.
        String busiDevID = HardwareInfo.getDeviceInfo(context,IDType);//第一次获取MEID
        if(!isValidBusiDevID(busiDevID))
            busiDevID = HardwareInfo.getDeviceInfo(context,IDType);//第二次获取MEID

        if(!isValidBusiDevID(busiDevID)) {
            Logger.e(String.format("获取业务设备码失败"));
            busiDevID = "";
        }

        return busiDevID;
    }


    /**
     * 判断DeviceID是否合法，规则为非空且长度>=2
     *
     * @param busiDevID  设备码
     *
     * @return boolean true or false
     */
    private static boolean isValidBusiDevID(String busiDevID){
        // A value counts as valid only if it is not null and has at least two characters, so ""
        // and a single character are both rejected.
        return ((busiDevID != null) && (busiDevID.length() >= 2));
    }


    //*********************************************************************************************
    //******************************** 工具方法 ********************************
    //*********************************************************************************************


    /**
     * 获取区间内的随机数，包括上下限
     *
     * @param minNum 区间下限
     * @param maxNum 区间上限
     *
     * @return int 返回区间随机数
     */
    public static int getRandomRange(int minNum, int maxNum) {
        Random rnd = new Random();
        // Random.nextInt(n) returns 0 to n-1, so adding minNum makes both limits inclusive. For
        // example, min 3 and max 5 gives nextInt(3), which is 0 to 2, and the result is 3 to 5.
        // maxNum must not be less than minNum, because nextInt throws when its bound is not
        // positive.
        return rnd.nextInt(maxNum - minNum + 1) + minNum;
    }

    /**
     * 计算每月天数
     *
     * @param monthDate String类型的月份如 “2016-10”，自己规定的格式
     * @param formartDate 日期格式类似：yyyy-MM
     *
     * @return int 返回月份天数，解析失败返回0
     */
    public static int calculateDaysOfMonth(String monthDate, String formartDate){

        Calendar rightNow = Calendar.getInstance();
        int daysOfMonth = 0;

        try {//捕获异常
            // The text is parsed with the caller's pattern and the calendar is set to that
            // instant, so getActualMaximum gives the real length of that month. For example,
            // "2016-02" with "yyyy-MM" gives 29 because 2016 is a leap year.
            rightNow.setTime(new SimpleDateFormat(formartDate).parse(monthDate));
            daysOfMonth = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return daysOfMonth;
    }

    //*********************************************************************************************
    //******************************** 生成请求包 ********************************
    //*********************************************************************************************

    /**
     * 生成请求包
     *
     * @param requestId 请求交易码
     *
     * @return Map<String, String> 返回生成的请求包参数
     */
    public static Map<String, String> generateBusiMap(String requestId) {

        String channelID = appEnv.getInstance().getChannelID();

        Map<String, String> map = new HashMap<String, String>();
        // requestid, sourceid, time and meid are required fields. The other values come from the
        // appEnv singleton, HardwareInfo and AppSoftInfo at the time of the call.
        map.put("requestid", requestId);//必需
        map.put("sourceid", appEnv.getInstance().getSource_Id());//必需
        map.put("time", DateTimeUtils.get());//必需
        map.put("meid", appEnv.getInstance().getDeviceID());//必需
        map.put("version", AppSoftInfo.getVersion(appEnv.getInstance().getAppContext()));
        map.put("type", "1");
        // detail joins manufacturer, model, Android version and channel ID with "|" separators
        // into one value.
        map.put("detail", String.format("%s|%s|%s|%s",
                HardwareInfo.Manufacturer(),
                HardwareInfo.Model(),
                HardwareInfo.AndroidVersion(),
                channelID));

        // token is always empty here. getPostString and generateMapMD5 both drop empty values, so
        // token reaches neither the body nor the digest unless a caller fills it in later.
        map.put("token", "");
        // The match is case-insensitive, so any spelling of "CreateKey" leaves out appkey. Every
        // other request gets the SHA-1 of the APK file from getApkSha.
        if (!requestId.equalsIgnoreCase("CreateKey"))//createKey不需要传这个字段
            map.put("appkey", getApkSha(appEnv.getInstance().getAppContext()));

        return map;
    }

    /**
     * 生成业务数据加密Map，meid和sourceid不加密
     *
     * @param busiMap busiMap
     *
     * @return Map<String, String> map
     */
    public static Map<String, String> generateBusiEncryptMap(Map<String, String> busiMap) {
        Map<String, String> resultMap = new HashMap<String, String>();
        String key, value, crypt, resolve;
        Iterator iter = busiMap.keySet().iterator();
        while (iter.hasNext()) {
            key = (String) iter.next();
            value = busiMap.get(key);
            // meid and sourceid, matched in any letter case, are copied as they are. Every other
            // value is encrypted with the cipher currently set in appEnv.
            if (key.toLowerCase().equalsIgnoreCase("meid") || key.toLowerCase().equalsIgnoreCase("sourceid")) {
                crypt = value;
                resolve = "";
            } else {
                crypt = encryptBusiPacketItem(value);
                // In the AES and SM4 modes the new ciphertext is also run back through
                // decryptResponsePacket. In the "CFCA" mode that step is skipped.
                if(!appEnv.getInstance().getBusiSecurityMath().equalsIgnoreCase("CFCA")) {
                    resolve = decryptResponsePacket(crypt);
                }
                else {
                    resolve = "";
                }
            }

            // A null ciphertext is stored as "". An entry that ends up empty this way is later
            // dropped by getPostString and by generateMapMD5.
            resultMap.put(key, (crypt != null) ? crypt : "");
            Logger.e(String.format("【%s】生成加密的Map数据：key=[%s] 加密数据=[%s]",
                    appEnv.getInstance().getBusiSecurityMath(),String.valueOf(key),(crypt != null) ? crypt : ""));
        }
        return resultMap;
    }

    /**
     * 生成请求报文的摘要
     * @param postMap 要生成摘要的请求报文
     * @return SM3摘要的Base64字符串，或""
     */
    public static String generateMapMD5(Map<String, String> postMap) {
        StringBuilder signList = new StringBuilder();

        //生成【键名升序】Map键值索引
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        // Values that are null or contain only whitespace are left out. The rest go into a TreeMap
        // so they are read in ascending key order, which is case-sensitive: all uppercase keys
        // sort before lowercase ones.
        Set<String> keys = postMap.keySet();
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            //过滤掉空参数的上传
            String value = "";
            if (postMap.get(key) != null) {
                value = postMap.get(key);
            }
            if (value.trim().length() > 0)//value值为空的不参与签名
                treeMap.put(key, value);
        }

        // Only the values are joined, with no keys or separators, and the md5 entry is skipped in
        // any letter case. For example, {b:"2", a:"1", md5:"x", token:""} gives "12" before the
        // cipher suffix is added.
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            if (!entry.getKey().equalsIgnoreCase("md5")) {
                if (entry.getValue() != null)
                    signList.append(String.format("%s", entry.getValue()));
            }
            Logger.e(String.format("升序生成签名：[%s]", entry.getKey()));
        }

        // Adding Source_Id_Cipher at the end means the server can match the digest only if it
        // holds the same value.
        signList.append(appEnv.getInstance().getSource_Id_Cipher());//追加Source_Id_Cipher

        //---------- SM3************************
        if (signList.length() <= 0)
            return "";

        Logger.e("签名原文长度：" + signList.length());
        MD5.getMD5_Busi(signList.toString());
        // The result is the SM3 hash of the joined string, encoded in Base64. checkMD5Validity
        // recomputes it in the same way to compare against a received digest.
        String md5String = SM3Utils.encryptBase64(signList.toString());
        Logger.e("SM3-Base64摘要：[" + md5String + "]");
        //---------- SM3************************
        return md5String;
    }

    public static String getPostString(Map<String, String> postMap){
        // Uses UTF-8 and URL-encodes each value.
        return getPostString(postMap, "UTF-8", true);
    }

    /**
     * 把Map中对象转换为Post字符串
     * @param postMap 请求报文
     * @param encoding "UTF-8" or ""GBK"
     * @param encode  true 编码  false不编码
     * @return 返回字符串
     */
    public static String getPostString(Map<String, String> postMap, String encoding, boolean encode) {

        // A null or empty encoding falls back to "UTF-8".
        if (encoding == null || encoding.length() <= 0)
            encoding = "UTF-8";

        StringBuilder builder = new StringBuilder();
        Set keys = postMap.keySet();


        // Pairs come out in the map's own iteration order, so a HashMap gives no fixed order. Each
        // value must be non-null because length() is called on it.
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            String value = postMap.get(key);

            // Empty values are skipped entirely, and "&" is added only between pairs that are
            // written, so the result never starts or ends with "&".
            if (value.length() > 0) {//过滤掉空参数的上传
                if (builder.length() > 0) {
                    builder.append("&");
                }

                if (encode) {
                    try {
                        // Only values are URL-encoded and keys are written as they are. If the
                        // charset is not supported, the raw value is used instead.
                        value = URLEncoder.encode(value, encoding);//encode编码，防止中文出现异常
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                builder.append(String.format("%s=%s", key, value));
            }

        }
        return builder.toString();
    }

    /**
     * 加密各个业务字段
     *
     * @param plainbuf 原文
     *
     * @return String 密文
     */
    public static String encryptBusiPacketItem(String plainbuf) {
        String encryptbuf = "";
        // The method string from appEnv chooses the cipher: "AES" uses busiAes, "SM4ECBUtils" uses
        // sm4ECBUtils, and "CFCA" uses the message-crypto object with the organisation public key.
        // Any other value returns "".
        if (appEnv.getInstance().getBusiSecurityMath().equalsIgnoreCase("AES")) {
            encryptbuf = appEnv.getInstance().busiAes.encrypt(plainbuf);
        } else if (appEnv.getInstance().getBusiSecurityMath().equalsIgnoreCase("SM4ECBUtils")) {
            encryptbuf = appEnv.getInstance().sm4ECBUtils.encryptData_ECB(plainbuf);
        } else if (appEnv.getInstance().getBusiSecurityMath().equalsIgnoreCase("CFCA")) {
            // In the "CFCA" mode, null or empty input is not encrypted and "". If encryption
            // throws, the error is logged with its code and "" is returned.
            if (plainbuf != null && plainbuf.length() > 0) {
                try {
                    encryptbuf = MessageCryptoUtils.encryptMessage(appEnv.getInstance().messageCrypto, appEnv.getInstance().certPubKeyOrganization, plainbuf);
                } catch (CodeException e) {
                    e.printStackTrace();
                    Logger.e(String.format("CFCA加密异常：[%1$d]%2$s", e.getCode(),e.getMessage()));
                }
            }
        }
        return encryptbuf;
    }

    /**
     * 解密服务器返回的密文
     * @param encryptbuf 要解密的原文
     * @return 明文
     */
    public static String decryptResponsePacket(String encryptbuf){

        String resolveString;
        // Follows the same mode choice as encryptBusiPacketItem, so the appEnv method and keys
        // must be the same ones that produced the ciphertext.
        if (appEnv.getInstance().getBusiSecurityMath().equalsIgnoreCase("AES")) {
            resolveString = appEnv.getInstance().busiAes.decrypt(encryptbuf);
        }
        else if (appEnv.getInstance().getBusiSecurityMath().equalsIgnoreCase("SM4ECBUtils")) {
            resolveString = appEnv.getInstance().sm4ECBUtils.decryptData_ECB(encryptbuf);
        }
        else if (appEnv.getInstance().getBusiSecurityMath().equalsIgnoreCase("CFCA")) {
            String resolveStringCF = "";
            try {
                // If decryption throws, the code and ciphertext are logged and "" is returned. An
                // unknown mode also returns "".
                resolveStringCF = MessageCryptoUtils.decryptMessage(appEnv.getInstance().messageCrypto, appEnv.getInstance().certPubKeyOrganization, encryptbuf);
            } catch (CodeException e) {
                e.printStackTrace();
                Logger.e(String.format("CFCA解密异常：[原文:%1$s][%2$d]%3$s", encryptbuf,e.getCode(),e.getMessage()));
            }
            return resolveStringCF;
        }
        else {
            resolveString = "";
        }
        return resolveString;
    }


    /**
     * 根据返回的Json转成Map
     *
     * @param jsonString json字串
     *
     * @return Map<String, String> map
     */
    public static Map<String, String> generateResponseMap(String jsonString) {
        Map<String, String> resultMap = new HashMap<String, String>();
        JSONObject jsonObject;
        try {
            // Each top-level JSON key becomes a map entry, and a null value from JSONUtils is
            // stored as "". If the text cannot be parsed, the exception is printed and the map
            // comes back empty.
            jsonObject = new JSONObject(jsonString);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {//遍历键值
                String key = iterator.next().toString();// 获得key
                String value = JSONUtils.JsonGetString(jsonObject, key);
                if (value == null)
                    value = "";
                resultMap.put(key, value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultMap;
    }


    /**
     * 检查返回报文的MD5校验
     * @param resultMap 后台返回报文map
     * @return true or false
     */
    public static boolean checkMD5Validity(Map<String, String> resultMap){

        boolean valid;
        // The digest field may be spelled md5, MD5 or Md5. When it is missing the check fails at
        // once.
        if(getMd5Key(resultMap).length() > 0) {
            String oldMD5 = resultMap.get(getMd5Key(resultMap));
            // generateMapMD5 ignores the md5 entry, so recomputing over the whole received map
            // covers exactly the fields that were digested. Blank values are excluded on both
            // sides.
            String nowMD5 = generateMapMD5(resultMap);
            valid = oldMD5.equalsIgnoreCase(nowMD5);
        }
        else {
            valid = false;
            Logger.e("传入参数map中不包含MD5节点，默认返回false");
        }

        return valid;
    }

    public static String getMd5Key(Map<String, String> map){
        // The checks run in order and a later match overwrites an earlier one, so "Md5" wins over
        // "MD5", which wins over "md5". "" means no digest field is present.
        String key = "";
        if(map.containsKey("md5"))
            key = "md5";

        if(map.containsKey("MD5"))
            key = "MD5";

        if(map.containsKey("Md5"))
            key = "Md5";

        return key;//返回""说明map中不包含签名节点KEY
    }

    /**
     * 隐藏输入框软盘
     *
     * @param context 上下文
     * @param editText 控件
     */
    public static void hideEditTextSoftKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Unlike hideKeyBoard, this does not check the input method manager for null.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        // Focus goes back to the field after the keyboard is hidden, so the cursor stays there
        // without the keyboard showing.
        editText.requestFocus();//重新获取焦点
    }

    /**
     * 拨打电话
     * @param context 上下文
     * @param number  电话号码
     */
    public static void callServiceTel(Context context, String number){//拨打电话

        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, such
        // as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 显示剩余可用次数
     * @param context 上下文
     */
    public static void showSurplusValidCount(Context context, int surplusValidCount, int maxPwdWrongCount){
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(context, true);
        builder.setTitle("温馨提示");
        // The first %d is the number of tries left and the second is the limit. For example, (2,
        // 5) tells the user that two more tries are allowed and that more than five wrong entries
        // freezes the card.
        builder.setMessage(String.format("卡号或密码错误，还可输入%d次，错误超过%d次，该卡将被冻结",surplusValidCount,maxPwdWrongCount));
        builder.setPositiveButtonListener("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * 账户已冻结提示框
     * @param context 上下文
     * @param errorCount 错误次数
     * @param userPhoneNumber 联系客服电话
     */
    public static void showCardAccountLocked(final Context context, int errorCount, final String userPhoneNumber){
        ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(context, true);
        builder.setTitle("温馨提示");
        // A count of zero or less gives a general message that the card status is abnormal. A
        // positive count names how many wrong entries froze the card. Both messages add the
        // support number.
        if(errorCount <= 0) {
            builder.setMessage(String.format("该卡状态异常，暂不能登录，如需帮助请联系客服 %s", userPhoneNumber));
        }
        else {
            builder.setMessage(String.format("卡号或密码已错误%d次，该卡已被冻结，如需帮助请联系客服%s", errorCount,userPhoneNumber));
        }
        builder.setNegativeButtonListener("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The neutral button opens the dialer with the support number through callServiceTel, then
        // closes the dialog.
        builder.setNeutralButtonListener("联系客服",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GeneralUtils.callServiceTel(context, userPhoneNumber);
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    //*********************************************************************************************
    //******************************** Intent ********************************
    //*********************************************************************************************

    /**
     * 手机账户心跳检查，不带参数
     * @return Intent
     */
    public static Intent mobileHeartBeatCheck(){
        return mobileHeartBeatCheck(new Bundle());
    }

    /**
     * 手机账户心跳检查
     * @param bundle 传递的Bundle  意图，Activity跳转时传递额外参数
     * @return Intent
     */
    public static Intent mobileHeartBeatCheck(Bundle bundle){

        Intent intent = new Intent();
        // The receiver must read the Bundle back under the extra key "mobileMobileHeartBeatCheck".
        // Each Intent builder here uses its own key.
        intent.putExtra("mobileMobileHeartBeatCheck", bundle);

        return intent;
    }


    /**
     * 预付卡账户心跳检查，不带参数
     * @param mobileAccount 手机账户  意图，Activity跳转时传递额外参数
     * @param cardAccount   卡账户    意图，Activity跳转时传递额外参数
     * @return Intent
     */
    public static Intent cardAccountHeartBeatCheck(MobileAccount mobileAccount,CardAccount cardAccount){
        // A fresh empty Bundle is used, so the Intent carries only the accounts that are not null.
        return cardAccountHeartBeatCheck(new Bundle(), mobileAccount, cardAccount);
    }

    /**
     * 预付卡账户心跳检查
     * @param mobileAccount 手机账户  意图，Activity跳转时传递额外参数
     * @param bundle 传递的Bundle     意图，Activity跳转时传递额外参数
     * @param cardAccount 卡账户      意图，Activity跳转时传递额外参数
     * @return Intent
     */
    public static Intent cardAccountHeartBeatCheck(Bundle bundle, MobileAccount mobileAccount,CardAccount cardAccount){

        // The caller's Bundle is changed in place. Each account is added under the keys
        // "mobileAccount" and "cardAccount" only if it is not null, so the receiver must handle
        // either one being absent.
        if(mobileAccount != null) {
            Logger.e("预付卡账户心跳检查 mobileAccount 1");
            bundle.putParcelable("mobileAccount", mobileAccount);//本次登录手机账户的全部信息
            Logger.e("预付卡账户心跳检查 mobileAccount 2");
        }
        if(cardAccount != null){
            Logger.e("预付卡账户心跳检查 cardAccount 1");
            bundle.putParcelable("cardAccount", cardAccount);//查询到的卡账户信息，不是必须传递的
            Logger.e("预付卡账户心跳检查 cardAccount 2");
        }

        Intent intent = new Intent();
        // The Bundle is stored under "cardAccountHeartBeatCheck".
        intent.putExtra("cardAccountHeartBeatCheck", bundle);
        return intent;
    }

    /**
     * 预付卡账户登录存续期检查，不带参数
     * @param mobileAccount 手机账户  意图，Activity跳转时传递额外参数
     * @param cardAccount 卡账户      意图，Activity跳转时传递额外参数
     * @return Intent
     */
    public static Intent revalidateCardAccountQueryPwd(MobileAccount mobileAccount,CardAccount cardAccount){

        return revalidateCardAccountQueryPwd(new Bundle(), mobileAccount, cardAccount);
    }

    /**
     * 预付卡账户登录存续期检查
     * @param mobileAccount 手机账户  意图，Activity跳转时传递额外参数
     * @param bundle 传递的Bundle     意图，Activity跳转时传递额外参数
     * @param cardAccount 卡账户      意图，Activity跳转时传递额外参数
     * @return Intent
     */
    public static Intent revalidateCardAccountQueryPwd(Bundle bundle, MobileAccount mobileAccount,CardAccount cardAccount){

        // Uses the same account keys as cardAccountHeartBeatCheck, so the receiving side can read
        // the accounts the same way for both checks.
        if(mobileAccount != null) {
            Logger.e("预付卡账户登录存续期检查 mobileAccount 1");
            bundle.putParcelable("mobileAccount", mobileAccount);//mobileAccout实现了Parcelable接口
            Logger.e("预付卡账户登录存续期检查 mobileAccount 2");
        }

        if(cardAccount != null) {
            Logger.e("预付卡账户登录存续期检查 cardAccount 1");
            bundle.putParcelable("cardAccount", cardAccount);//cardAccount实现了Parcelable接口
            Logger.e("预付卡账户登录存续期检查 cardAccount 2");
        }


        Intent intent = new Intent();
        // The Bundle is stored under "revalidateCardAccountQueryPwd".
        intent.putExtra("revalidateCardAccountQueryPwd", bundle);
        return intent;
    }

    /**
     * APK版本检查退出，不带参数
     * @return Intent
     */
    public static Intent appVersionCheckExit(){

        return appVersionCheckExit(new Bundle());
    }

    /**
     * APK版本检查退出
     * @return Intent
     */
    public static Intent appVersionCheckExit(Bundle bundle){

        Intent intent = new Intent();
        // The Bundle is stored under "versionCheckUtils".
        intent.putExtra("versionCheckUtils", bundle);
        return intent;
    }

    //*********************************************************************************************
    //******************************** 文件 ********************************
    //*********************************************************************************************

    public static String getValueFromConfigFile(Context context, String configFileName, String spKey){
        // A missing key, reported by ConfigUtils as null, comes back as "", so callers cannot tell
        // a missing key from a stored empty string.
        ConfigUtils config = new ConfigUtils(context, configFileName);
        String  spValue = config.get(spKey);
        if(spValue == null)
            spValue = "";

        return spValue;
    }

    public static void setValueToConfigFile(Context context, String configFileName, String spKey, String spValue){
        ConfigUtils config = new ConfigUtils(context, configFileName);
        // Opens the named config store and writes the value under spKey.
        config.set(spKey,spValue);
    }

    //*********************************************************************************************
    //******************************** APK完整性对比 ********************************
    //*********************************************************************************************

    //DEX文件的CRC值的比对，比对结果未被使用
    public static void apkVerifyWithCRC(Context context, String dexCRC){
        String packageCodePath = context.getPackageCodePath();
        try {
            // The APK at getPackageCodePath is opened as a zip so the stored CRC-32 of the
            // classes.dex entry can be read from the archive without unpacking it.
            ZipFile zipFile = new ZipFile(packageCodePath);
            ZipEntry dexEntry = zipFile.getEntry("classes.dex");
            long newCrc = dexEntry.getCrc();
            zipFile.close();
            // String.valueOf writes the CRC in decimal digits, so dexCRC has to be in the same
            // decimal form to match.
            String dexCRCHex = String.valueOf(newCrc);


            Logger.e(String.format("得到classes.dex文件的CRC值：%s", dexCRCHex));
            dexCRCHex.equals(dexCRC);

        } catch (IOException e) {
            e.printStackTrace();

            Logger.e(String.format("得到classes.dex文件的CRC值：异常：%s", e.toString()));
        }
    }

    public static String getApkSha(Context context){
        String packageCodePath = context.getPackageCodePath();
        String signature = "";
        try {
            // The digest covers the whole APK file, read in 1 KB blocks.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] bytes = new byte[1024];
            int byteCount;
            FileInputStream fs = new FileInputStream(new File(packageCodePath));
            while ((byteCount = fs.read(bytes)) > 0) {
                md.update(bytes, 0, byteCount);
            }

            fs.close();
            // The signum 1 makes the digest read as a positive number. toString(16) drops leading
            // zeros, so the hex can be shorter than 40 characters; for example, a digest that
            // starts with byte 0x0A gives a string that starts with "a".
            BigInteger bigInt = new BigInteger(1, md.digest());

            signature = bigInt.toString(16);

            Logger.e("getApkSha",String.format("--------------- 计算APK的SHA-1成功=[%s]", signature));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("getApkSha",String.format("--------------- 计算APK的SHA-1异常：%s",e.toString()));
        }

        return signature;
    }

    //计算APK签名证书的SHA1（Base64）
    public static String getAppSign(Context context) {
        try {
            // Only the first signing certificate is hashed. Any exception, such as the package not
            // being found, is rethrown unchecked instead of returning a default value.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;

            byte[] cert = signatures[0].toByteArray();
            String snBase64 = calcSHA1(cert);

            return snBase64;


        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    //计算apk的校验码
    private static String calcSHA1(byte[] sig) throws Exception {
        MessageDigest sh = MessageDigest.getInstance("SHA1");
        sh.update(sig);
        byte[] publicKey = sh.digest();
        // A SHA-1 digest is 20 bytes, and NO_WRAP Base64 turns it into one 28-character line with
        // no newline.
        String pubKeyString = Base64.encodeToString(publicKey, Base64.NO_WRAP);
        Logger.e(String.format("calcSHA1 计算apk的校验码：base64=%s", pubKeyString));
        return pubKeyString;
    }


    /**
     * 生成中间证书的链接MK，生成策略是，把每个字节的高低4位互换后转成Hex字符串
     * @param pubMk 明文的中间证书的链接MK
     * @return 返回反转以后的字符串
     */
    public static String generateMiddlePubMk(String pubMk){
        StringBuilder reversalPubMk = new StringBuilder();
        // Each byte of the text in the platform default charset has its two 4-bit halves swapped
        // and is written as two lowercase hex digits. For example, 'A' (0x41) becomes 0x14 and is
        // written as "14".
        byte[] pubMkBytes = pubMk.getBytes();
        for (byte b : pubMkBytes) {
            byte eH = (byte) (b&0x0F);
            eH = (byte) (eH << 4);

            byte et = (byte) (b&0xF0);
            // Masking with 0xFF before the shift stops sign extension, so a high nibble such as
            // 0xF0 moves down to 0x0F instead of filling with ones.
            et = (byte) ((et & 0xFF) >> 4);

            String bStrReversal = String.format("%02x",(byte)(eH | et));//把反转后的字节转换成对应字符串
            reversalPubMk.append(bStrReversal);
        }

        return reversalPubMk.toString();
    }

    /**
     * 把反转过的Hex字符串转换回明文的中间证书的链接MK
     * @param strMK 接收的反转过的Hex字符串
     * @return 返回明文的中间证书的链接MK
     */
    public static String restoreMiddlePubMk(String strMK){

        StringBuilder Temptext = new StringBuilder();
        // This undoes generateMiddlePubMk: the hex is decoded and each byte has its nibbles
        // swapped back. For example, "14" gives 0x14, then 0x41, then 'A'.
        byte[] pubMkBytes = StringUtils.HexStr2Byte(strMK);
        for (byte b : pubMkBytes) {
            byte eH = (byte) (b&0x0F);
            eH = (byte) (eH << 4);

            byte et = (byte) (b&0xF0);
            et = (byte) ((et & 0xFF) >> 4);

            // Each restored byte becomes exactly one character, so the round trip returns the
            // input only when every character was a single byte.
            String bStrReversal = String.format("%c",(byte)(eH | et));
            Temptext.append(bStrReversal);
        }


        return Temptext.toString();
    }


    //*********************************************************************************************
    //******************************** 数据提取 ********************************
    //*********************************************************************************************

    /**
     * 获取渠道名
     *
     * @param context 上下文
     * @return 如果没有获取成功(没有对应值, 或者异常)，则返回值为空
     */
    public static String getChannelID(Context context) {
        String channelID = "";
        // The channel is read from the application's manifest meta-data under this fixed key.
        String metaKey = "UMENG_CHANNEL";

        if(context != null && !TextUtils.isEmpty(metaKey)){
            ApplicationInfo appInfo;
            try{
                PackageManager pm = context.getPackageManager();
                if(pm != null){
                    appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if(appInfo != null && appInfo.metaData != null){
                        // Bundle.getString returns this value as stored. The "" default stays only
                        // when there is no context, no package manager or no meta-data, or when
                        // the package lookup fails.
                        channelID = appInfo.metaData.getString(metaKey);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Logger.e("获取渠道名时异常：" + e.toString());
            }
        }

        Logger.e("返回的渠道名：" + channelID);
        return channelID;
    }

    /**
     * 是否需要初始化键盘
     * @param localErrorCode 本地错误或者报文错误码
     * @return 是：需要
     */
    public static boolean isNeedInitKeyboard(int localErrorCode) {

        // Returns true only for error codes 1007, 1037 and 1038, and false for every other code.
        return localErrorCode == 1007
                || localErrorCode  == 1037
                || localErrorCode  == 1038;
    }
}
