/*
 * Splits the raw text on ";" and keeps what sits inside resultStatus={...};
 * "resultStatus={9000};memo={}" gives "9000", while null input or a missing part leaves "".
 */
package com.brilarix.ecappdatamodel;

/**
 * Alipay's answer to a payment: resultStatus={9000};memo={...};result={...}
 */
public class Result {
	private String resultStatus = "";

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
