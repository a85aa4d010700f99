/*
 * Parses JSON text into an instance of the given class with a new Gson, giving null instead of an
 * exception on bad syntax.
 */
package com.brilarix.dpapp.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {

	/**
	 * JSON文本转成对象，不是合法的JSON时返回null。
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
