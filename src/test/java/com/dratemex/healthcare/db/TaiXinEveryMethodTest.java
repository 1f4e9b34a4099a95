/*
 * Exercises the local recording table through TaiXinEveryMethod. Rows are inserted with
 * StopInsertData, looked up with DoctorQueryData by their last argument, then changed and removed.
 * A second row, key 8, stays in the table the whole time, which shows that each update and delete
 * touches only the keyed row.
 */
package com.dratemex.healthcare.db;

import com.dratemex.healthcare.gravida.BlPFetalheartmonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TaiXinEveryMethodTest {

    /** The local record of a recording: written, read back under its server key, consulted, re-pointed, deleted. */
    @Test
    public void localRecordRoundTrip() {
        TaiXinEveryMethod db = new TaiXinEveryMethod(RuntimeEnvironment.getApplication());
        // The argument order, as the asserts read it back, is: curve values, movement count,
        // monitor time, fetal position, sound path, creation time, check flag, server key.
        db.StopInsertData("140,141,139", "1", "00:03", "2", "/sdcard/luckcome/data/a.wav", "2026-12-17 10:00:00", "0", "7");
        db.StopInsertData("120", "0", "00:01", "", "/b.wav", "2026-12-17 11:00:00", "0", "8");

        // The row is read through a separate instance, so the lookup does not depend on state held
        // inside the first one.
        BlPFetalheartmonitor row = new TaiXinEveryMethod(RuntimeEnvironment.getApplication()).DoctorQueryData("7");
        assertEquals("140,141,139", row.getImgfilepath());
        assertEquals("1", row.getMovement_number());
        assertEquals("00:03", row.getMonitortime());
        assertEquals("2", row.getFetal_position());
        assertEquals("/sdcard/luckcome/data/a.wav", row.getSoundfilepath());
        assertEquals("2026-12-17 10:00:00", row.getCreat_time());
        assertEquals("0", row.getIscheck());
        assertEquals("7", row.getFetalheartmonitor_id());

        // ZiXunUpdateData sets the check flag of key 7 to 1, and UpdateShengYin replaces its sound
        // path, while key 8 keeps its flag at 0.
        db.ZiXunUpdateData("7");
        db.UpdateShengYin("/c.wav", "7");
        row = db.DoctorQueryData("7");
        assertEquals("1", row.getIscheck());
        assertEquals("/c.wav", row.getSoundfilepath());
        assertEquals("0", db.DoctorQueryData("8").getIscheck());

        // a key is a value, never SQL
        assertNull(db.DoctorQueryData("7' or '1'='1"));
        // After key 7 is deleted its lookup returns null, while key 8 still holds its curve value
        // of 120.
        db.deleteData("7");
        assertNull(db.DoctorQueryData("7"));
        assertEquals("120", db.DoctorQueryData("8").getImgfilepath());
    }
}
