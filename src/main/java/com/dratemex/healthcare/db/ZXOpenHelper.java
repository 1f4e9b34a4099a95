/*
 * Creates the ZXPATIENT table when a new database file is made; the caller supplies the name,
 * factory and version. onUpgrade is empty, so passing a higher version leaves the table unchanged.
 */
package com.dratemex.healthcare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 咨询记录数据库 (ZXDB): 表 ZXPATIENT 保存收到的咨询消息 (INFO_TYPE 52) 的状态,
 * 9 列, 读取处按下标 1..8 取值
 */
public class ZXOpenHelper extends SQLiteOpenHelper {

	public ZXOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * The plain create statement is enough because onCreate runs only for a new file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table ZXPATIENT (_id integer primary key autoincrement, fromuserid text, time text,"
				+ " zxid text, struts text, zxtype text, fromtype text, idnumber text, exalurl text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
