/*
 * Static helpers for the app's request layer and screens. They build the common request parameter
 * map, encrypt its values, sign a map with an MD5 digest over its values sorted by key plus the
 * app secret, check that signature on received maps, and turn maps into URL query strings.
 * buildRequestParams produces the base map, and encryptMap, signParams and buildQueryString each
 * take a map of that shape. encryptMap leaves meid and sourceid readable, and both signParams and
 * buildQueryString drop empty values such as the blank token. encryptValue and decryptValue share
 * one switch on appEnv's getLoginName value, and the appEnv singleton supplies the secret, the
 * device IDs and the cipher objects. Other helpers build intents that carry a bundle under a fixed
 * extra key, read and write a cached property file, show dialogs, and handle dates, device codes,
 * phone numbers and hex.
 */
package com.allevex.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.app.sdk.core.util.NumberParser;
import com.app.sdk.core.crypto.DigestUtils;
import com.allevex.time.DateUtils;
import com.allevex.json.AppUtils;
import com.allevex.json.DeviceInfo;
import com.allevex.json.JsonUtils;
import com.allevex.json.Logger;
import com.allevex.busimobile.appEnv;
import com.allevex.customcontrols.ThreeButtonDialog;
import com.allevex.model.CardInfo;
import com.allevex.model.OrderInfo;
import com.allevex.ui.CachePropertyFile;
import com.allevex.ui.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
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
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper 
{
	/**
	 * 获得指定月份的天数
	 * @param strDate 传入的日期 格式：2017-06或者2017-06-01
	 * @param pattern 传入的格式, 格式 yyyy-MM 或者 yyyy-MM-dd
	 * @return 返回天数
	 */
	public static int getDaysInMonth(String strDate, String pattern) 
	{
		int result = 0;
		Calendar calendar = Calendar.getInstance();  
		try 
		{  
			// SimpleDateFormat uses the default locale and strDate must match pattern. For
			// example, "2017-02" with "yyyy-MM" parses to 1 Feb 2017, and getActualMaximum then
			// gives 28. A mismatch throws ParseException, and the method returns the initial 0.
			calendar.setTime(new SimpleDateFormat(pattern).parse(strDate));  // 按照传入的模式解析字符串日期
			result = calendar.getActualMaximum(Calendar.DATE);
		} 
		catch (ParseException e) 
		{  
			e.printStackTrace();  
		}  
		
		return result; 
	}
		
	/**
	 * 构建MobileHeartBeat服务的意图
	 * @param parameterBundle - Bundle包
	 * @return 返回Intent对象
	 */
	public static Intent buildMobileHeartBeatIntent(Bundle parameterBundle)
	{
		Intent intent = new Intent();
		// The whole bundle is stored as one nested extra under a fixed key; no action or component
		// is set on the intent here.
		intent.putExtra("mobileMobileHeartBeatCheck", parameterBundle);
		return intent;
	}
	
	/**
	 * 构建预付卡账户MobileHeartBeat服务的意图
	 * @param parameterBundle - Bundle包
	 * @param mobileAccountInfo  - 手机号账户对象，可以传入null
	 * @param cardAccountInfo  - 预付卡账户对象，可以传入null
	 * @return 返回Intent对象
	 */
	public static Intent buildCardAccountHeartBeatIntent(Bundle parameterBundle, CardInfo mobileAccountInfo, OrderInfo cardAccountInfo)
	{
		// A null account is simply left out. The caller's bundle is modified in place, so reusing
		// a bundle carries earlier entries into the new intent.
		if (mobileAccountInfo != null)
		{
			Logger.logMessage("预付卡账户心跳检查 mobileAccount 1");
			parameterBundle.putParcelable("mobileAccount", mobileAccountInfo);
			Logger.logMessage("预付卡账户心跳检查 mobileAccount 2");
		}
		
		if (cardAccountInfo != null)
		{
			Logger.logMessage("预付卡账户心跳检查 cardAccount 1");
			parameterBundle.putParcelable("cardAccount", cardAccountInfo);
			Logger.logMessage("预付卡账户心跳检查 cardAccount 2");
		}
		
		Intent intent = new Intent();
		intent.putExtra("cardAccountHeartBeatCheck", parameterBundle);
		return intent;
	}
	
	/**
	 * 构建预付卡账户MobileHeartBeat服务的意图
	 * @param mobileAccountInfo  - 手机号账户对象，可以传入null
	 * @param cardAccountInfo  - 预付卡账户对象，可以传入null
	 * @return 返回Intent对象
	 */
	public static Intent buildCardAccountHeartBeatIntent(CardInfo mobileAccountInfo, OrderInfo cardAccountInfo)
	{
		Bundle parameterBundle = new Bundle();
		return buildCardAccountHeartBeatIntent(parameterBundle, mobileAccountInfo, cardAccountInfo);
	}
	
	/**
	 * 获取客户设备编码，如果取不到，则返回""
	 * @param context - 上下文操作
	 * @param deviceCode - 传入的设备编码
	 * @return 返回账户设备编码，如果取不到，则返回""
	 */
	public static String getBusinessDeviceCode(Context context, String deviceCode)
	{
		String value = DeviceInfo.getDeviceCode(context, deviceCode);
		// A code counts as valid only with at least two characters. One retry is made, then the
		// method falls back to "" with a log entry, so it never returns null.
		if (!isValidValue(value))
		{
			// 重试一次
			value = DeviceInfo.getDeviceCode(context, deviceCode);
		}
		
		if (!isValidValue(value))
		{
			value = "";
			String logBrief = String.format("获取业务设备码失败");
			Logger.logMessage(logBrief);
		}
		
		return value;
	}
	
	/**
	 * 判断值是否有效（长度大于等于2认为有效） 
	 * @param value 需要判断的值
	 * @return 有效返回true，否则返回false
	 */
	private static boolean isValidValue(String value)
	{
		if (value == null)
			return false;
		
		// For example, "A" fails and "AB" passes.
		return value.length() >= 2;
	}
	
	/**
	 * 获得空间存储的值
	 * @param context - 上下文
	 * @param propFileName - 属性文件名称
	 * @param key - 存储关键字
	 * @return String类型，如果没有则返回""
	 */
	public static String getStoredValue(Context context, String propFileName, String key)
	{
		String value = null;
		// A new CachePropertyFile is created on every call, so this class keeps nothing between
		// reads and writes.
		CachePropertyFile propertyFile = new CachePropertyFile(context, propFileName);
		value = propertyFile.getProperty(key);
		// A missing key and a stored empty string both come back as "".
		if (value == null)
		{
			value = "";
		}
		
		return value;
	}
	
	/**
	 * 缓存数据
	 * @param context - 上下文
	 * @param propFileName - 属性文件名称
	 * @param key - 存储的关键字
	 * @param value - 存储的值
	 */
	public static void storeValue(Context context, String propFileName, String key, String value)
	{
		CachePropertyFile propertyFile = new CachePropertyFile(context, propFileName);
		propertyFile.setProperty(key, value);
	}
	
	
     /**
      * 将Map存储的参数名称和参数值，转换成URL参数串
      * @param params - 参数表
	  * @param encodeName - 编码名称
	  * @param isRequireEncode - 是否对参数值进行URL编码
      * @return URL参数串
      */
     public static String buildQueryString(Map<String, String> params, String encodeName, boolean isRequireEncode) {
		 // A null or empty charset name falls back to UTF-8.
		 if (encodeName == null || encodeName.length() <= 0) {
			 encodeName = "UTF-8";
		 }

         StringBuilder paramStr = new StringBuilder();
         Set<String> keySet = params.keySet();
         // Pairs follow the map's own iteration order, so a HashMap gives no fixed order. Only
         // values are encoded, never keys.
         for (String key : keySet) {
             String value = params.get(key);
                // Empty values are skipped entirely, so the blank token from buildRequestParams
                // never reaches the query string.
                if (value.length() <= 0)
                    continue;

                // "&" goes before every pair except the first written one. Skipped values
                // therefore leave no stray separators.
                if (paramStr.length() > 0) {
                	paramStr.append("&");
                }

				if (isRequireEncode) {
					try {
						// For example, {"a":"x y"} encodes to "a=x+y". If the charset name is
						// unsupported, the exception is printed and the raw value is appended
						// instead.
						value = URLEncoder.encode(value, encodeName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

                paramStr.append(String.format("%s=%s", key, value));

         }

         return paramStr.toString();
	}
	 
	/**
	 * 对参数表中的值进行加密（meid和sourceid除外），并放到新的Map中返回
	 * @param sourceParams - 原数据
	 * @return  加密之后的数据
	 */
	public static Map<String, String> encryptMap(Map<String, String> sourceParams)
	{
		// Results go into a new HashMap; the source map is only read.
		Map<String, String> dest = new HashMap<String, String>();
		
		Set<String> keySet = sourceParams.keySet();
		for (String key : keySet)
		{
			String paramValue = sourceParams.get(key);
			String encryptValue = "";
			String decryptValue = "";
			
			// meid and sourceid, matched case-insensitively, pass through as plain text. Every
			// other value goes through encryptValue, which yields "" when no cipher type matches.
			if (key.toLowerCase().equalsIgnoreCase("meid") || key.toLowerCase().equalsIgnoreCase("sourceid"))
			{
				encryptValue = paramValue;
			}
			else
			{
				encryptValue = encryptValue(paramValue);
				decryptValue = decryptValue(encryptValue);
			}
			
			// A null cipher result is stored as "", so the returned map holds no null values.
			if (encryptValue == null)
			{
				encryptValue = "";
			}
			
			dest.put(key, encryptValue);
			// Each key is logged with its encrypted value, tagged with the dataCache name.
			String logBrief = String.format("【%s】生成加密的Map数据：key=[%s] 加密数据=[%s]", 
										appEnv.getInstance().dataCache.getName(),
									     	key, encryptValue);
			Logger.logMessage(logBrief);
		}

		return dest;
	}
	
	
	/**
	 * 显示手机号格式有误的吐司提示
	 */
	public static void showInvalidPhoneToast()
	{
		ToastUtil.showToast("手机号格式有误，请重新输入");
	}

	/**
	 * 显示手机号格式有误的警告
	 * @param context - 上下文
	 */
	public static void showPhoneFormatErrorDialog(Context context) 
	{
		ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(context, true);
		builder.setTitle("温馨提示");
		builder.setMessage("手机号格式有误，请重新输入");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示卡号或密码错误时的提示（剩余次数，和冻结前允许的错误次数）
	 * @param context	- 上下文
	 * @param lockedCount	- 剩余可输入次数
	 * @param errorCount	- 允许的最大错误次数
	 */
	@SuppressLint("DefaultLocale")
	public static void showCardLockedDialog(Context context, int lockedCount, int errorCount) 
	{
		ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(context, true);
		builder.setTitle("温馨提示");
		// For example, lockedCount 2 and errorCount 5 produce a message of 2 tries left and
		// freezing after more than 5 errors. SuppressLint covers String.format using the default
		// locale.
		String tips = String.format("卡号或密码错误，还可输入%d次，错误超过%d次，该卡将被冻结", lockedCount, errorCount);
		builder.setMessage(tips);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 卡已经被冻结的弹出框
	 * @param context - 上下文
	 * @param errorCount - 当前错误次数
	 * @param serviceTel - 服务电话
	 */
	@SuppressLint("DefaultLocale")
	public static void showCardFrozenDialog(final Context context, int errorCount, final String serviceTel)
	{
		ThreeButtonDialog.Builder builder = new ThreeButtonDialog.Builder(context, true);
		builder.setTitle("温馨提示");
		String tips = String.format("卡号或密码已错误%d次，该卡已被冻结，如需帮助请联系客服%s", errorCount, serviceTel);
		// A count of zero or less replaces the text with an abnormal-status message that shows no
		// count, only the service number.
		if (errorCount <= 0)
		{
			tips = String.format("该卡状态异常，暂不能登录，如需帮助请联系客服 %s", serviceTel);
		}
		
		builder.setMessage(tips);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		// This button opens the dialer through dialPhone. context and serviceTel are final so the
		// anonymous listener can capture them.
		builder.setNeutralButton("联系客服", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				RequestHelper.dialPhone(context, serviceTel);
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * 隐藏键盘，并且请求焦点
	 * @param context - 上下文
	 * @param editor - 输入框
	 */
	public static void hideKeyboard(Context context, EditText editor)
	{
		InputMethodManager imm = 
				(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The editor's window token tells the input method which window to hide the keyboard from;
		// focus is requested afterwards.
		imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
		editor.requestFocus();
	}
	
	/**
	 * 判断手机号是否有效
	 * @param phoneNumber 手机号
	 * @return 有效返回true，否则返回false
	 */
	public static boolean isValidPhoneNumber(String phoneNumber)
	{
		if (phoneNumber == null) 
		{
			return false;
		}
		
		// All three checks must hold. "13800138000" passes; a 10-digit number, or one starting
		// with "2", fails.
		return phoneNumber.startsWith("1") && phoneNumber.length() == 11 && phoneNumber.matches("\\d+");
	}
	
	/***
	 * 构建缺省的MobileHeartBeat意图
	 * @return 返回Intent
	 */
	public static Intent buildDefaultHeartBeatIntent()
	{
		Bundle paramBundle = new Bundle();
		// Same extra key as buildMobileHeartBeatIntent, but with an empty bundle.
		return buildMobileHeartBeatIntent(paramBundle);
	}
	
	/**
	 * 构建VersionCheckUtils服务的意图
	 * @param parameterBundle Bundle包
	 * @return 返回Intent对象
	 */
	public static Intent buildVersionCheckIntent(Bundle parameterBundle)
	{
		Intent intent = new Intent();
		intent.putExtra("versionCheckUtils", parameterBundle);
		return intent;
	}
	
	/**
	 * 构建验证账户存续期的意图类，用来查询存续期状态
	 * @param parameterBundle - parameterBundle传入参数
	 * @param mobileAccountInfo  - 手机号账户对象
	 * @param cardAccountInfo  - 预付卡账户对象
	 * @return 返回Intent对象
	 */
	public static Intent buildRevalidateCardAccountIntent(Bundle parameterBundle, CardInfo mobileAccountInfo, OrderInfo cardAccountInfo)
	{
		if (mobileAccountInfo != null)
		{
			Logger.logMessage("预付卡账户登录存续期检查 mobileAccount 1");
			parameterBundle.putParcelable("mobileAccount", mobileAccountInfo);
			Logger.logMessage("预付卡账户登录存续期检查 mobileAccount 2");
		}
		
		if (cardAccountInfo != null)
		{
			Logger.logMessage("预付卡账户登录存续期检查 cardAccount 1");
			parameterBundle.putParcelable("cardAccount", cardAccountInfo);
			Logger.logMessage("预付卡账户登录存续期检查 cardAccount 2");
		}
		
		Intent intent = new Intent();
		// Same bundle layout as the heartbeat builder, but under its own extra key.
		intent.putExtra("revalidateCardAccountQueryPwd", parameterBundle);
		return intent;
	}
	
	/**
	 * 构建验证账户存续期的意图类，用来查询存续期状态
	 * @param mobileAccountInfo  - 手机号账户对象
	 * @param cardAccountInfo  - 预付卡账户对象
	 * @return 返回Intent对象
	 */
	public static Intent buildRevalidateCardAccountIntent(CardInfo mobileAccountInfo, OrderInfo cardAccountInfo)
	{
		Bundle parameterBundle = new Bundle();
		return buildRevalidateCardAccountIntent(parameterBundle, mobileAccountInfo, cardAccountInfo);
	}
	
	
	/**
	 * 获取默认的客户设备编码
	 * @param context - 上下文操作
	 * @return 返回客户设备编码，如果取不到，则返回""
	 */
	public static String getDefaultBusinessDeviceCode(Context context)
	{
		// Same retry-then-"" logic as getBusinessDeviceCode, with null passed as the device code
		// argument.
		String value = DeviceInfo.getDeviceCode(context, null);
		if (!isValidValue(value))
		{
			// 重试一次
			value = DeviceInfo.getDeviceCode(context, null);
		}
		
		if (!isValidValue(value))
		{
			value = "";
			String logBrief = String.format("获取业务设备码失败");
			Logger.logMessage(logBrief);
		}
		
		return value;
	}
	
	
	/**
	 * 按照Key的升序，将参数值(值不为空的值)value相加，形成MD5之后的摘要
	 * @param params - 参数表
	 * @return 返回参数摘要的签名信息
	 */
	public static String signParams(Map<String, String> params) 
	{
		StringBuilder sign = new StringBuilder();
		// The TreeMap sorts keys by case-sensitive String order, so uppercase keys come before
		// lowercase ones.
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		Set<String> keySet = params.keySet();
		for (String key : keySet) 
		{
			String value = params.get(key);
			if (value == null)
			{
				value = "";
			}
			
			// Null becomes "" first, and whitespace-only values are dropped. Kept values are not
			// trimmed, so their spaces are signed.
			if (value.trim().length() > 0)
			{
				treeMap.put(key, value);
			}
		}

		Set<Map.Entry<String, String>> tempMapSet = treeMap.entrySet();
		for (Map.Entry<String, String> entry : tempMapSet) 
		{
			// The md5 key, in any case, is left out of the digest input. This lets verifySign sign
			// a received map that still holds its own digest. Every key is still logged.
			if (!entry.getKey().equalsIgnoreCase("md5"))
			{
				String value = entry.getValue();
				if (value != null)
				{
					sign.append(String.format("%s", value));
				}
			}

			String debugInfo = String.format("升序生成签名：[%s]", entry.getKey());
			Logger.logMessage(debugInfo);
		}
		
		// For example, {b:"2", a:"1", md5:"x", c:" "} signs "12" followed by the app secret.
		sign.append(appEnv.getInstance().getAppSecret());
		// The string can only be empty when no value survived and the secret is empty.
		if (sign.length() <= 0)
		{
			return "";
		}
		
		String md5SignString = sign.toString();
		String resultSign = DigestUtils.md5(md5SignString);
		Logger.logMessage("MD5的摘要：" + resultSign);
		return resultSign;
	}

	/**
	 * 拼接基本参数
	 * @param servicename 接口名称
	 * @return 返回基本参数Map对象
	 */
	public static Map<String, String> buildRequestParams(String servicename)
	{
		appEnv app = appEnv.getInstance();
		String imei = app.getImei();
		
		Map<String, String> requestParams = new HashMap<String, String>();
		// requestid names the service, and time is the current time from DateUtils. detail joins
		// manufacturer, model, OS version and IMEI with "|".
		requestParams.put("requestid", servicename);
		requestParams.put("sourceid", app.getAppCode());
		requestParams.put("time", DateUtils.now());
		requestParams.put("meid", app.getDeviceID());
		requestParams.put("version", AppUtils.getVersion(app.getAppContext()));
		requestParams.put("type", "1");
	    requestParams.put("detail", String.format("%s|%s|%s|%s", 
	    		DeviceInfo.getManufacturer(), DeviceInfo.getModel(), DeviceInfo.getOsVersion(), imei));
	    // The token is blank here, so signParams and buildQueryString both leave it out.
	    requestParams.put("token", "");
	    
	    // Every service except CreateKey, matched case-insensitively, gets an appkey: the APK's
	    // SHA-1 hex passed through encryptValue.
	    if (!servicename.equalsIgnoreCase("CreateKey"))
	    	requestParams.put("appkey", encryptValue(getApkSha1(app.getAppContext())));
	    
		return requestParams;
	}
	
	/**
	 * 直接跳转到打电话
	 * @param context - 上下文
	 * @param phoneNumber 电话号码
	 */
	public static void dialPhone(Context context, String phoneNumber)
	{
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 构建缺省的VersionCheckUtils意图
	 * @return 返回Intent
	 */
	public static Intent buildDefaultVersionCheckIntent()
	{
		Bundle paramBundle = new Bundle();
		return buildVersionCheckIntent(paramBundle);
	}
	
    /**
     * 获取安装包的sha1值，失败时返回""
     */
    public static String getApkSha1(Context context) 
    {
    	
        // Path of the installed APK, whose bytes are hashed.
        String dir = context.getPackageCodePath();
        String resultSha1 = "";
        try 
        {
            MessageDigest MD = MessageDigest.getInstance("SHA-1");
            File apkFile = new File(dir);
            FileInputStream in = new FileInputStream(apkFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            // The file is fed to the digest in chunks of up to 1024 bytes until read reports no
            // more data.
            while ((len = in.read(buffer)) > 0) 
            {
                // 该对象通过使用 update（）方法处理数据
                MD.update(buffer, 0, len);
            }
            // 对于给定数量的更新数据，digest 方法只能被调用一次。在调用digest之后，MessageDigest 对象被重新设置成其初始状态。
            in.close();
            // Signum 1 keeps the value positive. toString(16) gives lowercase hex without leading
            // zeros, so the result can be shorter than 40 digits.
            BigInteger bigInt = new BigInteger(1, MD.digest());
            resultSha1 = bigInt.toString(16);
            
    		String logBrief = String.format("--------------- 计算APK的SHA-1成功=[%s]", resultSha1);
    		Logger.logWithTag("getApkSha", logBrief);

            return resultSha1;
        } 
        catch (Exception e) 
        {
            // Any failure, such as an unreadable file, returns the initial "".
            e.printStackTrace();
            
    		String logBrief = String.format("--------------- 计算APK的SHA-1异常：%s", e.toString());
    		Logger.logWithTag("getApkSha", logBrief);
            return resultSha1;
        }
    }

	/**
	 * 检查参数表中的MD5值，和通过签名函数生成的MD5值是否一致
	 * @param params 传入参数表
	 * @return 如果一致返回true，否返回false
	 */
	public static boolean verifySign(Map<String, String> params) 
	{
		boolean isOK = false;
		
		String md5Key = findMd5Key(params);
		// A map without an md5 key in one of the three recognised spellings is rejected.
		if (md5Key.length() > 0)
		{
			String md5Value = params.get(findMd5Key(params));
			String sign = signParams(params);
			assert (md5Value != null);
			// The received digest is compared case-insensitively with a fresh signParams result.
			// That result ignores the md5 entry itself.
			isOK = md5Value.equalsIgnoreCase(sign);
		}
		else
		{
			Logger.logMessage("传入参数map中不包含MD5节点，默认返回false");
			isOK = false;
		}
		
		return isOK;
	}
	 
	/**
	 * 原始数据加密
	 * 按照appEnv配置的加密类型（AES或SM4ECBUtils）进行加密
	 * @param sourceData - 需要加密的原始数据
	 * @return 返回加密之后的数据，加密类型不支持时返回""
	 */
	public static String encryptValue(String sourceData)
	{
		String encrptyData = "";
		// The configured name picks the cipher, matched case-insensitively. Any other name returns
		// "", and decryptValue mirrors this switch.
		if (appEnv.getInstance().getLoginName().equalsIgnoreCase("AES"))
		{
			encrptyData = appEnv.getInstance().httpClient.encrypt(sourceData);
		}
		else if (appEnv.getInstance().getLoginName().equalsIgnoreCase("SM4ECBUtils"))
		{
			encrptyData = appEnv.getInstance().dataCache.encrypt(sourceData);
		}
		
		return encrptyData;
	}

	/**
	 * 获取渠道名
	 */
	public static String getChannelName(Context context)
	{
		String channelName = "";
		// A null context skips the lookup and returns "".
		if (context != null && !TextUtils.isEmpty("UMENG_CHANNEL"))
		{
			try
			{
				PackageManager packageManager = context.getPackageManager();

				if (packageManager != null)
				{
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					if (applicationInfo != null && applicationInfo.metaData != null)
					{
						// Bundle.getString returns null for an absent key, so the result is null,
						// not "", when the manifest lacks this meta-data entry.
						channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
					}
				}
			} 
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				String logBrief = "获取渠道名时异常：" + e.toString();
				Logger.logMessage(logBrief);
			}
		}

		String logBrief = "返回的渠道名：" + channelName;
		Logger.logMessage(logBrief);
		
		return channelName;
	}


	/**
	 * 查找参数表中MD5节点的键名（优先级：Md5 > MD5 > md5），不存在时返回""
	 */
	public static String findMd5Key(Map<String, String> params)
	{
		String md5Key = "";
		// Each later check overwrites an earlier match, giving the priority Md5 over MD5 over md5.
		// Mixed spellings such as "mD5" are not found.
		if (params.containsKey("md5"))
			md5Key = "md5";
		
		if (params.containsKey("MD5")) 
			md5Key = "MD5";

		if (params.containsKey("Md5")) 
			md5Key = "Md5";

		return md5Key;
	}

	/**
	 * 解密原始的数据
	 * 
	 * 按照appEnv配置的加密类型（AES或SM4ECBUtils）进行解密
	 * @param encryptData - 需要解密的密文数据
	 * @return 解密后的数据，加密类型不支持时返回""
	 */
	public static String decryptValue(String encryptData)
	{
		String decryptData = "";
		if (appEnv.getInstance().getLoginName().equalsIgnoreCase("AES"))
		{
			decryptData = appEnv.getInstance().httpClient.decrypt(encryptData);
		}
		else if (appEnv.getInstance().getLoginName().equalsIgnoreCase("SM4ECBUtils"))
		{
			decryptData = appEnv.getInstance().dataCache.decrypt(encryptData);
		}
		
		return decryptData;
	}

	
	/**
	 * 将json字符串转Map
	 */
	public static Map<String, String> parseJsonToMap(String jsonString)
	{
		Map<String, String> resultMap = new HashMap<String, String>();
		
		try 
		{
			// On malformed JSON the catch returns whatever was collected so far, which is an empty
			// map when the constructor itself fails.
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<?> iterator = jsonObject.keys();
			while (iterator.hasNext())
			{
				Object object = iterator.next();
				
				String key = object.toString();
				String value = JsonUtils.getStringField(jsonObject, key);
				// Null field values are stored as "", so the map holds no nulls.
				if (value == null)
				{
					value = "";
				}
				
				resultMap.put(key, value);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return resultMap;
	}
	
	/**
	 * 半字节交换
	 * @param data 原始数据
	 * @return 交换后的数据
	 */
	@SuppressLint("DefaultLocale")
	public static String swapNibbles(String data)
	{
		StringBuilder sb = new StringBuilder();
		// Bytes come from NumberParser.hexStringToBytes, and each byte produces one character.
		byte[] bytes = NumberParser.hexStringToBytes(data);
		for (byte b : bytes) 
		{
			int digit = 0;

			// 交换高半字节和低半字节（交换0~3位与4~7位）
			byte left = (byte) (b & 0x0F);
			int right = b & 0xF0;
			digit = left << 4;
			// The low nibble moves up and the high nibble down. For example, byte 0x12 gives left
			// 0x02 and right 0x10, so digit becomes 0x20 | 0x01 = 0x21 and '!' is appended.
			digit |= right >> 4;

			sb.append(String.format("%c", (byte) digit));
		}
		
		return sb.toString();
	}
	
}
