// Stand-in for the Alipay SDK: there is no Alipay, so every payment ends unpaid, as if the user
// cancelled it (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/**
	 * Test-only: a test may set another resultStatus (e.g. "9000") to follow the app's paid branch.
	 * The app never sets it; null answers "user cancelled".
	 */
	public static String testResultStatus;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (testResultStatus != null) {
			return "resultStatus={" + testResultStatus + "};memo={};result={}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
