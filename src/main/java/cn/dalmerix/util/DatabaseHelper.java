/*
 * Opens the local SQLite file mcpos.db at schema version 1 and creates its single cardinfo table
 * on first open; every column is TEXT and the table has no key. onUpgrade does nothing, so raising
 * the version keeps the old schema.
 */
package cn.dalmerix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地信用卡数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "mcpos.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cardinfo(merid TEXT, bankAcctName TEXT, bankId TEXT, bankName TEXT, bankAcctId TEXT,"
				+ " cvv2 TEXT, expDate TEXT, legalCertNo TEXT, bankMobile TEXT, isDefault TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
