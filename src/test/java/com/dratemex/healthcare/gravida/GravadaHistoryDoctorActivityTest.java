/*
 * Opens the recording review screen with the record key in the Taixin extra and iszx set to 0, for
 * user 1001 stored through SharedPreferencesUtils. In the first test the key exists only on the
 * server. The wait polls the local table through TaiXinEveryMethod until the row is saved and its
 * sound file exists. The saved row, the screen's labels, the WAV header and playback are then
 * checked. In the second test the row is written locally without sound, and the test waits for the
 * consult button's failure dialog.
 */
package com.dratemex.healthcare.gravida;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.db.TaiXinEveryMethod;
import com.dratemex.healthcare.util.SharedPreferencesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GravadaHistoryDoctorActivityTest {

    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    /** G9: a record only on the server is fetched, kept locally, its audio downloaded, and replayed. */
    @Test
    public void fetchesDownloadsAndReplaysAStoredRecording() throws Exception {
        SharedPreferencesUtils.setUserId(RuntimeEnvironment.getApplication(), "1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GravadaHistoryDoctorActivity.class)
                .putExtra("Taixin", "2001").putExtra("iszx", "0");
        final GravadaHistoryDoctorActivity activity = Robolectric.buildActivity(GravadaHistoryDoctorActivity.class, intent).setup().get();
        final TaiXinEveryMethod db = new TaiXinEveryMethod(activity);
        // Both checks are needed, because a row alone does not show that its audio file has been
        // written. The limit is 15000 ms.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BlPFetalheartmonitor row = db.DoctorQueryData("2001");
                return row != null && new File(row.getSoundfilepath()).isFile();
            }
        }, 15000));
        BlPFetalheartmonitor row = db.DoctorQueryData("2001");
        assertEquals("00:36", row.getMonitortime());
        assertEquals("0", row.getIscheck());
        // The movement count 2 and the duration label /00:36 come from the fetched record.
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_taidongnumber_history)).getText().toString());
        assertEquals("/00:36", ((TextView) activity.findViewById(R.id.times_tv1_history)).getText().toString());
        // The first four bytes of a WAV file are the ASCII tag RIFF; reading them shows the
        // downloaded file is a WAV.
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(row.getSoundfilepath());
        in.read(head);
        in.close();
        assertEquals("RIFF", new String(head, "US-ASCII"));

        // ShadowMediaPlayer needs media info registered for a data source before it can be
        // prepared. 36000 ms matches the 00:36 duration, and 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row.getSoundfilepath()), new ShadowMediaPlayer.MediaInfo(36000, 0));
        activity.findViewById(R.id.bt_plays).performClick();
        // Once playback starts, the play button's label switches to the pause text.
        assertEquals("暂停", ((TextView) activity.findViewById(R.id.bt_plays)).getText().toString());
    }

    /** A local record without sound loads its curve; asking a doctor about it fails with a message. */
    @Test
    public void aRecordWithoutSound() {
        SharedPreferencesUtils.setUserId(RuntimeEnvironment.getApplication(), "1001");
        // The sound path is null and the fetal position is empty. Key 2002 exists only in the
        // local table.
        new TaiXinEveryMethod(RuntimeEnvironment.getApplication())
                .StopInsertData("140,141,142", "0", "00:01", "", null, "2026-12-17 10:00:00", "0", "2002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GravadaHistoryDoctorActivity.class)
                .putExtra("Taixin", "2002").putExtra("iszx", "0");
        final GravadaHistoryDoctorActivity activity = Robolectric.buildActivity(GravadaHistoryDoctorActivity.class, intent).setup().get();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The label /00:01 shows that the local row's duration has loaded.
                return "/00:01".equals(((TextView) activity.findViewById(R.id.times_tv1_history)).getText().toString());
            }
        }, 5000));
        // The consult for this record is expected to end in an AlertDialog carrying the
        // network-failure message; the wait allows 10000 ms.
        activity.findViewById(R.id.bt_zixuns).performClick();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && "咨询失败,请检查网络后重新咨询"
                        .equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
            }
        }, 10000));
    }
}
