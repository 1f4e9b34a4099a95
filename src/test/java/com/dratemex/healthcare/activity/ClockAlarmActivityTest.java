/*
 * Checks that the alarm screen rings and vibrates until its dialog is answered or the screen is
 * destroyed. Before each test every media source is given a 1000 ms duration and no preparation
 * delay, so the shadow player can prepare and play. The tests read the private mediaPlayer field
 * by reflection and watch its shadow state and the shadow vibrator.
 */
package com.dratemex.healthcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.view.SimpleDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockAlarmActivityTest {

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** F2: sound and vibration until the dialog is answered; the stored reminder is shown. */
    @Test
    public void ringsAndVibratesUntilTheDialogIsAnswered() throws Exception {
        // Stores a reminder in preferences. The dose is shown, while the name field carries the
        // fixed prompt rather than the stored drug name.
        SharedPreferencesUtils.setDrug(RuntimeEnvironment.getApplication(), "硝苯地平缓释片", "10mg", "张三", "08:30");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockAlarmActivity.class)
                .putExtra("msg", "闹钟响了").putExtra("flag", 2);
        ClockAlarmActivity activity = Robolectric.buildActivity(ClockAlarmActivity.class, intent).setup().get();

        assertEquals("您该吃药了", ((TextView) activity.findViewById(R.id.drugName)).getText().toString());
        assertEquals("10mg", ((TextView) activity.findViewById(R.id.jiliang)).getText().toString());
        SimpleDialog dialog = (SimpleDialog) ShadowDialog.getLatestDialog();
        assertEquals("闹钟响了", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        MediaPlayer player = (MediaPlayer) getField(activity, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(activity.getSystemService(android.os.Vibrator.class)).isVibrating());

        // Confirming stops the sound, releasing the player to the END state, stops the vibration
        // and closes the dialog.
        dialog.bt_confirm.performClick();
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
        assertFalse(shadowOf(activity.getSystemService(android.os.Vibrator.class)).isVibrating());
        assertFalse(dialog.isShowing());
    }

    /** Closed before the dialog is answered, the alarm still stops ringing and vibrating. */
    @Test
    public void closingTheScreenStopsTheAlarm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockAlarmActivity.class)
                .putExtra("msg", "闹钟响了").putExtra("flag", 2);
        ActivityController<ClockAlarmActivity> controller = Robolectric.buildActivity(ClockAlarmActivity.class, intent).setup();
        MediaPlayer player = (MediaPlayer) getField(controller.get(), "mediaPlayer");
        // Destroying the screen without answering must also release the player and stop vibrating,
        // so the alarm cannot outlive its screen.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
        assertFalse(shadowOf(controller.get().getSystemService(android.os.Vibrator.class)).isVibrating());
    }

    /**
     * Looks up only fields declared by the object's own class, not inherited ones.
     */
    private static Object getField(Object target, String name) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
