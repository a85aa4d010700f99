// Stand-in for Tencent QQ Connect: an error reported to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
}
