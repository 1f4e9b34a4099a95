/*
 * Shows a medication alarm. On creation it starts a looping ringtone, a repeating vibration or
 * both, according to the flag extra, and opens a dialog with the msg extra. Either dialog button
 * stops what was started and closes the dialog, and onDestroy releases the player and cancels
 * vibration when the screen closes another way. The screen also shows the dosage, person and time
 * stored in the DrugName preferences when a drug name is saved.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.view.SimpleDialog;

public class ClockAlarmActivity extends Activity {

    private TextView drugName;
    private TextView jiliang;
    private TextView person;
    private TextView time_tv;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private ImageView im_goback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_alarm);
        String message = getIntent().getStringExtra("msg");
        // flag selects the outputs: 0 is vibration only, 1 sound only and 2 both; a missing extra
        // defaults to 0, and any other value starts neither.
        int flag = getIntent().getIntExtra("flag", 0);
        // dialog的显示
        showDialogInBroadcastReceiver(message, flag);
        init();
    }

    public void init() {
        SharedPreferences pfs = getSharedPreferences("DrugName", MODE_PRIVATE);
        drugName = (TextView) findViewById(R.id.drugName);
        jiliang = (TextView) findViewById(R.id.jiliang);
        person = (TextView) findViewById(R.id.person);
        time_tv = (TextView) findViewById(R.id.time_tv);
        im_goback = (ImageView) findViewById(R.id.im_goback);
        im_goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // Labels are filled only when a drug name is stored, yet the name itself is not shown: the
        // first label gets a fixed prompt.
        if (!pfs.getString("drugName", "").isEmpty()) {
            drugName.setText("您该吃药了");
            jiliang.setText(pfs.getString("jiliang", ""));
            person.setText(pfs.getString("person", ""));
            time_tv.setText(pfs.getString("time", ""));

        }

    }

    /**
     * 展示dialog的AlertDialog
     *
     * @param str
     * @param flag
     */
    private void showDialogInBroadcastReceiver(String str, int flag) {

        if (flag == 1 || flag == 2) {
            // 闹铃默认铃音
            mediaPlayer = MediaPlayer.create(this, R.raw.in_call_alarm);
            // Looping keeps the alarm ringing until a dialog button or onDestroy releases it.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
        if (flag == 0 || flag == 2) {
            // 获取系统震动服务
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            /**
             * 第一个参数为等待指定时间后开始震动，震动时间为第二个参数。后边的参数依次为等待震动和震动的时间 第二个参数为重复次数，-1为不重复，0为一直震动
             */
            long[] pattern = {100, 10, 100, 600, // 停止 开启
            };

            // Repeat index 0 loops the whole pattern: wait 100 ms, vibrate 10 ms, pause 100 ms,
            // vibrate 600 ms, then start over until cancel is called.
            vibrator.vibrate(pattern, 0);

        }

        final SimpleDialog dialog = new SimpleDialog(this, R.style.Theme_dialog);
        dialog.show();
        dialog.setTitle("闹钟提醒");
        dialog.setMessage(str);

        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons stop the same outputs that flag started. Only the dialog closes,
                // and the activity stays open.
                if (dialog.bt_confirm == v || dialog.bt_cancel == v) {
                    if (flag == 1 || flag == 2) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                    if (flag == 0 || flag == 2) {
                        vibrator.cancel();
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未按按钮就关闭时也停止铃声和震动
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
