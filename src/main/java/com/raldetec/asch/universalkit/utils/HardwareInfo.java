/*
 * Reads device facts used for identification: the serial-number system property through
 * reflection, Build fields, the SIM state, and a telephony device ID. getAndroidDeviceID fetches
 * and vets the raw ID. getDeviceID can pass that ID through DigestUtils.digest, and getDeviceInfo
 * digests the result again together with the manufacturer, the Android release and a caller key.
 * The ID paths return an empty string instead of throwing when permission is missing or the ID is
 * rejected, and both digest steps are skipped for an empty ID.
 */
package com.raldetec.asch.universalkit.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.app.sdk.core.crypto.DigestUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HardwareInfo
{
	private static final String TAG = "HardwareInfo";




	/**
	 * 获取序列号
	 * @return
	 */
	public static String getSerialNo(){
		String serialno="";
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get", String.class, String.class);
			// SystemProperties.get is static, so the receiver passed to invoke is ignored;
			// Build.UNKNOWN is the default returned when the property is unset.
			serialno = (String) method.invoke(clazz, "ro.serialno", UNKNOWN());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Logger.e("getSerialNo ClassNotFoundException异常"+e.toString());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Logger.e("getSerialNo NoSuchMethodException异常"+e.toString());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Logger.e("getSerialNo InvocationTargetException异常"+e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Logger.e("getSerialNo IllegalAccessException异常"+e.toString());
		}
		// Stays empty when any reflection step fails.
		return serialno;
	}




    /**
     *  获取手机品牌
     * @return
     */
	public static String Brand() { return Build.BRAND;  }



    /**
     *  获取手机型号
     * @return
     */
	public static String Model() { return Build.MODEL; }


	//[Carrier] 返回手机厂商（同Manufacturer）
	public static String Carrier() { return Manufacturer(); }


    /**
     *  获取手机厂商
     *
     * @return
     */
	public static String Manufacturer() { return Build.MANUFACTURER; }




	//[AndroidAPI] 获取Android API
	public static int AndroidAPI() { return Build.VERSION.SDK_INT; }



	//[AndroidVersion]获取Android 版本
	public static String AndroidVersion() { return Build.VERSION.RELEASE; }


	//[DEVICE]获取手机设备配置
	public static String DEVICE() { return Build.DEVICE; }

	//[PRODUCT]获取手机产品名称
	public static String PRODUCT() { return Build.PRODUCT; }


	//[DISPLAY]获取手机显示版本号
    public static String DISPLAY() { return Build.DISPLAY; }

    //[TYPE]
	public static String TYPE() { return Build.TYPE; }

	//[HOST] 获取HOST主机号
	public static String HOST() { return Build.HOST; }


	//[USER] 安卓用户名
	 public static String USER() { return Build.USER; }



	//[UNKNOWN] 未知值
 	public static String UNKNOWN() { return Build.UNKNOWN; }





    // 返回16进制值
    public static String getDeviceInfo(Context context, String key) {
        //获取设备的ID
        String deviceID = getDeviceID(context, true);

        // An empty ID, caused by missing permission or a rejected value, is returned as is and no
        // digest is taken.
        if (deviceID.length() > 0)
        {
            // A null key counts as empty, so getDeviceInfo(ctx, null) and getDeviceInfo(ctx, "")
            // give the same code.
            key = key == null ? "" : key;
            // Because the manufacturer and the Android release are mixed into the source, the same
            // hardware ID gives a different code after an OS release change.
            String codeSrcString = deviceID + Manufacturer() + AndroidVersion() + key;
            Logger.e("getDeviceIDy 生成设备码的数据源串=" +codeSrcString);
            deviceID = DigestUtils.digest(codeSrcString);
        }
        return deviceID;
    }

    public static String getDeviceID(Context context)
    {
        return getDeviceID(context, true);
    }

    /**
     * 取设备
     * @param context
     * @param bMD5
     * @return
     */
	public static String getDeviceID(Context context, boolean bMD5)
	{
		String androidId = getAndroidDeviceID(context);
		// With bMD5 false the raw telephony ID is returned; with true it is digested, unless it is
		// empty.
		if (bMD5 == true && androidId.length() > 0)
		{
			androidId = DigestUtils.digest(androidId);
		}
		return androidId;
	}


    public static String getAndroidDeviceID(Context context){
        String deviceId = "";
        try {
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
           // Unless READ_PHONE_STATE is granted, no ID is read and the result stays empty.
           if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                String id = "" + phone.getDeviceId();
                // IDs of two characters or fewer are rejected.
                if (id.length() > 2) {
                    //取第1位
                    String firstChar = id.substring(1, 2);
                    //检测每位都相等
                    boolean bValid = false;
                    // Every character from index 2 onward is compared with the one at index 1, and
                    // index 0 is not checked. For "0111111" all of them match, so the ID is
                    // treated as invalid; "0111112" differs at the last position and is accepted.
                    for (int i = 2; i < id.length(); i++) {
                        String chkChar = id.substring(i, i + 1);
                        if (firstChar.equals(chkChar) == false) {
                            bValid = true;
                            break;
                        }
                    }

                    if (bValid == false) {
                        Logger.e(TAG, String.format("取设备ID无效：id=[%s] 长度=%d", id, id.length()));
                    } else {
                        deviceId = id;
                    }
                } else {
                    Logger.e(TAG, String.format("取设备ID失败：id=[%s] 长度=%d", id, id.length()));
                }
            }
        }catch (Exception e){
            // Exceptions from the telephony calls, a SecurityException for instance, are logged
            // and leave the result empty.
            e.printStackTrace();
            Logger.e("取设备ID异常，请检查权限："+e.toString());
        }
        return deviceId;
    }

    /**
     * 获取sim卡状态
     * @param context
     * @return TelephonyManager 的 SIM 状态值
     */
    public static int getSimState(Context context){
        TelephonyManager tm =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns one of the TelephonyManager SIM_STATE constants.
        return (tm.getSimState());
    }


}
