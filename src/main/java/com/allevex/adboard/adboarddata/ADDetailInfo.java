/*
 * Holds the parsed ad-board data: update time, API status and menu version as strings that start
 * empty, plus a public list of ad entries and public link and version objects. The list and both
 * objects are created up front, so readers find them non-null unless a caller replaces them.
 */
package com.allevex.adboard.adboarddata;

import java.util.ArrayList;
import java.util.List;

//广告中所有数据
public class ADDetailInfo {
	//* UpdateTime （字符串类型） 	更新时间
	private String UpdateTime = "";

	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String UpdateTime) {
		this.UpdateTime = UpdateTime;
	}

	//* AdData (广告列表)

	public List<AD_AdData> AdData = new ArrayList<AD_AdData>();

	//* api_status （字符串类型） 	接口状态
	private String ApiStatus = "";
	public String getApiStatus() {
		return ApiStatus;
	}
	public void setApiStatus(String ApiStatus) {
		this.ApiStatus = ApiStatus;
	}

	//* menu_version （字符串类型） 	菜单栏版本号
	private String MenuVersion = "";
	public String getMenuVersion() {
		return MenuVersion;
	}
	public void setMenuVersion(String MenuVersion) {
		this.MenuVersion = MenuVersion;
	}

	//* Url (链接列表)
	public AD_Url Url = new AD_Url();

	//* Version (版本更新列表)
	public AD_Version Version = new AD_Version();

}
