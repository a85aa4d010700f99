/*
 * Looks up a contact by its URI, then queries the phone table for numbers with that contact's id
 * and keeps the first. Each cursor is closed in its own finally, which also covers the early
 * returns.
 */
package com.brilarix.dpapp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * 读取通讯录中选中的联系人。
 */
public class ContactHelper {

	/**
	 * 返回{姓名, 第一个号码（去掉-和空格）}；找不到联系人或联系人没有号码时返回null。
	 */
	public static String[] getContactInfo(Context context, Uri contactUri) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(contactUri, new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Column indexes follow the projection (0 id, 1 name, 2 has-phone flag); the flag is
			// read as a string and must be exactly "1".
			if (!cursor.moveToFirst() || !"1".equals(cursor.getString(2))) {
				return null;
			}
			String name = cursor.getString(1);
			Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { cursor.getString(0) }, null);
			if (phones == null) {
				return null;
			}
			try {
				if (!phones.moveToFirst()) {
					return null;
				}
				// e.g. "138-1234 5678" becomes "13812345678"; other characters such as + or
				// brackets stay.
				return new String[] { name, phones.getString(0).replaceAll("-", "").replaceAll(" ", "") };
			} finally {
				phones.close();
			}
		} finally {
			cursor.close();
		}
	}
}
