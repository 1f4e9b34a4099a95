/*
 * Stores, reads, updates and deletes fetal heart monitoring records in the txHistory table of the
 * TaiXin.db database, all through one SQLiteTemplate built in the constructor. Every method except
 * the two inserts selects rows with the condition serverKey=?. This makes serverKey the value that
 * ties an inserted record to its later state change, sound path update, lookup or deletion.
 */
package com.dratemex.healthcare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.gravida.BlPFetalheartmonitor;

/**
 * 胎心管理类
 *
 */
public class TaiXinEveryMethod {

    /**
     * 数据库层
     */
    private SQLiteTemplate sqLiteTemplate;

    /**
     * 数据库创建
     */
    public TaiXinEveryMethod(Context context) {
        sqLiteTemplate = SQLiteTemplate.getInstance(DBManager.getInstance(context, "TaiXin.db"), false);
    }

    /**
     * 数据库插入数据
     */
    public void StopInsertData(String txValue, String tdValue, String taixinTime, String Tiadongstring, String data, String createtime, String state, String serverkey) {
        // Arguments go to columns in order: txValue, tdValue, txDate (from taixinTime), tdLoction
        // (from Tiadongstring), voiceLoction (from data), createTime, state and serverKey.
        ContentValues values = new ContentValues();
        values.put("txValue", txValue);
        values.put("tdValue", tdValue);
        values.put("txDate", taixinTime);
        values.put("tdLoction", Tiadongstring);
        values.put("voiceLoction", data);
        values.put("createTime", createtime);
        values.put("state", state);
        values.put("serverKey", serverkey);
        LogUtils.d("serverKey====" + serverkey);
        sqLiteTemplate.insert("txHistory", values);
        LogUtils.d("数据库插入完毕");
        values.clear();
    }

    /**
     * 数据库更新
     */
    public void ZiXunUpdateData(String zhujian) {
        ContentValues values = new ContentValues();
        // Only the state column is written, set to "1", on every row whose serverKey equals the
        // argument; other rows and other columns stay unchanged.
        values.put("state", "1");
        String str = "serverKey=?";
        sqLiteTemplate.update("txHistory", values, str, new String[]{zhujian});
        values.clear();
        LogUtils.d("更新成功");
    }

    /**
     * 数据库查询
     */
    public BlPFetalheartmonitor DoctorQueryData(String Taixin) {
        String sql = "select * from txHistory where serverKey=?";
        String[] str = new String[]{Taixin};
        // The row found by serverKey is turned into a BlPFetalheartmonitor by reading each column
        // by name, and the column names differ from the field names: txValue goes to imgfilepath,
        // tdValue to movement_number, txDate to monitortime, tdLoction to fetal_position,
        // voiceLoction to soundfilepath, state to ischeck and serverKey to fetalheartmonitor_id.
        return sqLiteTemplate.queryForObject(new SQLiteTemplate.RowMapper<BlPFetalheartmonitor>() {
            @Override
            public BlPFetalheartmonitor mapRow(Cursor cursor, int index) {
                BlPFetalheartmonitor fetalheartmonitor = new BlPFetalheartmonitor();
                fetalheartmonitor.setImgfilepath(cursor.getString(cursor.getColumnIndex("txValue")));
                fetalheartmonitor.setMovement_number(cursor.getString(cursor.getColumnIndex("tdValue")));
                fetalheartmonitor.setMonitortime(cursor.getString(cursor.getColumnIndex("txDate")));
                fetalheartmonitor.setFetal_position(cursor.getString(cursor.getColumnIndex("tdLoction")));
                fetalheartmonitor.setSoundfilepath(cursor.getString(cursor.getColumnIndex("voiceLoction")));
                fetalheartmonitor.setCreat_time(cursor.getString(cursor.getColumnIndex("createTime")));
                fetalheartmonitor.setIscheck(cursor.getString(cursor.getColumnIndex("state")));
                fetalheartmonitor.setFetalheartmonitor_id(cursor.getString(cursor.getColumnIndex("serverKey")));
                return fetalheartmonitor;
            }
        }, sql, str);
    }

    /**
     * 没有key的数据库插入数据
     */
    public void doctorNoKeyInsertData(String txValue, String tdValue, String txDate, String tdLoction, String voiceLoction, String createTime, String state, String serverKey) {
        // Writes the same eight columns as StopInsertData, in the same way, but without its
        // logging.
        ContentValues values = new ContentValues();
        values.put("txValue", txValue);
        values.put("tdValue", tdValue);
        values.put("txDate", txDate);
        values.put("tdLoction", tdLoction);
        values.put("voiceLoction", voiceLoction);
        values.put("createTime", createTime);
        values.put("state", state);
        values.put("serverKey", serverKey);
        sqLiteTemplate.insert("txHistory", values);
        values.clear();
    }

    /**
     * 更新声音
     */
    public void UpdateShengYin(String localPath, String doctorKey) {
        ContentValues values = new ContentValues();
        // Replaces only the voiceLoction column, with the given local path, on rows whose
        // serverKey equals doctorKey.
        values.put("voiceLoction", localPath);
        String str = "serverKey=?";
        sqLiteTemplate.update("txHistory", values, str, new String[]{doctorKey});
        values.clear();
        LogUtils.d("更新声音文件成功");
    }

    /**
     * 清除指定key的病人的数据
     */
    public void deleteData(String key) {
        String str = "serverKey=?";
        // deletedRows is the count of removed rows returned by the template and is only logged;
        // zero means no row had that key.
        int deletedRows = sqLiteTemplate.deleteByCondition("txHistory", str, new String[]{key});
        LogUtils.d(deletedRows + "");
        LogUtils.d("删除成功");
    }
}
