/*
 * Thin wrappers over android.util.Base64; decode uses the default flags, and encode writes a
 * single line with no line breaks.
 */
package com.brilarix.dpapp.tool;

/**
 * Base64编解码，供RSA签名使用
 */
public class Base64 {

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
