/*
 * Both methods have empty bodies, so every logMsg call produces no output.
 */
package com.brilarix.dpapp.tool.util;

public class LogUtil {
	public static void logMsg(String title, String msg) {
	}

	public static void logMsg(String msg) {
	}
}
