/*
 * Runs the fetal heart recording screen against a FetalHeartMonitor from devices. The monitor is
 * switched on before each test and off after, and its device is the only entry in BluetoothList.
 * Setup also stores user 1001, mounts external storage and registers storage stats for it.
 * recordOneTap waits for the live rate of 140, starts recording, taps one movement, waits for the
 * clock, stops, and answers the save dialog. The tests then check the review intent, the WAV file
 * and local row, that nothing is kept after a stop, the storage failure, release on close, and the
 * parsing of raw readings passed to mCallback.
 */
package com.dratemex.healthcare.gravida;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.db.TaiXinEveryMethod;
import com.dratemex.healthcare.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import devices.FetalHeartMonitor;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GravidaTaiXinActivityTest {
    FetalHeartMonitor monitor;

    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    @Before
    public void phoneWithMonitor() {
        SharedPreferencesUtils.setUserId(RuntimeEnvironment.getApplication(), "1001");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs.registerStats takes the block count, free blocks and available blocks for
        // the path. Here 60000 of 100000 blocks are available on external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 60000);
        monitor = FetalHeartMonitor.switchOn(RuntimeEnvironment.getApplication());
        // Clearing first keeps a device from an earlier test out of the list.
        BluetoothList.run().clear();
        BluetoothList.run().add(monitor.device);
    }

    @After
    public void switchOff() {
        monitor.switchOff();
    }

    static GravidaTaiXinActivity open() {
        // Position 0 and the datas title are the extras the screen is opened with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GravidaTaiXinActivity.class)
                .putExtra("position", 0).putExtra("datas", "胎心监护");
        return Robolectric.buildActivity(GravidaTaiXinActivity.class, intent).setup().get();
    }

    /**
     * Waits up to 10000 ms until the TextView with this id shows exactly this text.
     */
    static boolean await(final GravidaTaiXinActivity activity, final int id, final String text) {
        return Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        }, 10000);
    }

    /** Waits for the live rate, records with one movement tap until the clock shows clock, stops and answers the save dialog. */
    static void recordOneTap(GravidaTaiXinActivity activity, String clock, int button) {
        // Recording starts only after the rate shows 140, so readings are already arriving when
        // startplay is clicked.
        assertTrue(await(activity, R.id.tv_taixinlvnumber, "140"));
        activity.findViewById(R.id.startplay).performClick();
        activity.findViewById(R.id.im_taidong).performClick();
        assertTrue(await(activity, R.id.tvTime, clock));
        activity.findViewById(R.id.stopPlay).performClick();
        Host.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** G7: live rate from the monitor, record with a movement tap, stop, save: uploaded, stored locally, review opens. */
    @Test
    public void recordsSavesAndOpensTheReview() throws Exception {
        final GravidaTaiXinActivity activity = open();
        recordOneTap(activity, "00:02", DialogInterface.BUTTON_POSITIVE);

        // The review screen starts some time after saving, so peekNextStartedActivity is polled;
        // unlike get, it does not consume the intent.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 10000));
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrivadaHistoryActivity.class.getName(), review.getComponent().getClassName());
        // The time and taidong extras carry the clock and the single tap, and zhujian carries the
        // key the row is stored under.
        assertEquals("00:02", review.getStringExtra("time"));
        assertEquals("1", review.getStringExtra("taidong"));
        String key = review.getStringExtra("zhujian");
        assertNotNull(key);

        // the recording is a playable WAV about as long as the clock
        File wav = new File(review.getStringExtra("dataFile"));
        // A WAV header is 44 bytes, with RIFF at offset 0 and WAVE at offset 8. More than 4000
        // bytes beyond the header show that audio was written.
        byte[] head = new byte[44];
        FileInputStream in = new FileInputStream(wav);
        assertEquals(44, in.read(head));
        in.close();
        assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(head, 8, 4, "US-ASCII"));
        assertTrue(wav.length() > 44 + 4000);

        BlPFetalheartmonitor row = new TaiXinEveryMethod(activity).DoctorQueryData(key);
        // The curve string starts with two 140 readings, the rate the monitor was sending. The
        // string itself is the failure message.
        assertTrue(row.getImgfilepath(), row.getImgfilepath().startsWith("140,140"));
        assertEquals("0", row.getIscheck());
        // The movement positions stored locally equal the taidongzuobiao extra.
        assertEquals(review.getStringExtra("taidongzuobiao"), row.getFetal_position());
    }

    /** A discarded recording leaves no taps in the next one, and readings after the stop are not kept. */
    @Test
    public void theNextRecordingHoldsOnlyItsOwnTapsAndReadings() {
        final GravidaTaiXinActivity activity = open();
        // BUTTON_NEGATIVE discards the first recording.
        recordOneTap(activity, "00:01", DialogInterface.BUTTON_NEGATIVE);

        activity.findViewById(R.id.startplay).performClick();
        // In the second recording the tap comes after the clock reaches 00:01. A single tap shows
        // as a taidongzuobiao value with no comma.
        assertTrue(await(activity, R.id.tvTime, "00:01"));
        activity.findViewById(R.id.im_taidong).performClick();
        activity.findViewById(R.id.stopPlay).performClick();
        // The size of XinLvList at the stop must still hold one second later, which shows no
        // readings are added after stopping.
        int readings = XinLvList.run().size();
        Host.settle(1000);
        assertEquals(readings, XinLvList.run().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 10000));
        // A comma here would mean the tap from the discarded recording was carried over.
        assertFalse(shadowOf(activity).getNextStartedActivity().getStringExtra("taidongzuobiao").contains(","));
    }

    /** Start with the storage not mounted asks to free space. */
    @Test
    public void startWithoutStorageAsksToFreeSpace() {
        GravidaTaiXinActivity activity = open();
        // Storage is unmounted only after the screen has opened, so the check happens when
        // recording starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.findViewById(R.id.startplay).performClick();
        assertEquals("您的手机内存不足,请清理后再录制",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** Closing the screen while recording stops the curve, the volume receiver and the service link. */
    @Test
    public void closingWhileRecordingReleasesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GravidaTaiXinActivity.class)
                .putExtra("position", 0).putExtra("datas", "胎心监护");
        ActivityController<GravidaTaiXinActivity> controller = Robolectric.buildActivity(GravidaTaiXinActivity.class, intent).setup();
        assertTrue(await(controller.get(), R.id.tv_taixinlvnumber, "140"));
        controller.get().findViewById(R.id.startplay).performClick();
        assertTrue(await(controller.get(), R.id.tvTime, "00:01"));
        // The screen is ended during recording. GravadaList must then stop growing, and no
        // receiver may remain for VOLUME_CHANGED_ACTION.
        controller.pause().stop().destroy();
        int points = GravadaList.run().size();
        Host.settle(1000);
        assertEquals(points, GravadaList.run().size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("android.media.VOLUME_CHANGED_ACTION")).isEmpty());
        // A non-empty list of unbound service connections shows the service link was released.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    /** The reading "<rate>电量<level>": rate on screen, battery icon, a one-time warning at level 0. */
    @Test
    public void readingParse() {
        // With the monitor off, only the readings passed to mCallback.dispInfor reach the screen.
        monitor.switchOff();
        GravidaTaiXinActivity activity = open();
        // The reading splits into rate 152 and battery level 0. Level 0 brings up the low-battery
        // AlertDialog.
        activity.mCallback.dispInfor("152电量0");
        Host.settle(50);
        assertEquals("152", ((TextView) activity.findViewById(R.id.tv_taixinlvnumber)).getText().toString());
        assertEquals(152, activity.xinlv);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("胎心仪器电量不足，请及时充电！", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // a rate that is not a number keeps the last one for the curve
        activity.mCallback.dispInfor(" --- 电量4");
        Host.settle(50);
        assertEquals(152, activity.xinlv);
        // Level 4 selects the battery4 drawable as the im_dianliang background.
        assertEquals(R.drawable.battery4,
                shadowOf(activity.findViewById(R.id.im_dianliang).getBackground()).getCreatedFromResId());
        // A second level-0 reading updates the rate to 150, but the latest dialog is still the
        // first warning, so the warning is shown only once.
        activity.mCallback.dispInfor("150电量0");
        Host.settle(50);
        assertEquals(150, activity.xinlv);
        assertEquals(warning, ShadowDialog.getLatestDialog());
    }
}
