package com.brilarix.dpapp.domain;

/**
 * http请求返回数据的jaso对象
 * 
 * 
 * @param <T> 响应数据
 */
public class InvokeResult<T> {
	/** 响应代码: 1000 -> 成功 */
	public int code;
	/** 错误提示 */
	public String message;
	/** 响应数量 */
	public String count;
	/** T -> 响应数据 */
	public T detail;
}
