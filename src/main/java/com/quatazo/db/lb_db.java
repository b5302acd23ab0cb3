/*
 * SQLite helper for one saved login. adduser empties t_user before inserting, readuserid2 reads
 * back the first row as "id,tel", and del empties the table again.
 */
package com.quatazo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 手机上保存的登录用户，只保留一个。
 */
public class lb_db extends SQLiteOpenHelper {

	public lb_db(Context context) {
		// Schema version 1; onUpgrade does nothing, so raising the version leaves the old table
		// unchanged.
		super(context, "lb.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table t_user(id text, tel text, name text, citycode text, cityname text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void adduser(String id, String tel, String name, String cityCode, String cityName) {
		SQLiteDatabase db = getWritableDatabase();
		// Clearing every row first keeps the table to at most one user, so readuserid2 always sees
		// the latest login.
		db.delete("t_user", null, null);
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("tel", tel);
		cv.put("name", name);
		cv.put("citycode", cityCode);
		cv.put("cityname", cityName);
		db.insert("t_user", null, cv);
	}

	/** "id,tel" of the stored user, or null when none. */
	public String readuserid2() {
		Cursor c = getReadableDatabase().rawQuery("select id, tel from t_user", null);
		try {
			// For example, id "7" and tel "555" give "7,555". An empty table gives null.
			return c.moveToFirst() ? c.getString(0) + "," + c.getString(1) : null;
		} finally {
			// The cursor is closed even when reading a column throws.
			c.close();
		}
	}

	public void del() {
		getWritableDatabase().delete("t_user", null, null);
	}
}
