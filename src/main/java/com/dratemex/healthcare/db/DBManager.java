/*
 * Keeps one SQLiteOpenHelper per database name in a static map, each built on the application
 * context. The schema is version 1, and onUpgrade has no steps, so raising VERSION leaves the
 * existing table as it is.
 */
package com.dratemex.healthcare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库管理类：按数据库名保持一个实例，首次打开时建表 txHistory（胎心记录）
 */
public class DBManager extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private static final Map<String, DBManager> managers = new HashMap<String, DBManager>();

	private final Context context;

	private DBManager(Context context, String name) {
		super(context, name, null, VERSION);
		this.context = context;
	}

	public static synchronized DBManager getInstance(Context context, String name) {
		DBManager manager = managers.get(name);
		// A new helper replaces the cached one only when the stored context is not the same object
		// as the current application context; otherwise the first helper for that name is reused.
		if (manager == null || manager.context != context.getApplicationContext()) {
			manager = new DBManager(context.getApplicationContext(), name);
			managers.put(name, manager);
		}
		return manager;
	}

	/**
	 * Runs only when the database file is first created; IF NOT EXISTS also lets the statement
	 * pass if txHistory is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 胎心值、胎动次数、监护时长、胎动位置、声音文件、创建时间、咨询状态、服务器主键
		db.execSQL("CREATE TABLE IF NOT EXISTS txHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, txValue TEXT, "
				+ "tdValue TEXT, txDate TEXT, tdLoction TEXT, voiceLoction TEXT, createTime TEXT, state TEXT, serverKey TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
