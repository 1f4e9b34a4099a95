/*
 * Shows a patient's health records in a WebView. onCreate reads identity extras from the launching
 * Intent, and initGetMessage builds a citizen-lookup URL from them, configures the WebView and
 * loads it. init wires the title back button, which follows the same rule as the hardware back key
 * in onKeyDown: step back through WebView history unless the current page is the entry page, in
 * which case the activity finishes. getCustomerIdAndPatientId fills id fields from asynchronous
 * responses. getPatientInfo reads those fields to build its request and to start another instance
 * of this activity, so it expects them to be filled first.
 */
package com.dratemex.healthcare.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.Patient;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;
import com.dratemex.healthcare.view.PopMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthRecordsActivity extends BaseActivity implements
		PopMenu.OnItemClickListener {

	private ImageButton hr_title_back;
	private WebView wb_health;
	private String url;
	private Context context;
	private String userId;
	private String customer_main_id;
	private String userPatientId;
	private Patient patient;
	private PopMenu popMenu;
	private LinearLayout ll_MenuMore;

	private CustomProgressDialog progressDialog;
	private String idCard;
	private String name;
	private String age;
	private String sex;
	private String sort;
	private int HANDLE_FRIEND_REQUEST = 1;
	private String sex_utf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_records);
		// The id card bytes are read as ISO-8859-1 and decoded as UTF-8, which recovers text whose
		// UTF-8 bytes arrived as Latin-1 characters. Name, age and sex are URL-encoded twice, so a
		// server that decodes once still sees an encoded value: "a b" becomes "a+b" and then
		// "a%2Bb". A missing extra gives null from getStringExtra, and the NullPointerException
		// that follows is not caught by this catch.
		try {
			idCard = new String(getIntent().getStringExtra("id_card")
					.getBytes("iso-8859-1"), "utf-8");
			name = URLEncoder.encode(getIntent().getStringExtra("name"),
					"utf-8");
			name = URLEncoder.encode(name, "utf-8");

			age = URLEncoder.encode(getIntent().getStringExtra("age"), "utf-8");
			age = URLEncoder.encode(age, "utf-8");
			sex = getIntent().getStringExtra("sex");
			sex_utf = URLEncoder.encode(getIntent().getStringExtra("sex"),
					"utf-8");
			sex_utf = URLEncoder.encode(sex_utf, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	
		// The fields above must be set before initGetMessage, because it builds the request URL
		// from them.
		ViewUtils.inject(this);
		initGetMessage();
		init();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initGetMessage() {
		wb_health = (WebView) findViewById(R.id.wb_health);
		// The fields are concatenated as they stand: idCard is appended without encoding, and
		// certType is fixed at 01.
		url = GlobalVar.HealthUrl + "mms/mobilePortal/getCitizen.action?"
				+ "certCode=" + idCard + "&certType=01&" + "patname=" + name
				+ "&sex=" + sex_utf + "&age=" + age ;
		// JavaScript and DOM storage let the page's scripts run. The single-column layout,
		// together with a wide viewport in overview mode, fits the page to the screen width. File
		// access stays on, but file URLs may not read other files or other origins.
		WebSettings set = wb_health.getSettings();
		set.setJavaScriptEnabled(true);
		wb_health.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		set.setDomStorageEnabled(true);

		set.setDefaultTextEncodingName("UTF-8");
		set.setAllowContentAccess(true);
		set.setAllowFileAccess(true);
		set.setAllowFileAccessFromFileURLs(false);
		set.setAllowUniversalAccessFromFileURLs(false);
		set.setSupportZoom(true);
		wb_health.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The progress dialog is created once and then reused; it is shown at every page
				// start and dismissed in onPageFinished.
				progressDialogInstance();
				Utils.showProgressDialog(context, progressDialog);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Utils.dismissProgressDialog(progressDialog);
				super.onPageFinished(view, url);
				// Here url is the callback parameter, not the field. When the ECG drawing page
				// finishes, the WebView is given an HTML document whose content is that URL
				// string, with the same string as base.
				if (url.contains("/MobileDoctorBackStage/MobileDoctor/Canvas/DrawEcgLine.html")) {
					wb_health.loadDataWithBaseURL(url, url, "text/html",
							"utf-8", null);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView instead of an outside browser.
				// Returning true tells the WebView not to handle the load a second time.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// This method has no url parameter, so url here is the field holding the entry
				// URL, not failingUrl. That string becomes both the base and the HTML content
				// shown.
				wb_health.loadDataWithBaseURL(url, url, "text/html", "utf-8",
						null);
			}
		});
		/*
		 * 很多需要用脚本才能实现的功能
		 */
		wb_health.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {

				HealthRecordsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
				super.onReceivedTitle(view, title);
			}

			/* 能够支持javascript的Confirm框 */
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {

				// Returning true tells the WebView the dialog is handled here, so the page's
				// script waits until JsResult is resolved. The dialog cannot be cancelled or
				// dismissed by touching outside it, so the user can only leave it through one of
				// its buttons, each of which resolves the result.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HealthRecordsActivity.this);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});

				AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				return true;
			}

			/* 能够支持javascript的Alert框 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HealthRecordsActivity.this);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// In the page, alert has no return value, so resolving with cancel
								// only lets the waiting script go on.
								result.cancel();
							}
						});

				AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				return true;
			}
		});

		wb_health.loadUrl(url);
	}

	public void init() {

		hr_title_back = (ImageButton) findViewById(R.id.hr_title_back);
		hr_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (wb_health.canGoBack()) {

					LogUtils.i(wb_health.getOriginalUrl());
					if (wb_health.getOriginalUrl() != null) {
						if (wb_health.getOriginalUrl()
								.startsWith(
										url.contains("?") ? url.split("\\?")[0]
												: url)) {
							finish();
						} else {
							wb_health.goBack();
						}

					} else {
						finish();
					}
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 创建进度条
	 */
	private void progressDialogInstance() {
		// The dialog is built only on first use, so repeated page starts reuse one instance.
		if (null == progressDialog) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	/**
	 * The two requests are sent one after the other, and neither waits for the other, so their
	 * callbacks may arrive in either order. Each callback writes only its own field. A failure or
	 * cancellation leaves that field as it was, while a response with success false sets
	 * customer_main_id to "".
	 */
	public void getCustomerIdAndPatientId() {

		String url = GlobalVar.webUrl
				+ "friendRelation/getHbpCustomerIdByUserId.action?UserId="
				+ userId;
		Utils.post(context, url, "", new AsyncTaskInterface.OnHttpCallBack() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result, Boolean success, String msg) {
				if (success) {
					customer_main_id = result;
				} else {
					customer_main_id = "";
				}

			}

			@Override
			public void onFailure(HttpException exception, String errormsg) {

			}

			@Override
			public void onCancelled() {

			}
		});

		String urlpatient = GlobalVar.httpUrl
				+ "patient/getUserPatientInfobyUserId.html?userId=" + userId;
		Utils.post(context, urlpatient, "", new AsyncTaskInterface.OnHttpCallBack() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result, Boolean success, String msg) {
				if (success) {
					JSONObject patientInfo = null;
					try {
						patientInfo = new JSONObject(result);
						// getString throws JSONException when the key is absent; the exception is
						// printed and userPatientId keeps its earlier value.
						userPatientId = patientInfo.getString("userspatient_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException exception, String errormsg) {

			}

			@Override
			public void onCancelled() {

			}
		});
	}

	public void getPatientInfo() {
		// patientId is fixed at -1, so the patient is looked up by hospital code and
		// userspatient_id. If userPatientId has not been set yet, the text "null" goes into the
		// query.
		String url = GlobalVar.httpUrl
				+ "patient/getPatientByPatientIdAndUsersPatientId.html?patientId=-1"
				+ "&hospitalCode=" + GlobalVar.hospitalCode
				+ "&userspatient_id=" + userPatientId;
		Utils.get(context, url, new AsyncTaskInterface.OnHttpCallBack() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result, Boolean success, String msg) {
				try {

					// Parsing into JSONObject first makes malformed JSON fail with an exception,
					// which the catch below prints. In that case no activity is started.
					JSONObject object = new JSONObject(result);
					patient = new Gson().fromJson(object.toString(),
							new TypeToken<Patient>() {
							}.getType());
					Intent startHealthRecords = new Intent();
					startHealthRecords.setClass(context,
							HealthRecordsActivity.class);
					startHealthRecords.putExtra("userId", userId);
					startHealthRecords.putExtra("userPatientId", userPatientId);
					startHealthRecords.putExtra("customer_main_id",
							customer_main_id);
					startHealthRecords.putExtra("patient", patient);
					// age is the field from onCreate, which by now has been URL-encoded twice.
					startHealthRecords.putExtra("age", age);
					startActivity(startHealthRecords);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException exception, String errormsg) {

			}

			@Override
			public void onCancelled() {

			}
		});

	}

	/**
	 * 点击更多后出来的列表
	 */
	@Override
	public void onItemClick(int position) {

	}

	/*
	 * 重写返回键，WebView返回上一页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the title back button in init. Returning true
		// consumes the key, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (wb_health.canGoBack()) {

				LogUtils.i(wb_health.getOriginalUrl());
				if (wb_health.getOriginalUrl() != null) {
					if (wb_health.getOriginalUrl().startsWith(
							url.contains("?") ? url.split("\\?")[0] : url)) {
						finish();
					} else {
						wb_health.goBack();
					}
				} else {
					finish();
				}
			} else {
				finish();
			}
			return true;
		}
		// All other keys keep the default behaviour.
		return super.onKeyDown(keyCode, event);
	}
}
