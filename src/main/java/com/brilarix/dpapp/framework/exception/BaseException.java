/*
 * Checked exception that carries an error type and an error code beside its message; the
 * constructor sets all three, and both codes can be changed afterwards.
 */
package com.brilarix.dpapp.framework.exception;

public class BaseException extends Exception {
	private String errType;
	private String errCode;

	public BaseException(String errType, String errCode, String message) {
		super(message);
		this.errType = errType;
		this.errCode = errCode;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrType() {
		return errType;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrType(String errType) {
		this.errType = errType;
	}
}
