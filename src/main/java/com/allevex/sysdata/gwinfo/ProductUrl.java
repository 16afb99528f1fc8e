/*
 * Holds the production gateway addresses: WAN, LAN and host request-servlet addresses that can be
 * replaced at runtime, a recharge-order address, and certificate and cipher identifiers. BusiUrl
 * reads getDomain, getDomain_Fill, CFCA_APP_ID and CFCA_ORG_ID from here, so a value set here
 * changes the page and request addresses that BusiUrl builds.
 */
package com.allevex.sysdata.gwinfo;

public class ProductUrl {

	// 生产环境(广域网)
	private static String domain_Wan = "https://api.recharge-gateway.example/mTripleGateEx/RequestServlet";

	// 生产环境(局域网)
	private static String domain_Lan = "https://api.recharge-gateway.example/mTripleGateEx/RequestServlet";
	
	// 生产环境(主机)
	private static String domain_Host = "https://api.recharge-gateway.example/mTripleGateEx/RequestServlet";
	
	// 充值服务接口
	private static String domain_Fill = "https://api.recharge-gateway.example/mTripleGateEx/recharge/newOrder";
	
	// 默认区域
	public static String getDomain() {
		// The default is the WAN address, and it is read at call time.
		return getDomain_Wan();
	}

	// 充值服务接口
	public static String getDomain_Fill() {
		// There is no setter for this address, so it stays as initialised.
		return domain_Fill;
	}

	public static void setDomain_Wan(String domain) {
		ProductUrl.domain_Wan = domain;
	}

	public static String getDomain_Wan() {
		return domain_Wan;
	}

	public static void setDomain_Lan(String domain) {
		ProductUrl.domain_Lan = domain;
	}

	public static String getDomain_Lan() {
		return domain_Lan;
	}
	
	public static void setDomain_Host(String domain) {
		ProductUrl.domain_Host = domain;
	}

	public static String getDomain_Host() {
		return domain_Host;
	}
	
	// 生产环境cfca数字证书APP标识
	public static final String CFCA_APP_ID = "YOUR_CFCA_APP_ID";
	
	// 生产环境cfca数字证书机构编号
	public static final String CFCA_ORG_ID = "YOUR_CFCA_ORG_ID";
	
	//数字证书-服务源ID
	public final static String Source_Id_CFCA="YOUR_CFCA_SOURCE_ID";
	
	//接口加密-服务源ID
	public final static String Source_Id_Cipher="YOUR_CIPHER_SOURCE_ID";
	
}
