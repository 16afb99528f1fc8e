/*
 * Holds app update information as two parallel sets of string fields, one for Android and one for
 * iOS: download link, force-update flag, version number and update notes. Every field starts as an
 * empty string and is stored exactly as set, so callers must compare version strings and read the
 * flag themselves.
 */
package com.allevex.adboard.adboarddata;

public class AD_Version {

	//* AndroidDownUrl （字符串类型） 	安卓下载链接
	private String AndroidDownUrl = "";
	public String getAndroidDownUrl() {
		return AndroidDownUrl;
	}
	public void setAndroidDownUrl(String AndroidDownUrl) {
		this.AndroidDownUrl = AndroidDownUrl;
	}

	//* AndroidForceUpdate （字符串类型） 	安卓是否强制更新（Y/N）：强制更新；N：新版本提醒
	private String AndroidForceUpdate = "";
	public String getAndroidForceUpdate() {
		return AndroidForceUpdate;
	}
	public void setAndroidForceUpdate(String AndroidForceUpdate) {
		this.AndroidForceUpdate = AndroidForceUpdate;
	}

	//* AndroidVersion （字符串类型） 	安卓APP版本号
	private String AndroidVersion ="";
	public String getAndroidVersion() {
		return AndroidVersion;
	}
	public void setAndroidVersion(String AndroidVersion) {
		this.AndroidVersion = AndroidVersion;
	}

	//* AndroidRemark （字符串类型） 	安卓版本更新说明
	private String AndroidRemark = "";
	public String getAndroidRemark() {
		return AndroidRemark;
	}
	public void setAndroidRemark(String AndroidRemark) {
		this.AndroidRemark = AndroidRemark;
	}

	//* IosDownUrl （字符串类型） 	ios下载链接
	private String IosDownUrl = "";
	public String getIosDownUrl() {
		return IosDownUrl;
	}
	public void setIosDownUrl(String IosDownUrl) {
		this.IosDownUrl = IosDownUrl;
	}

	//* IosForceUpdate （字符串类型） 	ios是否强制更新（Y/N）：强制更新；N：新版本提醒
	private String IosForceUpdate = "";
	public String getIosForceUpdate() {
		return IosForceUpdate;
	}
	public void setIosForceUpdate(String IosForceUpdate) {
		this.IosForceUpdate = IosForceUpdate;
	}

	//* IosVersion （字符串类型） 	Ios APP版本号
	private String IosVersion = "";
	public String getIosVersion() {
		return IosVersion;
	}
	public void setIosVersion(String IosVersion) {
		this.IosVersion = IosVersion;
	}

	//* iosRemark （字符串类型） 	Ios版本更新说明
	private String iosRemark = "";
	public String getIosRemark() {
		return iosRemark;
	}
	public void setIosRemark(String iosRemark) {
		this.iosRemark = iosRemark;
	}
}
