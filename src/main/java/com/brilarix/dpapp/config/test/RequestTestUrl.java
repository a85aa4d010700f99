package com.brilarix.dpapp.config.test;

/**
 * 网络地址配置
 */
public class RequestTestUrl {

	/**
	 * 请求网络的URL Server
	 */
	public static String ApiServer = "http://192.168.67.193:8080/app2";

}
