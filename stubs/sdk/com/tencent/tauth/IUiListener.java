// Stand-in for Tencent QQ Connect: the answer to a sign-in or a share.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
