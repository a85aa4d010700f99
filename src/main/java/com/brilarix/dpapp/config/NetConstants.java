package com.brilarix.dpapp.config;

/**
 * 网络配置
 */
public class NetConstants {

	/**
	 * 请求网络的URL Server
	 */
	public static String ApiServer = "https://app.example/app2";

}
