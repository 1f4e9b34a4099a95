/*
 * Thin wrapper over a DBManager: each call gets the database from it and forwards inserts,
 * updates, deletes and single-row queries to SQLiteDatabase. Where-clause values go in whereArgs
 * or args, matching ? placeholders in the SQL. The template keeps no state beyond its DBManager.
 */
package com.dratemex.healthcare.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 数据库操作模板：插入、更新、按条件删除和查询单条记录，条件值都以参数传入
 */
public class SQLiteTemplate {
	private final DBManager dBManager;

	private SQLiteTemplate(DBManager dBManager) {
		this.dBManager = dBManager;
	}

	/** isTransaction: 每个操作只有一条语句, 本身即是原子的, 不另开事务 */
	public static SQLiteTemplate getInstance(DBManager dBManager, boolean isTransaction) {
		return new SQLiteTemplate(dBManager);
	}

	public long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return dBManager.getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns the number of rows changed; a null whereClause changes every row.
		return dBManager.getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		return dBManager.getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	/**
	 * 查询第一行并映射成对象，没有结果时返回 null
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		// The cursor is closed in finally, so the mapper must copy values out instead of keeping
		// the cursor.
		Cursor cursor = dBManager.getReadableDatabase().rawQuery(sql, args);
		try {
			if (cursor.moveToFirst()) {
				// The index is 0 because only the first row is mapped.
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
