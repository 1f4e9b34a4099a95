/*
 * Entry screen for topping up an outpatient prepaid card. It pre-fills the card number and name
 * from the last patient stored in shared preferences. The user can also scan a card code into the
 * card field or open the recharge history as a web page. The pay button posts the card number,
 * name and hospital code as JSON, and a patient returned by the server is handed to
 * RechargeDetailActivity, where the amount is chosen. A payment result code arriving in
 * onActivityResult brings up a dialog that asks whether to top up again.
 */
package com.dratemex.healthcare.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Patient;
import com.dratemex.healthcare.model.PatientOutPrepayRecord;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.ValueUtil;
import com.dratemex.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton ib_back;
	private ImageButton ra_scanCard;
	private Button bt_recharge_alipay;
	private EditText et_recharge_cardnum;
	private EditText et_recharge_username;
	private EditText et_recharge_money;
	private TextView recharge_recordList;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		context=this;
		initViews();
		initValues();
	}

	/**
	 * The stored string holds entries separated by commas, each a card number and a name joined by
	 * "!". For "A1!Li,B2!Wang" the arrays become {A1,B2} and {Li,Wang}, and the fields get B2 and
	 * Wang. Only the last entry is shown, and every entry must contain a "!", or patientDetails[1]
	 * throws.
	 */
	private void initValues() {
		String patientInfoStr=SharedPreferencesUtils.getPatientInfo(this);
		if(ValueUtil.isNotEmpty(patientInfoStr)){
			String[] pInfoArray=patientInfoStr.split(",");
			String[] cardNumArray=new String[pInfoArray.length];
			String[] nameArray=new String[pInfoArray.length];
			for (int i=0;i<pInfoArray.length;i++){
				String[] patientDetails=pInfoArray[i].split("!");
				cardNumArray[i]=patientDetails[0];
				nameArray[i]=patientDetails[1];
			}
			et_recharge_cardnum.setText(cardNumArray[cardNumArray.length-1]);
			et_recharge_username.setText(nameArray[nameArray.length-1]);
		}
	}

	/**
	 * Must run before initValues, which writes into the fields looked up here.
	 */
	private void initViews() {
		et_recharge_cardnum = (EditText) findViewById(R.id.et_recharge_cardnum);
		et_recharge_username = (EditText) findViewById(R.id.et_recharge_username);
		et_recharge_money = (EditText) findViewById(R.id.et_recharge_money);
		recharge_recordList = (TextView) findViewById(R.id.recharge_recordList);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		bt_recharge_alipay = (Button) findViewById(R.id.bt_recharge_alipay);
		ra_scanCard = (ImageButton) findViewById(R.id.ra_scanCard);
		ra_scanCard.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		bt_recharge_alipay.setOnClickListener(this);
		recharge_recordList.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.recharge_recordList:
				// GlobalVar.users must already be set when this is tapped. type=1 is passed to the
				// server as it is, and the page opens in GeneralActivity through the "URL" extra.
				String userId = GlobalVar.users.getUser_id();
				String urlRecord = GlobalVar.httpUrl + "/patientOutPrepayRecord/jumpToPatOutRecord.html?userId=" + userId + "&type=1";
				Intent intent = new Intent();
				intent.setClass(this, GeneralActivity.class);
				intent.putExtra("URL", urlRecord);
				startActivity(intent);
				break;
			// Request code 30 ties the scanner's reply to the card-number branch of
			// onActivityResult.
			case R.id.ra_scanCard:
				Intent intent_ = new Intent();
				intent_.setClass(context, CaptureActivity.class);
				intent_.putExtra("TYPE", "type");
				startActivityForResult(intent_, 30);
				break;
			case R.id.bt_recharge_alipay:
				String cardNum = et_recharge_cardnum.getText().toString().trim();
				String userName = et_recharge_username.getText().toString().trim();
				// Both card number and name are required after trimming spaces; the amount field
				// is not read at this step.
				if (TextUtils.isEmpty(cardNum) || TextUtils.isEmpty(userName)) {
					Toast.makeText(context, getString(R.string.recharge_error), Toast.LENGTH_SHORT).show();
				} else {
					PatientOutPrepayRecord popy = new PatientOutPrepayRecord();
					popy.setHisCardNo(cardNum);
					popy.setHisPatientName(userName);
					popy.setHospitalCode(GlobalVar.hospitalCode);
					// Only card number, name and hospital code are set on the record before it is
					// serialized as the JSON body.
					String json = new Gson().toJson(popy);
					String url = GlobalVar.httpUrl + "patientOutPrepayRecord/patientOutPrepayToRecordData.html";
					LogUtils.i(url);
					RequestParams params = new RequestParams();
					params.setHeader("Content-Type", "application/json");
					try {
						StringEntity entity = new StringEntity(json, "UTF-8");
						params.setBodyEntity(entity);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					}
					// The request uses a 5000 ms timeout, and a failed request only shows a short
					// toast.
					HttpUtils httpUtils=new HttpUtils(5000);
					httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String jsonStr = responseInfo.result;
							LogUtils.i(jsonStr);
							JSONObject obj;
							try {
								obj = new JSONObject(jsonStr);
								// getString and getBoolean throw JSONException when a key is
								// missing. A reply lacking patient, success or msg falls into the
								// catch, and the user sees nothing.
								String patientStr = obj.getString("patient");
								boolean success = obj.getBoolean("success");
								String msg = obj.getString("msg");
								if (success) {
									// A successful reply with an empty patient string also ends
									// silently. Otherwise the parsed Patient is passed as an
									// extra, which RechargeDetailActivity reads back with
									// getSerializableExtra.
									if (!TextUtils.isEmpty(patientStr)) {
										final Patient patient = new Gson().fromJson(patientStr, new TypeToken<Patient>() {
										}.getType());
										Intent intent = new Intent();
										intent.setClass(context, RechargeDetailActivity.class);
										intent.putExtra("patient", patient);
										startActivity(intent);
									}
								} else {
									Toast.makeText(context, TextUtils.isEmpty(msg) ? "请求结果无效" : msg, Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scanner answers with RESULT_OK and the decoded text in the "result" extra, which
		// replaces the card number.
		if(resultCode == RESULT_OK && requestCode == 30 && data != null) {
			String result = data.getExtras().getString("result");
			et_recharge_cardnum.setText(result);
		}
		// Checked on the result code alone, apart from the scan branch, and the dialog text takes
		// the amount from the PAY_AMOUNT_BACK_KEY extra. "是" clears the amount field for another
		// top-up, and "否" closes this screen.
		if(resultCode==Pay2WebViewActivity.PAY_RESPONSECODE){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您已充值金额"+data.getStringExtra(Pay2WebViewActivity.PAY_AMOUNT_BACK_KEY)+"元,是否继续充值?");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					et_recharge_money.setText("");
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		}
	}


}
