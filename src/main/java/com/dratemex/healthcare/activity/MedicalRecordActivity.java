/*
 * Form for adding a medical record: a category picked from MyClassifyDialog, a date that defaults
 * to today and is chosen with a DatePickerDialog, and required text content. Submitting posts all
 * of it as query parameters with the userPatientId, userId and doctorId extras. On success it
 * returns RESULT_OK carrying userPatientId and closes; otherwise it shows a toast and stays open
 * with the form filled.
 */
package com.dratemex.healthcare.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.lidroid.xutils.exception.HttpException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 添加病历：分类、日期、内容，保存到就诊人（extra "userPatientId"）名下，
 * 返回时带回 "userPatientId" 供病历档案重新加载。
 */
public class MedicalRecordActivity extends BaseActivity {
    /**
     * These three ids are read once from the intent and sent unchanged with the save request.
     */
    private String userPatientId;
    private String userId;
    private String doctorId;
    private TextView mr_fenlei;
    private TextView mr_showNowTime;
    private EditText mr_descript;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_medical_record);
        userPatientId = getIntent().getStringExtra("userPatientId");
        userId = getIntent().getStringExtra("userId");
        doctorId = getIntent().getStringExtra("doctorId");
        mr_fenlei = (TextView) findViewById(R.id.mr_fenlei);
        mr_showNowTime = (TextView) findViewById(R.id.mr_showNowTime);
        mr_descript = (EditText) findViewById(R.id.mr_descript);
        // Default category text, sent as mrTypeUserId when the user never opens the dialog.
        mr_fenlei.setText("未分类");
        // Today's date in yyyy-MM-dd, the same form the picker writes, so the server always gets
        // one format.
        mr_showNowTime.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mr_classify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyClassifyDialog dialog = new MyClassifyDialog(MedicalRecordActivity.this,
                        new MyClassifyDialog.PriorityListener() {
                            @Override
                            public void refreshPriorityUI(String priorityStr) {
                                // The dialog hands back the chosen category text, which is later
                                // URL-encoded and sent as-is.
                                mr_fenlei.setText(priorityStr);
                            }
                        }, R.style.classifydialog);
                // Bottom gravity shows the category dialog along the bottom edge of the screen.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.show();
            }
        });
        findViewById(R.id.mr_showTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today, not on the date currently shown.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(MedicalRecordActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are zero-based, hence month + 1; %02d pads month and
                        // day to two digits to match the default yyyy-MM-dd text.
                        mr_showNowTime.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        findViewById(R.id.mr_subInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is trimmed, so whitespace-only input counts as empty and is rejected
                // before any request.
                String content = mr_descript.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(MedicalRecordActivity.this, "请填写病历内容", Toast.LENGTH_SHORT).show();
                } else {
                    save(content);
                }
            }
        });
    }

    private void save(String content) {
        // Category and content pass through Utils.URLEncodingString because they are free text;
        // the ids and the date are appended as they are.
        String url = GlobalVar.webUrl + "doctorMaintainMr/saveDocMr.html?userspatientId=" + userPatientId
                + "&userId=" + userId + "&doctorId=" + doctorId
                + "&mrTypeUserId=" + Utils.URLEncodingString(mr_fenlei.getText().toString())
                + "&reportDate=" + mr_showNowTime.getText().toString()
                + "&mrContent=" + Utils.URLEncodingString(content);
        // All data travels in the query string; the post body is empty.
        Utils.post(this, url, "", new AsyncTaskInterface.OnHttpCallBack() {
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
                if (success) {
                    Intent data = new Intent();
                    // The caller reloads the records for this patient id taken from the result
                    // extra.
                    data.putExtra("userPatientId", userPatientId);
                    setResult(RESULT_OK, data);
                    finish();
                    Utils.showToast(MedicalRecordActivity.this, "保存成功");
                } else {
                    // The server's message is shown when present, otherwise a generic failure
                    // text.
                    Utils.showToast(MedicalRecordActivity.this, TextUtils.isEmpty(msg) ? "保存失败" : msg);
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // Request failures only show a toast, leaving the form filled for another try.
                Utils.showToast(MedicalRecordActivity.this, "服务器异常，保存失败");
            }
        });
    }
}
