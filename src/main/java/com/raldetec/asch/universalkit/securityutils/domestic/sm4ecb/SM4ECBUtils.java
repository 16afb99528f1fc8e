/*
 * Encrypts UTF-8 text into Base64 ciphertext and decrypts it back with an Sm4Engine, keyed from
 * the SecretKey string held on the instance. The caller sets the key with setSecretKey and chooses
 * hexString before either call. Each call then turns the key into bytes, initialises a fresh
 * engine with the mode, and passes the data through process with padding on. Both methods write
 * the shared Crypt_Mode and isPadding fields, so values assigned to those fields beforehand are
 * overwritten, and one instance should not be used from two threads at once.
 */
package com.raldetec.asch.universalkit.securityutils.domestic.sm4ecb;

import android.util.Base64;

import com.app.sdk.core.crypto.cipher.sm4.Sm4Engine;
import com.raldetec.asch.universalkit.convertor.NumericUtils;
import com.raldetec.asch.universalkit.convertor.StringUtils;
import com.raldetec.asch.universalkit.utils.Logger;

import java.util.regex.Pattern;

/**
 * @Description  SM4ECB加密解密运算类
 * 使用方法：setSecretKey设置密匙
 * 加密：encryptData_ECB
 * 解密：decryptData_ECB
 */

public class SM4ECBUtils {

	public static final String ClassName = "SM4ECBUtils";


	public int Crypt_Mode = 0;		//加密模式 1:加密 0:解密
	public boolean isPadding = true;			//是否padding

	private String SecretKey = "";			//密匙

	public boolean hexString = false;//密匙数据 是否16进制

	public String getSecretKey(){
		return  SecretKey;
	}


	public void setSecretKey(String mySecretKey){
		SecretKey = mySecretKey;
	}

	/**
	 * 获取SM4ECB密匙长度 默认hex格式:(一对十六进制数等于一个byte)
	 * @return byte 长度 16位 hexStr 长度 32位hex字符串
	 */
	public static final int SM4ECB_HEXSTR_DEFAULT_KEY_LENGTH = 32;//hex格式
	/**
	 * Gives the expected length of SecretKey in its own form: 32 hex characters when hexString is
	 * true, each pair making one byte, or else 16 characters taken as 16 bytes.
	 */
	public int getSm4ecbHexstrDefaultKeyLength(){
		if (hexString==true){
			return SM4ECB_HEXSTR_DEFAULT_KEY_LENGTH;
		}else{
			return 16;//byte 格式
		}
	}

	/**
	 * ECB模式加密外部调用
	 * @param plainText 待加密数据
	 *
	 * @return 返回base64加密数据  ok
	 */
	public String encryptData_ECB(String plainText)
	{
		try
		{

			// These are set here whatever the public fields held before, so padding is always on
			// and mode 1 selects encryption.
			isPadding = true;
			Crypt_Mode =  1;
			byte[] keyBtyes = null;
			if (hexString==true){
				keyBtyes = StringUtils.HexStr2Byte(SecretKey);

			}else{
				// Without hex mode the key bytes come from getBytes() in the platform default
				// charset, where a non-ASCII character may take more than one byte.
				keyBtyes = SecretKey.getBytes();
			}

			Sm4Engine sm4 = new Sm4Engine();
			sm4.init(keyBtyes, Crypt_Mode);
			byte[] encryptedData = sm4.process(plainText.getBytes("utf-8"), Crypt_Mode, isPadding);
			System.out.println("加密后的16进制密文："+NumericUtils.Byte2HexStr(encryptedData, encryptedData.length));

			//不带换行符的base64
			String encryptedDataString = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
			// NO_WRAP already leaves out line breaks; this pass strips any whitespace still
			// present, and it is skipped for an empty result.
			if (encryptedDataString !=null && encryptedDataString.trim().length()>0){
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				java.util.regex.Matcher m = p.matcher(encryptedDataString);
				//去掉换行符
				String after = m.replaceAll("");
				encryptedDataString = after;
			}
			return encryptedDataString;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e("SM4", "SM4加密发生异常：" +e.toString());
			// Any exception along the way yields null instead of propagating, so callers must
			// check for null.
			return null;
		}
	}

	/**
	 * ECB解密外部调用
	 * @param cipherText 待解密数据
	 *
	 * @return 返回utf-8字符串 ok
	 */
	public String decryptData_ECB(String cipherText)
	{
		try
		{
			isPadding = true;
			Crypt_Mode = 0;
			byte[] cipherData = null;
			byte[] keyBtyes =null;
			if (hexString==true){
				keyBtyes = StringUtils.HexStr2Byte(SecretKey);

			}else{
				keyBtyes = SecretKey.getBytes();
			}

			Sm4Engine sm4 = new Sm4Engine();
			sm4.init(keyBtyes, Crypt_Mode);
			// The input must be Base64 of the kind encryptData_ECB produces; malformed Base64
			// makes decode throw, which lands in the catch and returns null.
			cipherData = Base64.decode(cipherText, Base64.NO_WRAP);
			byte[] decryptedData = sm4.process(cipherData,Crypt_Mode, isPadding);
			System.out.println("解密后的明文长度："+decryptedData.length);
			// The decrypted bytes are read as UTF-8, matching the encoding used on the encrypt
			// side.
			return new String(decryptedData, "utf-8");		//加密前字符串 ok
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e("SM4", "SM4解密发生异常：" +e.toString());
			return null;
		}
	}

}
