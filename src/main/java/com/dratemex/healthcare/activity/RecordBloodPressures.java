/*
 * Shows a form for one blood pressure reading (systolic, diastolic, heart rate) and sends it to
 * the server. onCreate takes userId and patientId from the launching intent, binds the views, and
 * stamps the current date and time into fields that are later added to the save URL. The measure
 * button opens BleMeasureActivity for a result, and onActivityResult copies the returned values
 * into the input fields. The save button checks that all three fields are filled before
 * saveBloodPressures sends a GET request; on success the screen records patientId in GlobalVar and
 * closes.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordBloodPressures extends BaseActivity {
	/**
	 * 血压界面
	 */
	private TextView tv_blood_pressures_data;
	private TextView tv_blood_pressures_time;
	private TextView et_blood_pressures_sysPress;
	private TextView et_blood_pressures_diaPress;
	private TextView et_blood_pressures_heartRate;
	private Button btn_blood_pressures_baocun;
	private ImageButton ib_blood_pressures_back;
	private Button btn_blood_pressures_celiang;

	/**
	 * 当前日期
	 */
	private String date;
	/**
	 * 当前时间
	 */
	private String time;

	private String userId;
	private String patientId;
	private String shousuoya;
	private String shuzhangya;
	private String tizheng_xinlv;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult to recognise
	 * the measurement screen's result.
	 */
	public static final int REQ_CODE_GET_VITAL_SIGNS = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_blood_pressures);
		// 获取userId和patientId
		userId = getIntent().getStringExtra("userId");

		// An absent or empty extra falls back to the user id kept in shared preferences; patientId
		// has no such fallback.
		if (userId == null || userId.equals("")) {
			userId = SharedPreferencesUtils.getUserId(this);
		}
		patientId = getIntent().getStringExtra("patientId");
		// Views must be bound before the setText calls and listener registrations below, which
		// would otherwise hit null fields.
		inti();
		// Date and time are captured once here, so a saved reading carries the moment the screen
		// opened, not the moment save was pressed.
		getDateAndTime();
		tv_blood_pressures_data.setText(date);
		tv_blood_pressures_time.setText(time);
		/**
		 * 保存血压数据
		 */
		btn_blood_pressures_baocun.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String sysPress = et_blood_pressures_sysPress.getText().toString();
				String diaPress = et_blood_pressures_diaPress.getText().toString();
				String heartRate = et_blood_pressures_heartRate.getText().toString();

				// All three fields must be non-empty; otherwise a toast asks for them and no
				// request is sent.
				if (sysPress != null && !TextUtils.isEmpty(sysPress) && diaPress != null && !TextUtils.isEmpty(diaPress)
						&& heartRate != null && !TextUtils.isEmpty(heartRate)) {
					saveBloodPressures(sysPress, diaPress, heartRate, patientId, userId);
				} else {
					Toast.makeText(getApplicationContext(), "收缩压或舒张压或心率不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		/**
		 * 返回点击事件
		 */
		ib_blood_pressures_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		/**
		 * 点击进入测量
		 */
		btn_blood_pressures_celiang.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Bluetooth LE measurement needs API level 18 (JELLY_BEAN_MR2); older devices get
				// a toast instead of the measure screen.
				if (Utils.getAndroidOSVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Intent intent = new Intent(RecordBloodPressures.this, BleMeasureActivity.class);
					startActivityForResult(intent, REQ_CODE_GET_VITAL_SIGNS);
				} else {
					Utils.showToast(RecordBloodPressures.this, "手机系统版本过低，无法打开蓝牙!");
				}
			}
		});
	}

	// 保存血压
	private void saveBloodPressures(final String sysPress, final String diaPress, final String heartRate,
			final String patientId, String userId) {
		// Query string is built from the entered values plus the date and time fields set in
		// onCreate; time carries only hour and minute.
		String url = GlobalVar.httpUrl + "bloodPressureInfo/saveBloodInfosByCommonPatient.html?sysPress=" + sysPress
				+ "&diaPress=" + diaPress + "&heartRate=" + heartRate + "&date=" + date + "&time=" + time
				+ "&patientId=" + patientId + "&userId=" + userId;

		Utils.get(RecordBloodPressures.this, url, new AsyncTaskInterface.OnHttpCallBack() {

			public void onSuccess(String result, Boolean success, String msg) {
				// A false success flag is always shown as the "measured within the last minute"
				// message, whatever the server's msg says.
				if (success) {
					// Records the patient whose pressure was just saved in a shared static field
					// before the screen closes.
					GlobalVar.XueYapatientId = patientId;
					finish();
					Utils.showToast(RecordBloodPressures.this, "保存成功");
				} else {
					System.out.println("result==" + result + ",success==" + success + ",msg==" + msg);
					Utils.showToast(RecordBloodPressures.this, "已测量过血压,请一分钟后再次测量！ ");
				}

			}

			public void onLoading(long total, long current, boolean isUploading) {

			}

			// On a network or server failure the form stays open with its values, so the user can
			// press save again.
			public void onFailure(HttpException exception, String msg) {
				Utils.showToast(RecordBloodPressures.this, "服务器异常，保存失败");
				exception.printStackTrace();
			}

			public void onStart() {
				
			}

			public void onCancelled() {
				
			}
		});

	}

	private void inti() {
		tv_blood_pressures_data = (TextView) findViewById(R.id.tv_blood_pressures_data);
		tv_blood_pressures_time = (TextView) findViewById(R.id.tv_blood_pressures_time);
		et_blood_pressures_sysPress = (TextView) findViewById(R.id.et_blood_pressures_sysPress);
		et_blood_pressures_diaPress = (TextView) findViewById(R.id.et_blood_pressures_diaPress);
		et_blood_pressures_heartRate = (TextView) findViewById(R.id.et_blood_pressures_heartRate);
		btn_blood_pressures_baocun = (Button) findViewById(R.id.btn_blood_pressures_baocun);
		ib_blood_pressures_back = (ImageButton) findViewById(R.id.ib_blood_pressures_back);
		btn_blood_pressures_celiang = (Button) findViewById(R.id.btn_blood_pressures_celiang);
	}

	/**
	 * 获取当前系统时间
	 */
	private void getDateAndTime() {
		// Formats as "yyyy-MM-dd HH:mm:ss" and splits at the space: index 0 is the date, and
		// substring(0, 5) of "09:41:27" gives "09:41", dropping seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[] dateAndTimes = sdf.format(new Date()).split(" ");
		date = dateAndTimes[0];
		time = dateAndTimes[1].substring(0, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_GET_VITAL_SIGNS:
			if (resultCode == Activity.RESULT_OK) {
				Bundle val = data.getExtras();
				shousuoya = val.getString("sys");
				shuzhangya = val.getString("dia");
				tizheng_xinlv = val.getString("pul");
				// An empty or missing returned value leaves whatever the user had already typed in
				// that field.
				if (shousuoya != null && !shousuoya.equals("")) {
					et_blood_pressures_sysPress.setText(shousuoya);
				}
				if (shuzhangya != null && !shuzhangya.equals("")) {
					et_blood_pressures_diaPress.setText(shuzhangya);
				}
				if (tizheng_xinlv != null && !tizheng_xinlv.equals("")) {
					et_blood_pressures_heartRate.setText(tizheng_xinlv);
				}
				// Referral toast needs both limits exceeded: 180/111 triggers it, while 180/110 or
				// 179/120 does not; Integer.parseInt throws NumberFormatException if a value is
				// not an integer.
				if (shousuoya != null && !shousuoya.equals("") && shuzhangya != null && !shuzhangya.equals("")
						&& Integer.parseInt(shousuoya) > 179 && Integer.parseInt(shuzhangya) > 110) {
					Toast.makeText(this, "需要转诊", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

}
