/*
 * Shares one Gson instance across all calls. Both methods catch every exception instead of
 * throwing, falling back to String.valueOf or to null.
 */
package com.brilarix.dpapp.tool.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson封装：对象与json互转
 */
public class JsonUtil {

	private static Gson gson = new Gson();

	/**
	 * 对象转json。不能序列化的对象（如日志里的Intent）返回其toString
	 */
	public static String toJSON(Object obj) {
		try {
			return gson.toJson(obj);
		} catch (Exception e) {
			return String.valueOf(obj);
		}
	}

	/**
	 * json转对象，type可以是Class或TypeToken.getType()；解析失败返回null
	 */
	public static Object paraseObject(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
