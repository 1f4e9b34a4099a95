/*
 * Lets the user record a blood-glucose value along with the current date and time, and post it to
 * the server. The value field is filled in onResume from GlobalVar.glyValue, which onCreate clears
 * first so a reading from an earlier visit does not reappear. The measure button opens
 * DeviceScanActivity, and the field is refreshed from the global on return. Save checks that the
 * field is not empty and sends value, date, time, userId and patientId as query parameters,
 * finishing the activity only when the JSON reply has success set to true.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.HttpInterFace;
import com.dratemex.healthcare.measureGLY.DeviceScanActivity;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity - 血糖测量
 * <p/>
 */
public class BloodGlussesActivity extends BaseActivity {
    /**
     * 返回按钮
     */
    private ImageButton ib_blood_pressures_back;
    /**
     * 血糖日期
     */
    private TextView tv_gluss_date;
    /**
     * 血糖时间
     */
    private TextView tv_gluss_time;
    /**
     * 血糖值
     */
    private TextView et_blood_xuetang;
    /**
     * 测量按钮
     */
    private Button bt_gluss_celiang;
    /**
     * 保存按钮
     */
    private Button bt_gluss_save;
    /**
     * 展示日期和时间
     */
    private String date;
    private String time;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 患者ID
     */
    private String patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodgluss);
        // onResume runs right after onCreate, so clearing the global here makes the field start
        // empty.
        if (GlobalVar.glyValue != null) {
            GlobalVar.glyValue = "";
        }
        // 取测量数据的参数（用户id和患者id）
        userId = getIntent().getStringExtra("userId");
        // userId falls back to the stored login id when the extra is absent or empty; patientId
        // has no fallback.
        if (userId == null || userId.equals("")) {
            userId = SharedPreferencesUtils.getUserId(this);
        }
        patientId = getIntent().getStringExtra("patientId");
        // init must run before getDateAndTime, which writes into the views that init looks up.
        init();
        // 获取当前时间
        getDateAndTime();

    }

    private void init() {
        // 初始化控件
        tv_gluss_date = (TextView) findViewById(R.id.tv_gluss_date);
        tv_gluss_time = (TextView) findViewById(R.id.tv_gluss_time);

        et_blood_xuetang = (TextView) findViewById(R.id.et_blood_xuetang);
        bt_gluss_celiang = (Button) findViewById(R.id.bt_gluss_celiang);
        bt_gluss_save = (Button) findViewById(R.id.bt_gluss_save);
        ib_blood_pressures_back = (ImageButton) findViewById(R.id.ib_blood_pressures_back);
        ib_blood_pressures_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 保存按钮
        bt_gluss_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String xuetang = et_blood_xuetang.getText().toString();
                // An empty field only shows a Toast; any non-empty text is sent.
                if (xuetang == null || xuetang.equals("")) {
                    Toast.makeText(BloodGlussesActivity.this, "血糖值不能为空", Toast.LENGTH_LONG).show();
                } else {
                    saveBloodPressures(xuetang, patientId, userId);
                }
            }
        });

        // 测量按钮
        bt_gluss_celiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so the reading does not come back through
                // onActivityResult; onResume reads it from GlobalVar.glyValue instead.
                startActivity(new Intent(BloodGlussesActivity.this, DeviceScanActivity.class));
            }
        });

    }

    /**
     * 获取当前的日期和时间
     */
    private void getDateAndTime() {
        // Formats once and splits on the space: date keeps yyyy-MM-dd, and time keeps the first
        // five characters, so 09:30:15 becomes 09:30 and the seconds are dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateAndTime = sdf.format(new Date());
        String[] split = dateAndTime.split(" ");
        // date and time are taken once in onCreate and reused by saveBloodPressures, so a later
        // save still carries the moment the screen opened.
        date = split[0];
        time = split[1].substring(0, 5);
        tv_gluss_date.setText(date);
        tv_gluss_time.setText(time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and after returning from DeviceScanActivity, so the field shows
        // whatever the global holds at that moment.
        if (GlobalVar.glyValue != null) {
            et_blood_xuetang.setText(GlobalVar.glyValue);
        }
    }

    /**
     * 保存血糖值
     */
    private void saveBloodPressures(String xuetang, String patientId, String userId) {
        // All data travels in the query string; the POST body passed to Utils.postNoResult is
        // empty.
        String uri = "bloodSugar/saveBloodSugar.action?bloodSugarValue=" + xuetang + "&date=" + date + "&time="
                + time + "&userId=" + userId + "&userPatientId=" + patientId;

        String url = GlobalVar.httpUrl + uri;
        // Only onSuccess acts; the start, progress, failure and cancel callbacks are empty, so a
        // failed request shows nothing to the user.
        Utils.postNoResult(this, url, "", new HttpInterFace.HttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(String jsonObject) {
                try {
                    JSONObject object = new JSONObject(jsonObject);
                    // getBoolean throws if success is missing or not a boolean, which lands in the
                    // catch and leaves the screen open without a Toast.
                    boolean flag = object.getBoolean("success");
                    if (flag) {
                        finish();
                        Utils.showToast(BloodGlussesActivity.this, "保存成功");
                    } else {
                        Utils.showToast(BloodGlussesActivity.this, "保存失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
