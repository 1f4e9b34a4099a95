/*
 * Robolectric tests of the recording-replay screen. Before each test, the shared curve list is
 * seeded and a silent wav file is written under external storage. The shadow media player is then
 * given the file's length, and the screen opens with the intent extras the live screen leaves. The
 * tests press play and the ask button, then poll through Host for a started activity or a changed
 * label. Asking must pause playback, upload the recording under the record key and open the
 * disclaimer page. The last test stores a local record and resumes the screen to check that the
 * ask button hides. Host.startServer runs once for the class, before any test.
 */
package com.dratemex.healthcare.gravida;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.db.TaiXinEveryMethod;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrivadaHistoryActivityTest {
    /**
     * The recording each test writes; its byte length is what the uploaded copy must match.
     */
    File wav;

    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    /** What the live screen leaves: the curve points, a recording of 5 s, and the server record's key. */
    @Before
    public void aRecording() throws Exception {
        // This user id is the userId parameter in the disclaimer URL that playsAndAsksADoctor
        // asserts.
        SharedPreferencesUtils.setUserId(RuntimeEnvironment.getApplication(), "1001");
        // Cleared first so points from an earlier test cannot precede these ten; the curve is 138
        // to 147, so point index n shows 138 + n.
        GravadaList.run().clear();
        for (int i = 0; i < 10; i++) {
            GravadaList.run().add(138 + i);
        }
        // The file goes under luckcome/data on external storage with a timestamp name; mkdirs
        // creates the folder when it does not yet exist.
        File dir = new File(Environment.getExternalStorageDirectory(), "luckcome/data");
        dir.mkdirs();
        wav = new File(dir, "20261217100000.wav");
        FileOutputStream out = new FileOutputStream(wav);
        // A wav header for 20000 data bytes followed by 20000 zero bytes, so the file holds
        // silence and its length is the header plus 20000.
        out.write(BluetoothService.wavHeader(20000));
        out.write(new byte[20000]);
        out.close();
        // The shadow media player has no length for a file unless one is registered; 5000 ms makes
        // the recording last 5 s, matching the "00:05" time extra.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /**
     * Runs create, start and resume with the live screen's extras: "time" gives the total shown as
     * "/00:05", "taidong" the count shown as "1", and "zhujian" the record key 2001 used in the
     * upload name and the disclaimer URL. Both file extras carry the same path.
     */
    static ActivityController<GrivadaHistoryActivity> open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrivadaHistoryActivity.class)
                .putExtra("time", "00:05").putExtra("dataFile", path).putExtra("dataloction", path)
                .putExtra("taidong", "1").putExtra("taidongzuobiao", "3").putExtra("zhujian", "2001");
        return Robolectric.buildActivity(GrivadaHistoryActivity.class, intent).setup();
    }

    /** G8: replay the recording, then ask a doctor: the audio is uploaded and the disclaimer page opens. */
    @Test
    public void playsAndAsksADoctor() throws Exception {
        final GrivadaHistoryActivity activity = open(wav.getAbsolutePath()).get();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_taidongnumbers)).getText().toString());
        assertEquals("/00:05", ((TextView) activity.findViewById(R.id.times_tv1)).getText().toString());
        // Waits before pressing play; the play button's label then turns to the pause word, which
        // shows that playback started.
        Host.settle(1500);
        activity.findViewById(R.id.bt_play).performClick();
        assertEquals("暂停", ((TextView) activity.findViewById(R.id.bt_play)).getText().toString());
        Host.settle(500);

        // Asking a doctor turns the label back to play, so it pauses playback before the page
        // opens.
        activity.findViewById(R.id.bt_zixun).performClick();
        assertEquals("播放", ((TextView) activity.findViewById(R.id.bt_play)).getText().toString());
        // The disclaimer page starts asynchronously, so the test polls up to 10 s for a started
        // activity.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 10000));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(GlobalVar.TXUrl + "fetalbeats/BlPFetalheartmonitor/disclaimer.action?userId=1001&fetalheartmonitor_id=2001",
                page.getStringExtra("URL"));
        // Reads the uploaded file back under its record-key name and counts bytes one at a time;
        // equality with the local length shows the whole file, header included, was sent.
        InputStream uploaded = new URL(GlobalVar.MedicalUrl + "fetalheart/2001.wav").openStream();
        int length = 0;
        while (uploaded.read() >= 0) {
            length++;
        }
        uploaded.close();
        assertEquals(wav.length(), length);
    }

    /** Playback paused by asking a doctor resumes at the point of the paused second. */
    @Test
    public void resumesWhereAskingPausedIt() {
        final GrivadaHistoryActivity activity = open(wav.getAbsolutePath()).get();
        Host.settle(1500);
        activity.findViewById(R.id.bt_play).performClick();
        // Waits until the elapsed label reads 00:02, so the pause falls at the second second.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:02".equals(((TextView) activity.findViewById(R.id.times_tv)).getText().toString());
            }
        }, 5000));
        activity.findViewById(R.id.bt_zixun).performClick();
        Host.settle(100);
        // The heart-rate text at the pause; the resume is detected by this text changing, not by a
        // fixed wait.
        final String paused = ((TextView) activity.findViewById(R.id.tv_taixinlvnumbers)).getText().toString();
        activity.findViewById(R.id.bt_play).performClick();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !paused.equals(((TextView) activity.findViewById(R.id.tv_taixinlvnumbers)).getText().toString());
            }
        }, 5000));
        // 2 s at 5/9 s per point is point 4; the first step shows point 5
        assertEquals("143", ((TextView) activity.findViewById(R.id.tv_taixinlvnumbers)).getText().toString());
        assertTrue(uploaded(activity));
    }

    /** Asking a doctor after the curve has played to its end, with the sound still on. */
    @Test
    public void asksADoctorAfterTheCurveEnded() {
        // Registers 20 s instead of 5 s, so after 8 s of play the ten-point curve has ended while
        // the sound still runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        final GrivadaHistoryActivity activity = open(wav.getAbsolutePath()).get();
        Host.settle(1500);
        activity.findViewById(R.id.bt_play).performClick();
        Host.settle(8000);
        // Asking still pauses the sound and reaches the page, even though the curve has no points
        // left.
        activity.findViewById(R.id.bt_zixun).performClick();
        assertEquals("播放", ((TextView) activity.findViewById(R.id.bt_play)).getText().toString());
        assertTrue(uploaded(activity));
    }

    /**
     * Polls up to 10 s for any started activity; the tests take that as the upload having finished
     * and the page having opened.
     */
    static boolean uploaded(final GrivadaHistoryActivity activity) {
        return Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 10000);
    }

    /** Once the local record is consulted (state "1", set from the web page), the ask button is hidden. */
    @Test
    public void aConsultedRecordHidesTheAskButton() {
        // The controller is kept so that the screen can be paused and resumed after the database
        // changes.
        ActivityController<GrivadaHistoryActivity> controller = open(wav.getAbsolutePath());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.bt_zixun).getVisibility());
        TaiXinEveryMethod db = new TaiXinEveryMethod(controller.get());
        // Stores a local record under key 2001, the same key as the "zhujian" extra, and
        // ZiXunUpdateData then marks that record.
        db.StopInsertData("140", "1", "00:05", "3", wav.getAbsolutePath(), "2026-12-17 10:00:00", "0", "2001");
        db.ZiXunUpdateData("2001");
        // The button hides only after pause and resume, so the test expects the record's state to
        // be read again on resume.
        controller.pause().resume();
        assertEquals(View.GONE, controller.get().findViewById(R.id.bt_zixun).getVisibility());
    }
}
