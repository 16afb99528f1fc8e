/*
 * Reads hardware details from the Android Build fields and the telephony service, and turns the
 * phone's device ID into a digest-based device code. getDeviceCode calls getEncodedDeviceId, which
 * calls getDeviceId; the ID is screened there, then optionally digested, then joined with
 * manufacturer, OS version and a caller flag and digested again. An empty string means "no usable
 * ID" at every level. READ_PHONE_STATE must already be granted, or the ID comes back empty.
 */
package com.allevex.json;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.app.sdk.core.crypto.DigestUtils;

// 取得设备的标识等硬件信息的类
public class DeviceInfo {

	// 获取设备型号
	public static String getModel(){
		String result;
		// 设备型号
		result = android.os.Build.MODEL;
		return result;
	}

	/**
	 * 获取手机的设备号
	 * @param ctx 当前的上下文
	 * @return 返回设备号，无效或失败时返回空串
	 */
	@SuppressLint({ "DefaultLocale", "HardwareIds" })
	public static String getDeviceId(Context ctx) {
		String result = "";
		try {
			// 设备ID
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without READ_PHONE_STATE the block is skipped and result stays "", so callers get an
			// empty ID rather than a SecurityException.
			if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				result = "" + tm.getDeviceId();
                if (result.length() > 2) {
                	// 从第三位起有字符与第二位不同才视为有效
					boolean bOK = false;
					// The reference character is at index 1, not 0, and the loop compares from
					// index 2. For example, "000000" has no differing character and is cleared,
					// "012222" is kept because index 2 differs from "1", and "1000" is cleared
					// even though its first character differs.
					String str0 = result.substring(1, 2);
                	for (int i = 2; i < result.length(); i++) {
						String str = result.substring(i, i + 1);
	                	if (!str0.equals(str)) {
		                	bOK   = true;
		                	break;
	                	}
                	}
                	if (!bOK) {
						Logger.logWithTag("HardwareInfo", String.format("取设备ID无效：id=[%s] 长度=%d", result, result.length()));
						result = "";
                	}
                }
                else {
                	// IDs of two characters or fewer are rejected as well.
                	Logger.logWithTag("HardwareInfo",
							String.format("取设备ID失败：id=[%s] 长度=%d", result, result.length()));
					result = "";
                }
			}//if
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, such as a missing telephony service, also ends with an empty ID.
			result = "";
			Logger.logMessage("取设备ID异常，请检查权限：" + ex.toString());
		}
		return result;
	}

	// 取设备码
	// -- 由编码后的设备ID、Manufacturer、SystemVersion 与 systemFlag 拼接后取摘要
	// -- 如果设备ID为空，返回值为空
	public static String getDeviceCode(Context ctx, String systemFlag) {
		// 返回设备的标识值
		String result = getEncodedDeviceId(ctx, true);
		// With no ID, the empty string is returned undigested so callers can test its length.
		if (result.length() > 0) {
			// 得到摘要的源数据串:（编码后的设备ID + Manufacturer + SystemVersion）
			String strSource = result + getManufacturer() + getOsVersion();
			// A null flag adds nothing, so null and "" give the same code.
			strSource += (systemFlag == null) ? "" : systemFlag;

			Logger.logMessage("getDeviceIDy 生成设备码的数据源串=" + strSource);
			result = DigestUtils.digest(strSource);
		}
		return result;
	}

	// 取设备的标识
	// -- 参数 isAPI 为true且有设备ID时返回其摘要，否则返回原设备ID
	public static String getEncodedDeviceId(Context ctx, boolean isAPI) {
		String result;
		// 设备ID
		String strID = getDeviceId(ctx);
		result = strID;
		// 需要编码
		if (isAPI) {
			// 有设备ID值时需要编码
			if (strID.length() > 0) {
				// An empty ID is not digested, so "" stays "" for getDeviceCode's check.
				result = DigestUtils.digest(strID);
			}
		}
		return result;
	}

	// 取得手机制造商
	public static String getManufacturer(){
		return Build.MANUFACTURER;
	}


	// 取得手机的Android系统版本号
	public static String getOsVersion(){
		return android.os.Build.VERSION.RELEASE;
	}

}
