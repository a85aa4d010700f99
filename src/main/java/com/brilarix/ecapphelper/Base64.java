package com.brilarix.ecapphelper;

/**
 * Standard Base64 without line breaks, for the payment signature.
 */
public class Base64 {

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
