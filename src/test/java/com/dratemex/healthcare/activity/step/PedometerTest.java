/*
 * Robolectric tests for the step counter. Before each test a shadow step-detector sensor is
 * registered, and step sends one event to every listener on the SensorManager. The first test
 * follows Pedometer from starting StepService, through three counted steps, to uploading the count
 * and opening RankingActivity, then reads the ranking back with Utils.get. The second test checks
 * that StepService.today keeps a day's count across service restarts and starts from zero when the
 * stored date is an earlier day. StepList.arrayList is cleared before each test and between
 * restarts, so a count that survives cannot come from that static list.
 */
package com.dratemex.healthcare.activity.step;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.RankingActivity;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;
import com.dratemex.healthcare.activity.RankingActivityTest;
import com.dratemex.healthcare.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PedometerTest {

    /**
     * The same application's SensorManager is used by both stepSensor and step, so events reach
     * what the service registered.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Sensor sensor;

    @Before
    public void stepSensor() {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        StepList.arrayList.clear();
        // A STEP_DETECTOR sensor reports one event per step; adding it to the shadow manager lets
        // the service find it.
        sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
    }

    private void step() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Each event carries the value 1f and reaches only the listeners registered at the time of
        // the call.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{1f}).build());
    }

    /** F3: the screen starts the step service, shows each counted step, and uploads the count before the ranking. */
    @Test
    public void countsStepsAndUploadsThemForTheRanking() {
        // Only this test starts the server, because only it uploads and reads the ranking.
        Host.startServer();
        final Pedometer pedometer = Robolectric.buildActivity(Pedometer.class,
                new Intent(app, Pedometer.class).putExtra("user", "1")).setup().get();
        // Robolectric only records the service start, so the test builds the service from that
        // intent and runs it with flags 0 and startId 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(StepService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(StepService.class, start).create().startCommand(0, 1);
        step();
        step();
        step();
        // Three events give "3" on the screen, so the service's count reaches the activity.
        assertEquals("3", ((TextView) pedometer.findViewById(R.id.tv_step_count)).getText().toString());

        pedometer.findViewById(R.id.bt_ranking).performClick();
        // The ranking screen opens after the upload, so its start is awaited;
        // peekNextStartedActivity looks at the next start without removing it.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(pedometer).peekNextStartedActivity();
                return next != null && RankingActivity.class.getName().equals(next.getComponent().getClassName());
            }
        }, 5000));
        final String[] ranking = {null};
        // Saved is given a one-element flag array, and only onSuccess is overridden to capture the
        // server's JSON, which must list user 1001 with 3 steps.
        Utils.get(app, GlobalVar.httpUrl + "exerciseTestController/getExerciseTestOnToday.html", new RankingActivityTest.Saved(new boolean[1]) {
            @Override
            public void onSuccess(String result, Boolean success, String msg) {
                ranking[0] = result;
            }
        });
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ranking[0] != null;
            }
        }, 5000));
        assertTrue(ranking[0], ranking[0].contains("{\"userId\":\"1001\",\"user_name\":\"张三\",\"exerciseSteps\":\"3步\"}"));
    }

    /** The count survives a restart of the service on the same day, starts at 0 on a new day, and a destroyed
     *  service is started again through StepReceiver. */
    @Test
    public void keepsTodaysCountAcrossRestartsAndStartsANewDayAtZero() {
        ServiceController<StepService> service = Robolectric.buildService(StepService.class).create();
        step();
        step();
        service.destroy();
        // Destroying the service records a new start of StepService, which is how the service gets
        // started again.
        Intent restart = shadowOf(app).getNextStartedService();
        assertNotNull(restart);
        assertEquals(StepService.class.getName(), restart.getComponent().getClassName());

        // After clearing the list, a fresh service adds one step to the two already kept for
        // today: 2 + 1 = 3.
        StepList.arrayList.clear();
        Robolectric.buildService(StepService.class).create();
        step();
        assertEquals(3, StepService.today(app).getStep());

        // Setting the stored date to an earlier day makes today() return a count of 0, dated with
        // today's yyyy-MM-dd.
        app.getSharedPreferences("step", Context.MODE_PRIVATE).edit().putString("date", "2000-01-01").commit();
        StepList.arrayList.clear();
        assertEquals(0, StepService.today(app).getStep());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), StepService.today(app).getBiaoshi());
    }
}
