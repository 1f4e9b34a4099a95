/*
 * Counts steps from the step-detector sensor and keeps today's total in a static one-element list
 * shared with the activities. today is the single access point. It rebuilds that element whenever
 * the list is empty or its date is not today, restoring the count from the "step" preferences only
 * when they were saved today. Each sensor event adds one, saves the date and count, and notifies
 * the static listener. onStartCommand returns START_STICKY, asking the system to recreate the
 * service after it is killed.
 */
package com.dratemex.healthcare.activity.step;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计步服务: 每收到一次计步传感器 (TYPE_STEP_DETECTOR) 的事件记一步, 当天的步数放在 StepList 中并存入
 * SharedPreferences "step", 换了一天从 0 开始. 服务被销毁时发出广播, 由 StepReceiver 重新启动.
 */
public class StepService extends Service implements SensorEventListener {

    public static final String DESTROY_ACTION = "com.dratemex.patient.StepGuardService.destroy";

    /**
     * Static so an activity can register before the service exists; it holds one listener, and a
     * new registration replaces the old one.
     */
    private static StepListener stepListener;

    private SensorManager sensorManager;

    public static void setStepListener(StepListener listener) {
        stepListener = listener;
    }

    /** 今天的步数记录 (biaoshi 为日期 yyyy-MM-dd) */
    public static Step today(Context context) {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Example: if the stored element carries yesterday's date, the list is cleared and today's
        // element starts at 0, unless the preferences were written today.
        if (StepList.arrayList.isEmpty() || !date.equals(StepList.arrayList.get(0).getBiaoshi())) {
            SharedPreferences pfs = context.getSharedPreferences("step", Context.MODE_PRIVATE);
            Step step = new Step();
            step.setBiaoshi(date);
            // Preferences from an earlier day are ignored, so the count restarts at 0 on the first
            // call after the date changes.
            step.setStep(date.equals(pfs.getString("date", "")) ? pfs.getInt("steps", 0) : 0);
            StepList.arrayList.clear();
            StepList.arrayList.add(step);
            if (stepListener != null) {
                stepListener.passValue();
            }
        }
        return StepList.arrayList.get(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // On a device without a step detector, nothing is registered and the count never grows.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Step step = today(this);
        step.setStep(step.getStep() + 1);
        getSharedPreferences("step", Context.MODE_PRIVATE).edit()
                .putString("date", step.getBiaoshi()).putInt("steps", step.getStep()).commit();
        if (stepListener != null) {
            stepListener.onStep();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        // Removes the sensor listener so this instance no longer counts once destroyed.
        sensorManager.unregisterListener(this);
        super.onDestroy();
        // setPackage limits delivery of the broadcast to receivers inside this app.
        sendBroadcast(new Intent(DESTROY_ACTION).setPackage(getPackageName()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
