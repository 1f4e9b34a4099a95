/*
 * Lists a patient's self-measured blood pressure readings. The patient id comes from the
 * "USER_PATIENT_ID" extra or, when that is empty, from GlobalVar.XueYapatientId. One GET fetches a
 * JSON array, each element becomes a time and value row, and the rows fill a SimpleAdapter over
 * item_record, with the empty hint shown when there are none.
 */
package com.dratemex.healthcare.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血压记录：就诊人（extra "USER_PATIENT_ID"，没有时取最近保存血压的就诊人）的自测血压
 */
public class BloodPic extends BaseActivity {
    private ListView lv_blood;
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        ((TextView) findViewById(R.id.tv_title)).setText("血压记录");
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_blood = (ListView) findViewById(R.id.lv_records);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        String patientId = getIntent().getStringExtra("USER_PATIENT_ID");
        if (TextUtils.isEmpty(patientId)) {
            // TextUtils.isEmpty treats both null and "" as missing, so either falls back to the
            // global id.
            patientId = GlobalVar.XueYapatientId;
        }
        getBloodPressures(patientId);
    }

    private void getBloodPressures(String patientId) {
        String url = GlobalVar.httpUrl + "bloodPressureInfo/getBloodInfosByPatientId.html?patientId=" + patientId;
        Utils.get(this, url, new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(String result, Boolean success, String msg) {
                // Rows start empty, so an unsuccessful flag or blank result still sets an adapter
                // and shows the empty hint.
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                if (success && !TextUtils.isEmpty(result)) {
                    List<Map<String, String>> list = new Gson().fromJson(result,
                            new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                    for (Map<String, String> item : list) {
                        Map<String, String> row = new HashMap<String, String>();
                        // Date and time are joined by a space; a missing key shows as "null".
                        row.put("time", item.get("date") + " " + item.get("time"));
                        // Example: sysPress 120, diaPress 80 and heartRate 72 give "120/80 mmHg
                        // 心率 72".
                        row.put("value", item.get("sysPress") + "/" + item.get("diaPress") + " mmHg  心率 "
                                + item.get("heartRate"));
                        rows.add(row);
                    }
                }
                lv_blood.setAdapter(new SimpleAdapter(BloodPic.this, rows, R.layout.item_record,
                        new String[]{"time", "value"}, new int[]{R.id.tv_record_time, R.id.tv_record_value}));
                tv_empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // On request failure the list is left as it was and only a toast is shown.
                Utils.showToast(BloodPic.this, "获取血压记录失败");
            }
        });
    }
}
