/*
 * Defines the schema of the capture database: version 1 creates two identical tables, PIC and VID.
 * Each has an autoincrement _id, device and channel text, an integer create time and a file path.
 * The Android open helper calls onCreate only when the database file does not yet exist, and calls
 * onUpgrade when DATABASE_VERSION exceeds the stored version.
 */
package com.selvilia.smarthome.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String LOG_TAG = "SmartHome_DB";
	private static final String DATABASE_NAME = "capture.db";
	/**
	 * Raising this runs onUpgrade on existing installs, which empties both tables.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String PIC_TABLE_NAME = "PIC";// 照片表
	public static final String VID_TABLE_NAME = "VID";// 视频表

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursor,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, cursor, version, errorHandler);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursor,
			int version) {
		super(context, name, cursor, version);
	}

	/**
	 * The constructor DBManager uses; it fixes the name and version so every manager opens the
	 * same file.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(LOG_TAG, "DatabaseHelper onCreate");
		StringBuffer PIC_SQL = new StringBuffer();
		PIC_SQL.append("CREATE TABLE [" + PIC_TABLE_NAME + "] (");
		PIC_SQL.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		PIC_SQL.append("[device_id] TEXT,");
		PIC_SQL.append("[channel_id] TEXT,");
		PIC_SQL.append("[create_time] INTEGER,");
		PIC_SQL.append("[path] TEXT)");
		db.execSQL(PIC_SQL.toString());
		
		StringBuffer VID_SQL = new StringBuffer();
		VID_SQL.append("CREATE TABLE [" + VID_TABLE_NAME + "] (");
		VID_SQL.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		VID_SQL.append("[device_id] TEXT,");
		VID_SQL.append("[channel_id] TEXT,");
		VID_SQL.append("[create_time] INTEGER,");
		VID_SQL.append("[path] TEXT)");
		db.execSQL(VID_SQL.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(LOG_TAG, "DatabaseHelper onUpgrade");
		// Dropping instead of migrating discards every stored capture record; this code leaves the
		// files named by path on disk.
		db.execSQL("DROP TABLE IF EXISTS " + PIC_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + VID_TABLE_NAME);
		// Rebuilds both tables, now empty, so the schema matches the new version.
		onCreate(db);
	}

}
