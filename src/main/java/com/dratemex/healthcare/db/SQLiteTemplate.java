package com.dratemex.healthcare.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作模板：插入、更新、按条件删除和查询单条记录，条件值都以参数传入
 */
public class SQLiteTemplate {
	private final DBManager dBManager;
	/** 为 true 时每次操作在事务中进行 */
	private final boolean isTransaction;

	private SQLiteTemplate(DBManager dBManager, boolean isTransaction) {
		this.dBManager = dBManager;
		this.isTransaction = isTransaction;
	}

	public static SQLiteTemplate getInstance(DBManager dBManager, boolean isTransaction) {
		return new SQLiteTemplate(dBManager, isTransaction);
	}

	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = dBManager.getWritableDatabase();
		if (isTransaction) {
			db.beginTransaction();
		}
		try {
			long id = db.insert(table, null, values);
			if (isTransaction) {
				db.setTransactionSuccessful();
			}
			return id;
		} finally {
			if (isTransaction) {
				db.endTransaction();
			}
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dBManager.getWritableDatabase();
		if (isTransaction) {
			db.beginTransaction();
		}
		try {
			int rows = db.update(table, values, whereClause, whereArgs);
			if (isTransaction) {
				db.setTransactionSuccessful();
			}
			return rows;
		} finally {
			if (isTransaction) {
				db.endTransaction();
			}
		}
	}

	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = dBManager.getWritableDatabase();
		if (isTransaction) {
			db.beginTransaction();
		}
		try {
			int rows = db.delete(table, whereClause, whereArgs);
			if (isTransaction) {
				db.setTransactionSuccessful();
			}
			return rows;
		} finally {
			if (isTransaction) {
				db.endTransaction();
			}
		}
	}

	/**
	 * 查询第一行并映射成对象，没有结果时返回 null
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		Cursor cursor = dBManager.getReadableDatabase().rawQuery(sql, args);
		try {
			if (cursor.moveToFirst()) {
				return rowMapper.mapRow(cursor, 0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}
}
