/*
 * A content observer that, on each change, reads the newest unread inbox message and writes its
 * first run of 4 to 8 digits into the given EditText. It then moves the cursor to the end.
 * onChange runs on the thread of the handler passed to the constructor, which is the thread that
 * writes the text.
 */
package com.brilarix.dpapp.control.db;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信，收到验证码短信后自动填入输入框
 */
public class SmsContent extends ContentObserver {

	private Activity activity;
	private EditText editText;

	public SmsContent(Activity activity, EditText editText, Handler handler) {
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// 最新一条未读的收件箱短信
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "_id", "body" }, "read=?", new String[] { "0" }, "date desc");
		// If the query returns no cursor, the method returns without changing anything.
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			String body = cursor.getString(cursor.getColumnIndex("body"));
			// A null body becomes empty and matches nothing; for example, "code 123456, valid 5
			// min" gives 123456.
			Matcher matcher = Pattern.compile("\\d{4,8}").matcher(body == null ? "" : body);
			if (matcher.find()) {
				editText.setText(matcher.group());
				editText.setSelection(editText.getText().length());
			}
		}
		cursor.close();
	}
}
