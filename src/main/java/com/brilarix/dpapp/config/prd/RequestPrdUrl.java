package com.brilarix.dpapp.config.prd;

/**
 * 网络地址配置
 */
public class RequestPrdUrl {

	/**
	 * 请求网络的URL Server
	 */
	public static String ApiServer = "https://app.example/app2";

}
