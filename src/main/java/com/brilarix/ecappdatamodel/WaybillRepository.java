/*
 * Keeps a history of searched waybill numbers in the st_searched_bill table through SqliteHelper,
 * opening a new helper on each call and closing it before returning. getSearchedBills returns the
 * five newest entries by item_id, AddSearchedWaybill appends one row, and isAdded tests whether a
 * number is already stored.
 */
package com.brilarix.ecappdatamodel;

import android.database.Cursor;

import java.util.ArrayList;

public class WaybillRepository {

	public static ArrayList<String> getSearchedBills() {
		ArrayList<String> items = new ArrayList<String>();

		SqliteHelper helper = new SqliteHelper();
		helper.Open();
		// LIMIT 0,5 skips none and takes five, so at most five numbers return, highest item_id
		// first.
		Cursor cursor = helper.Query("SELECT * FROM st_searched_bill ORDER BY item_id DESC LIMIT 0,5");

		if (cursor.moveToFirst()) {
			do {
				String waybillNO = cursor.getString(cursor.getColumnIndex("waybill_no"));
				items.add(waybillNO);
			} while (cursor.moveToNext());
		}
		cursor.close();
		helper.close();
		return items;
	}

	public static void AddSearchedWaybill(String waybillNO) {
		SqliteHelper helper = new SqliteHelper();
		helper.Open();
		// The number is bound as a parameter; this insert does not look for an existing row, which
		// isAdded checks separately.
		helper.executeSQL("INSERT INTO st_searched_bill (waybill_no) VALUES (?)", new Object[] { waybillNO });
		helper.close();
	}

	public static boolean isAdded(String waybillNO) {
		SqliteHelper helper = new SqliteHelper();
		helper.Open();
		// quote the value as an SQL string literal so it cannot alter the query
		String escapedNO = waybillNO == null ? "" : waybillNO.replace("'", "''");
		Cursor cursor = helper.Query("SELECT * FROM st_searched_bill WHERE waybill_no='" + escapedNO + "'");
		boolean result = false;
		if (cursor.moveToFirst()) {
			result = true;
		}
		cursor.close();
		helper.close();
		return result;
	}
}
