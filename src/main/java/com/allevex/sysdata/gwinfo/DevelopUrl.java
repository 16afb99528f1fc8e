/*
 * Holds the gateway addresses for development and test builds: three request-servlet addresses
 * (WAN, LAN, host) that can be replaced at runtime, a fixed recharge-order address, and the
 * certificate, cipher and source-machine identifiers as constants. getDomain always gives the WAN
 * value, so the LAN and host addresses are reached only through their own getters.
 */
package com.allevex.sysdata.gwinfo;

public class DevelopUrl {

	// 开发包域名/测试包域名

	// 测试环境(广域网,8080端口)
	private static String domain_Wan = "http://203.0.113.10:8080/mTripleGateEx/RequestServlet";

	// 测试环境(局域网)
	private static String domain_Lan = "http://203.0.113.20:80/mTripleGateEx/RequestServlet";
	
	// 测试环境(主机)
	private static String domain_Host = "http://172.22.211.7:80/mTripleGateEx/RequestServlet";

	// 充值测试接口
	private static String domain_Fill = "http://203.0.113.10:8080/mTripleGateEx/recharge/newOrder";
	
	// 默认测试区域
	public static String getDomain() {
		// Reads the field at call time, so it reflects the latest setDomain_Wan call.
		return getDomain_Wan();
	}

	// 充值服务接口
	public static String getDomain_Fill() {
		// This address has no setter, so it stays as initialised.
		return domain_Fill;
	}

	public static void setDomain_Wan(String domain) {
		DevelopUrl.domain_Wan = domain;
	}

	public static String getDomain_Wan() {
		return domain_Wan;
	}

	public static void setDomain_Lan(String domain) {
		DevelopUrl.domain_Lan = domain;
	}

	public static String getDomain_Lan() {
		return domain_Lan;
	}
	
	public static void setDomain_Host(String domain) {
		DevelopUrl.domain_Host = domain;
	}

	public static String getDomain_Host() {
		return domain_Host;
	}
	
	// cfca数字证书APP标识
	public static final String CFCA_APP_ID = "YOUR_CFCA_APP_ID";
	
	// cfca数字证书机构编号
	public static final String CFCA_ORG_ID = "YOUR_CFCA_ORG_ID";
	
	//数字证书-服务源ID
	public final static String Source_Id_CFCA="YOUR_CFCA_SOURCE_ID";
	
	//接口加密-服务源ID
	public final static String Source_Id_Cipher="YOUR_CIPHER_SOURCE_ID";

	//源机器标识
	public final static  String Source_MacID = "YOUR_SOURCE_MAC_ID";
	
	
}
