/*
 * Wraps one SQLiteDatabase handle for the app's bundled database file. Open first copies the
 * packaged raw resource into the files/databases folder if no copy exists, then opens it
 * read-write. Query and executeSQL return null or false if called before Open.
 */
package com.brilarix.ecappdatamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SqliteHelper {

	/**
	 * 数据库名称
	 */
	private String dataFileName = "brilarix_data.db";

	private SQLiteDatabase database = null;

	/**
	 * 打开数据库，如果不存在，则从资源复制
	 */
	public void Open() {
		// 从资源读取数据库文件
		String databaseDirPath = String.format("%s/databases", App.appContext
				.getFilesDir().getPath());
		String databaseDirFullName = String.format("%s/%s", databaseDirPath,
				dataFileName);

		File databaseDir = new File(databaseDirPath);

		// 检测目录是否存在，如果不存在则新建
		if (databaseDir.exists() == false)
			databaseDir.mkdir();

		File databaseFile = new File(databaseDirFullName);

		// 检测是否存在数据库文件
		if (databaseFile.exists() == false) {
			InputStream inputsteam = App.appContext.getResources()
					.openRawResource(R.raw.brilarix_data);
			FileOutputStream outputSteam = null;

			try {
				outputSteam = new FileOutputStream(databaseDirFullName);

				int length = -1;
				byte[] buffer = new byte[2048];
				
				// Copies in 2048-byte chunks until read returns -1 at end of stream.
				while ((length = inputsteam.read(buffer)) > 0) {
					outputSteam.write(buffer, 0, length);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Removing the partial file makes the next Open attempt the copy again instead of
				// opening a truncated database.
				databaseFile.delete();
			} finally {
				try {
					
					outputSteam.flush();
					outputSteam.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				inputsteam.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// OPEN_READWRITE without CREATE_IF_NECESSARY means openDatabase throws SQLiteException if
		// the file could not be copied or opened.
		database = SQLiteDatabase.openDatabase(databaseDirFullName, null,
				SQLiteDatabase.OPEN_READWRITE);
	}
	
	/**
	 * 打开数据库
	 * @param dataFileName 数据库文件名称
	 */
	public void Open(String dataFileName) {
		// The new name stays in the field, so later Open calls on this instance use it too.
		this.dataFileName = dataFileName;
		this.Open();
	}

	/**
	 * 执行查询语句
	 * 
	 * @param sqlSecurity 查询语句
	 * @return 查询结果，数据库未打开时为null
	 */
	public Cursor Query(String sqlSecurity) {
		if (database == null)
			return null;

		Cursor result = database.rawQuery(sqlSecurity, null);

		// The returned cursor is already on its first row when there is one.
		result.moveToFirst();

		return result;
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param query SQL语句
	 * @return 数据库未打开时为false
	 */
	public boolean executeSQL(String query) {
		if (database == null)
			return false;

		database.execSQL(query);

		return true;
	}
	
	/**
	 * 执行SQL语句
	 * 
	 * @param query SQL语句
	 * @param args 绑定参数
	 * @return 数据库未打开时为false
	 */
	public boolean executeSQL(String query, Object[] args) {
		if (database == null)
			return false;

		database.execSQL(query, args);

		return true;
	}

	/**
	 * 清空表格
	 */
	public void truncateTable(String tablename) {
		if (database != null) {
			// 转义单引号，避免表名破坏SQL语句
			String safeName = tablename == null ? null : tablename.replace("'", "''");
			database.execSQL(String.format("DELETE FROM '%s'", safeName));
			database.rawQuery("SELECT * FROM sqlite_sequence;", null).close();
			// Resetting the sqlite_sequence counter makes AUTOINCREMENT ids restart from 1 after
			// the rows are deleted.
			database.execSQL(String.format(
					"UPDATE sqlite_sequence SET seq=0 WHERE name='%s'",
					safeName));
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (database != null)
			database.close();
	}
}
