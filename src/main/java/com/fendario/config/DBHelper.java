/*
 * Opens the app's SQLite file and, when the file is first created, builds three tables: offline
 * courses, their outline nodes and downloaded resources. Each table has an autoincrement _id,
 * which DBManager orders its queries by.
 */
package com.fendario.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 离线下载数据库：课程、课程目录、资源
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "androidSuite.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of the key columns (courseKey, courseStructureKey, resKey) has a unique constraint,
		// so one row per key is kept only by DBManager's update-then-insert logic.
		db.execSQL("CREATE TABLE IF NOT EXISTS course (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "courseKey TEXT, courseImage TEXT, courseTitle TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS coursestructure (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "courseKey TEXT, courseStructureKey TEXT, courseStructureTitle TEXT, parentKey TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS resource (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "courseStructureKey TEXT, resKey TEXT, downLoadUrl TEXT, fileName TEXT, "
				+ "download INTEGER, resManagement INTEGER, referenceId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
