/*
 * Holds one ad entry as five string properties (info, link, name, id and media URL), each starting
 * as an empty string so an unset field reads as "" rather than null.
 */
package com.allevex.adboard.adboarddata;

public class AD_AdData {
	//* ad_info （字符串类型） 	广告信息
	private String ad_info = "";
	public String getad_info() {
		return ad_info;
	}
	public void setad_info(String ad_info) {
		this.ad_info = ad_info;
	}

	//* ad_link （字符串类型） 	广告链接
	private String ad_link="";
	public String getad_link() {
		return ad_link;
	}
	public void setad_link(String ad_link) {
		this.ad_link = ad_link;
	}

	//* ad_name （字符串类型） 	广告栏名称
	private String ad_name="";

	public String getad_name() {
		return ad_name;
	}

	public void setad_name(String ad_name) {
		this.ad_name = ad_name;
	}

	//* indexid （字符串类型） 	唯一标识
	private String indexid="";

	public String getindexid() {
		return indexid;
	}

	public void setindexid(String indexid) {
		this.indexid = indexid;
	}


	//* media_url （字符串类型） 	多媒体名称
	private String media_url="";
	public String getmedia_url() {
		return media_url;
	}

	public void setmedia_url(String media_url) {
		this.media_url = media_url;
	}
}
