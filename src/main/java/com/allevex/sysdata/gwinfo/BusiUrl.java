/*
 * Stores the addresses of H5 pages (about, contact, service, privacy, auto-charging and
 * certificate agreements) in shared static fields and resolves them against the business gateway
 * domain. Setters store the raw string. Most getters pass it through getValue, which returns
 * addresses starting with "http" unchanged and puts any other value after getDomain(). The domain,
 * recharge endpoint and CFCA identifiers are all read from ProductUrl, so these results follow
 * whatever ProductUrl currently holds.
 */
package com.allevex.sysdata.gwinfo;

public class BusiUrl {

	private static String urlAhout="";						//关于我们
	private static String urlAutoChargingAgentsProtocol="";	//自动签约代缴协议
	private static String urlContactUs="";					//联系我们
	private static String urlDigitalCertificateServiceProtocol="";//数字证书服务协议
	private static String urlPrivateProtocol="";			//隐私协议：使用前必须阅读相关协议
	private static String urlUserServiceProtocol="";		//用户服务协议

	/**
	 * 业务域名
	 * @return
	 */
	public static String getDomain() {
		// Takes the value from ProductUrl, which is its WAN address, so a call to
		// ProductUrl.setDomain_Wan changes every relative page address returned here.
		return ProductUrl.getDomain();
	}

	/**
	 * 调用充值业务域名
	 * @return
	 */
	public static String getDomain_Fill() { 
		return ProductUrl.getDomain_Fill();
	}

	// 非http开头的地址拼接在业务域名之后
	private static String getValue(String url) {
		// A null address becomes empty, so it resolves to the bare domain.
		if (url==null) url="";
		if (url.toLowerCase().startsWith("http")) return url;
		// The value is appended with no separator: "/about.html" gives the RequestServlet address
		// followed directly by "/about.html".
		return getDomain()+url;
	}

	/**
	 * 设置关于我们的H5地址
	 * @param url
	 */
	public static void setUrlAhout(String url) {
		BusiUrl.urlAhout=url;
	}

	public static String getUrlAhout() {
		return getValue(urlAhout);
	}

	/**
	 * 设置联系我们的H5地址
	 * @param url
	 */
	public static void setUrlContactUs(String url) {
		BusiUrl.urlContactUs=url;
	}

	public static String getUrlContactUs() {
		return getValue(urlContactUs);
	}

	/**
	 * 设置用户服务协议的H5地址
	 * @param url
	 */
	public static void setUrlUserServiceProtocol(String url) {
		BusiUrl.urlUserServiceProtocol=url;
	}

	public static String getUrlUserServiceProtocol() {
		return getValue(urlUserServiceProtocol);
	}

	/**
	 * 设置隐私协议的H5地址
	 * @param url
	 */
	public static void setUrlPrivateProtocol(String url) {
		BusiUrl.urlPrivateProtocol=url;
	}

	public static String getUrlPrivateProtocol() {
		return getValue(urlPrivateProtocol);
	}
	
	/**
	 * 设置自动签约代缴协议的H5地址
	 * @param url
	 */
	public static void setUrlAutoChargingAgentsProtocol(String url) {
		BusiUrl.urlAutoChargingAgentsProtocol=url;
	}
	
	public static String getUrlAutoChargingAgentsProtocol() {
		return getValue(urlAutoChargingAgentsProtocol);
	}
	
	/**
	 * 设置数字证书服务协议的H5地址
	 * @param url
	 */
	public static void setUrlDigitalCertificateServiceProtocol(String url) {
		BusiUrl.urlDigitalCertificateServiceProtocol=url;
	}
	
	/**
	 * 获得数字证书服务协议的H5地址
	 * @return
	 */
	public static String getUrlDigitalCertificateServiceProtocol() {
		// This value is returned as stored and is not passed through getValue, so a relative value
		// gets no domain in front of it.
		return urlDigitalCertificateServiceProtocol;
	}
	
	/**
	 * cfca数字证书APP标识
	 * @return
	 */
	public static String getCFCAAppId() {
		// Comes from ProductUrl, not DevelopUrl.
		return ProductUrl.CFCA_APP_ID;
	}
	
	/**
	 * cfca数字证书分配的机构编号
	 * @return
	 */
	public static String getCFCAOrgId() {
		return ProductUrl.CFCA_ORG_ID;
	}
}
