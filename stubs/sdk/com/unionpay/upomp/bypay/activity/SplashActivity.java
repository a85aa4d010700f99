// Stand-in for the UnionPay UPOMP payment plugin: there is no payment, so it answers unpaid (the user
// cancelled) and closes.
package com.unionpay.upomp.bypay.activity;

import android.app.Activity;
import android.os.Bundle;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
