/*
 * Resolves content, file and document URIs to file-system paths, and reads a picked contact's
 * name, number and photo. Document URIs are told apart by their provider authority and turned into
 * a query on the media or downloads provider. getDataColumn runs that query and reads the first
 * row's _data column.
 */
package com.brilarix.dpapp.tool.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * Uri解析工具
 */
public class UriUtil {

	/**
	 * Uri转文件路径（4.4以上相册返回的是document uri）
	 */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Storage and media document ids have the form type:rest; for example, image:42 gives
			// split[1] 42.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// The path is built under the primary external storage directory for every value
				// of split[0].
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// The media id is looked up only in the external images table.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				// Downloads ids are used as a single number, so split[0] holds the whole id, and
				// Long.valueOf throws on anything that is not a number.
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(split[0]));
				return getDataColumn(context, contentUri, null, null);
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// A document URI from any other authority also ends here and returns null.
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 读取选中的联系人电话
	 * 
	 * @return {姓名, 电话, 头像Bitmap或null}
	 */
	public static Object[] getPhoneContacts(Context context, Uri uri) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID }, null, null, null);
		// The slots stay null when the cursor is null or has no rows.
		Object[] contacts = new Object[3];
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contacts[0] = cursor.getString(0);
				String number = cursor.getString(1);
				// Dashes and spaces are removed; for example, "12-34 5" gives 12345.
				contacts[1] = number == null ? null : number.replaceAll("[- ]", "");
				Uri contactUri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, cursor.getLong(2));
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(resolver, contactUri);
				if (input != null) {
					// decodeStream returns null if the photo data cannot be decoded, so slot 2 can
					// stay null even when a stream was opened.
					contacts[2] = BitmapFactory.decodeStream(input);
					input.close();
				}
			}
			cursor.close();
		}
		return contacts;
	}
}
