/*
 * Lists daily step counts for a user or patient. The request carries both userId and
 * userPatientId, each sent empty when its extra is absent. The JSON array reply becomes date and
 * step rows in a SimpleAdapter over item_record, with the empty hint shown when no row results; a
 * request failure only shows a toast.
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
 * 步数记录：按用户（extra "userId"）或就诊人（extra "USER_PATIENT_ID"）列出每天的运动步数
 */
public class Step extends BaseActivity {
    private ListView lv_step;
    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        ((TextView) findViewById(R.id.tv_title)).setText("步数记录");
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_step = (ListView) findViewById(R.id.lv_records);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        String userId = getIntent().getStringExtra("userId");
        String userPatientId = getIntent().getStringExtra("USER_PATIENT_ID");
        String url = GlobalVar.httpUrl + "exerciseTestController/getStepRecords.html?userId="
                + (userId == null ? "" : userId) + "&userPatientId=" + (userPatientId == null ? "" : userPatientId);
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
                // Built fresh for every reply, so an unsuccessful or blank answer still sets an
                // empty list and shows the hint.
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                if (success && !TextUtils.isEmpty(result)) {
                    List<Map<String, String>> list = new Gson().fromJson(result,
                            new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                    for (Map<String, String> item : list) {
                        Map<String, String> row = new HashMap<String, String>();
                        // The date alone labels the row; a missing key shows as "null".
                        row.put("time", item.get("date"));
                        // Example: steps "8000" is shown as "8000步".
                        row.put("value", item.get("steps") + "步");
                        rows.add(row);
                    }
                }
                lv_step.setAdapter(new SimpleAdapter(Step.this, rows, R.layout.item_record,
                        new String[]{"time", "value"}, new int[]{R.id.tv_record_time, R.id.tv_record_value}));
                tv_empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                Utils.showToast(Step.this, "获取步数记录失败");
            }
        });
    }
}
