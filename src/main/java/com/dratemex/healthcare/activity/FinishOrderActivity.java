/*
 * Ends one patient-doctor service session and submits a star rating with an optional comment.
 * onCreate reads the doctor name, ids, hospital code and service id from the launching Intent, and
 * init shows a thank-you line naming the doctor and wires the two buttons. Pressing finish opens a
 * non-cancellable confirm dialog; confirming with a non-zero rating calls finishOrder, which
 * serializes a PatientService as JSON and POSTs it. A reply with success true, the back button and
 * the system back key all open GeneralActivity with the hospital's online-doctor URL and finish
 * this screen.
 */
package com.dratemex.healthcare.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.PatientService;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结束订单
 */
public class FinishOrderActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * TAG：类名
	 * */
	private static final String TAG = "FinishOrderActivity";

	private RatingBar rb_finishorder_pingjia;//星级
	private EditText et_finishorder_conditiondesc;//病情描述（选填）
	private Button bt_finishorder_finish;//结束服务按钮
	private TextView tv_finishorder_name;//说明信息
	private String docName;//医生姓名
	private String doctorId;//医生id
	/**
	 * Read from the Intent, but finishOrder fills the patient id from GlobalVar.users rather than
	 * from this field.
	 */
	private String patientId;//患者id
	private String hospitalCode;//医院code
	private String patientServiceId;//患者-医生一次服务流水号

	/**
	 * Created lazily by progressDialogInstance when the first request starts, then reused.
	 */
	private CustomProgressDialog progressDialog;

	private ImageButton ib_back;// 返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finishorder);
		Intent intent = getIntent();
		docName = intent.getStringExtra("docName");
		doctorId = intent.getStringExtra("doctorId");
		patientId = intent.getStringExtra("patientId");
		hospitalCode = intent.getStringExtra("hospitalCode");
		patientServiceId = intent.getStringExtra("patientServiceId");
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		ib_back  = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		tv_finishorder_name = (TextView) findViewById(R.id.tv_finishorder_name);
		// docName is concatenated as is, so a missing extra prints as the text "null".
		tv_finishorder_name.setText("\t\t\t\t非常感谢您在本医院就诊，请您对 "
				+ ""+docName+"" + " 医生本次服务作出匿名评价：");
		rb_finishorder_pingjia = (RatingBar) findViewById(R.id.rb_finishorder_pingjia);
		et_finishorder_conditiondesc = (EditText) findViewById(R.id.et_finishorder_conditiondesc);
		bt_finishorder_finish = (Button) findViewById(R.id.bt_finishorder_finish);
		bt_finishorder_finish.setOnClickListener(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* 点击监听类 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back://返回按钮
			// The back button does not simply finish: it replaces this screen with GeneralActivity
			// pointed at the online-doctor list for hospitalCode, the same as onBackPressed and a
			// successful submit.
			Intent intent = new Intent(this,GeneralActivity.class);
			String url = GlobalVar.httpUrl + "onlineDoctor/getOnlineDoctors.html?hospitalCode="+hospitalCode;
			intent.putExtra("URL", url);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_finishorder_finish:
			// 结束订单
			Log.i(TAG, "确认结束服务");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("结束服务");
			builder.setMessage("您确定要结束此次服务并提交您的评价吗?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					float rating = rb_finishorder_pingjia.getRating();
					Log.i(TAG, rating + "");
					// getRating returns 0 when no star is chosen; the dialog has already closed by
					// then, so the user must press finish again after rating.
					if (rating == 0.0) {
						Toast.makeText(FinishOrderActivity.this, "请先为本次服务评分", Toast.LENGTH_SHORT).show();
						return;
					} else {
						finishOrder(rating);
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alertDialog = builder.create();
			// With both flags off, only the two buttons can close the dialog.
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			break;
		default:
			break;
		}
	}
	/*结束服务请求方法*/
	private void finishOrder(float rating) {
		PatientService ps = new PatientService();
		ps.setServiceState("4");// 状态改为结束
		// An empty comment is replaced by the default text "非常感谢！".
		ps.setEvalContent(TextUtils.isEmpty(et_finishorder_conditiondesc.getText().toString())? "非常感谢！":et_finishorder_conditiondesc.getText().toString());// 病情描述
		// The float rating is sent as text, e.g. four stars gives "4.0" and three and a half gives
		// "3.5".
		ps.setEvalStar(rating + "");//评分
		ps.setHospitalCode(hospitalCode);
		ps.setDocName(docName);
		ps.setDoctorId(doctorId);
		ps.setPatientId(GlobalVar.users.getUser_id());//患者id
		ps.setPatientServiceId(patientServiceId);//此次交流id

		Gson gson = new Gson();
		String json = gson.toJson(ps);
		String url = GlobalVar.httpUrl + "patService/updateEvalById.html";
		LogUtils.i(url);
		RequestParams params = new RequestParams();
		// The header declares JSON, and the Gson string goes as the raw body encoded in UTF-8.
		params.setHeader("Content-Type", "application/json");
		StringEntity entity;
		try {
			entity = new StringEntity(json, "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// No request is sent if encoding fails; Java requires every runtime to support UTF-8.
			return;
		}

		// The HttpUtils instance is built with a 5-second (5 * 1000 ms) timeout.
		new HttpUtils(5 * 1000).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Makes sure the dialog exists before Utils shows it.
				progressDialogInstance();
				Utils.showProgressDialog(FinishOrderActivity.this, progressDialog);
				super.onStart();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				Utils.dismissProgressDialog(progressDialog);
				Toast.makeText(FinishOrderActivity.this, "请求失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Utils.dismissProgressDialog(progressDialog);
				String jsonStr = response.result;
				LogUtils.i(jsonStr);
				JSONObject obj;
				try {
					obj = new JSONObject(jsonStr);
					// getString and getBoolean throw JSONException when "result", "success" or
					// "msg" is missing, which skips both the toast and navigation after the
					// progress dialog was already dismissed.
					String result = obj.getString("result");
					boolean success = obj.getBoolean("success");
					String msg = obj.getString("msg");
					if (success) {
						Toast.makeText(FinishOrderActivity.this, "您已成功结束本次服务", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(FinishOrderActivity.this,GeneralActivity.class);
						String url = GlobalVar.httpUrl + "onlineDoctor/getOnlineDoctors.html?hospitalCode=" + hospitalCode;
						intent.putExtra("URL", url);
						startActivity(intent);
						finish();
					} else {
						// An empty server message falls back to "请求结果无效".
						Toast.makeText(FinishOrderActivity.this, TextUtils.isEmpty(msg) ? "请求结果无效" : msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void progressDialogInstance() {
		// Lazily creates a single dialog instance that every request reuses.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	/*返回按钮*/
	@Override
	public void onBackPressed() {
		// Overrides the default back behaviour so leaving always returns to the online-doctor list
		// for this hospital.
		Intent intent = new Intent(this,GeneralActivity.class);
		String url = GlobalVar.httpUrl + "onlineDoctor/getOnlineDoctors.html?hospitalCode="+hospitalCode;
		intent.putExtra("URL", url);
		startActivity(intent);
		finish();
	}
}
