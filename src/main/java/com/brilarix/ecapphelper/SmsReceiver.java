package com.brilarix.ecapphelper;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

/**
 * Watches the SMS store: when a message arrives, the six-digit code of the newest inbox message goes
 * into the screen's code field (its public EditText etCode), if the screen has one.
 */
public class SmsReceiver extends ContentObserver {
	private final Activity activity;

	public SmsReceiver(Handler handler, Activity activity) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		final EditText etCode;
		try {
			etCode = (EditText) activity.getClass().getField("etCode").get(activity);
		} catch (Exception e) {
			return;
		}
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		final String code = cursor.moveToFirst() ? AppHelper.numberInString(cursor.getString(cursor.getColumnIndex("body"))) : "";
		cursor.close();
		if (etCode != null && !AppHelper.isNullOrEmpty(code)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					etCode.setText(code);
				}
			});
		}
	}
}
