package com.brilarix.dpapp.config.dev;

/**
 * 网络地址配置
 */
public class RequestDevUrl {

	/**
	 * 请求网络的URL Server
	 */
	public static String ApiServer = "http://10.183.0.47:8080/app";

}
