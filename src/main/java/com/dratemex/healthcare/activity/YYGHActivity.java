/*
 * Hosts one web page in a WebView as a full-screen activity with a native title bar, back, home
 * and search controls, and bridges the page to native features. The page URL comes from the
 * launching intent; a background status check decides through the handler whether to load it with
 * the "pnumber" bridge or to show a local reload page whose "error" bridge repeats the check.
 * Navigation rules in back(), onBackPressed and onKeyDown decide when history goes back and when
 * the activity closes. Results from camera, gallery, recorder, QR and blood-pressure screens come
 * back in onActivityResult and are passed to page JavaScript functions, with images first uploaded
 * by upLoad. Activities are tracked in GlobalVar.openedActivitys so goHome and broadcasts can
 * close the stack.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.BitmapUtil;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Jscript;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Executors;

@ContentView(R.layout.activity_yygh)
public class YYGHActivity extends BaseActivity {

	/**
	 * Starting URL from the "URL" intent extra; it is fixed for the activity's life and the back
	 * rules compare the current page with it.
	 */
	private String url;
	@ViewInject(R.id.webView)
	private WebView wv;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/**
	 * Created lazily by progressDialogInstance on the first page start, then reused for every
	 * later load.
	 */
	private CustomProgressDialog progressDialog;
	private Context context;
	@ViewInject(R.id.gohome)
	private ImageButton gohome;
	/**
	 * Holds the upload dialog built in upLoad so onStop can dismiss it if the activity stops
	 * mid-upload.
	 */
	private AlertDialog ad;
	private ProgressBar mProgress;
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.tv_search)
	private TextView tv_search;
	@ViewInject(R.id.ll_pb)
	private LinearLayout ll_pb;
	@ViewInject(R.id.et_search)
	private EditText et_search;
	@ViewInject(R.id.tv_net_broken)
	private TextView tv_net_broken;
	/**
	 * Local asset page shown when the status check does not return 200; its script is expected to
	 * call error.refresh().
	 */
	private String error_page = "file:///android_asset/reload.html";
	/**
	 * Message code the handler's switch sends to the shutdown branch rather than the status-code
	 * branches.
	 */
	private static final int SHUTDOWN_MSG = 99;

	@ViewInject(R.id.ll_title)
	private LinearLayout ll_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before ViewUtils.inject and init, because init already logs the URL.
		LogUtils.allowI = GlobalVar.isPrintLog;
		ViewUtils.inject(this);
		context = this;
		init();
		// Registering here lets goHome and the shut-down-all broadcast finish this activity
		// together with the others.
		GlobalVar.openedActivitys.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The receiver is registered here and unregistered in onPause, so broadcasts only reach a
		// visible activity; the two calls must stay paired or unregister will throw.
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.broken.registration");
		filter.addAction("net.conflic.registration");
		filter.addAction("net.ok.registration");
		filter.addAction("shut.down.registration");
		filter.addAction("shut.dwon.all.registartion");
		registerReceiver(receiver, filter);

		try {
			// Lets the page refresh its list whenever the user returns to it, as long as the page
			// defines reloadList.
			wv.loadUrl("javascript:if(reloadList){reloadList()}");
		} catch (Exception e) {
		}

		if (GlobalVar.isFinish) {
			finish();
		}
		// The flag is reset before finishing, so only the first activity resumed after a payment
		// closes on it.
		if (GlobalVar.isPaySuccess == true) {
			GlobalVar.isPaySuccess = false;
			finish();
		}
		if (GlobalVar.isModifyHospital) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (ad != null) {
			ad.dismiss();
		}
		Utils.dismissProgressDialog(progressDialog);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wv != null) {
			// Child views are removed before destroy so the WebView is torn down while still
			// empty.
			wv.removeAllViews();
			wv.destroy();
		}
		try {
			GlobalVar.openedActivitys.remove(this);
		} catch (Exception e) {
		}
	}

	private String hideTitle;

	private void init() {
		url = getIntent().getStringExtra("URL");
		LogUtils.i(url);

		// Pages that draw their own header get the native title bar hidden.
		if (url.startsWith(GlobalVar.httpUrl
				+ "doctorHomePage/jumpToDoctor.html")
				|| url.startsWith(GlobalVar.httpUrl
						+ "doctorHomePage/goToPicTextConsultPage.html")
				|| url.startsWith(GlobalVar.httpUrl
						+ "doctorHomePage/goToTelTextConsultPage.html")
				|| url.startsWith(GlobalVar.httpUrl
						+ "consult/goToVideoTextConsultPage.html")
				|| url.startsWith(GlobalVar.httpUrl
						+ "personCenter/myConsultRecord.html")) {
			ll_title.setVisibility(View.GONE);
		}

		// The search page shows the search box in place of the progress bar; onReceivedTitle then
		// leaves the title hidden for this URL.
		if (url.startsWith(GlobalVar.httpUrl
				+ "consult/goToSearchDoctorPage.html")) {
			ll_pb.setVisibility(View.GONE);
			et_search.setVisibility(View.VISIBLE);
			tv_search.setVisibility(View.VISIBLE);
		}
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);

		// Zoom and wide-viewport overview are only enabled when the URL contains this host name.
		if (url.indexOf("clinic-site.example") >= 0) {
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		}

		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page start, including in-page link loads, shows the shared progress
				// dialog, and onPageFinished dismisses it.
				progressDialogInstance();
				Utils.showProgressDialog(context, progressDialog);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Utils.dismissProgressDialog(progressDialog);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link is loaded in this same WebView, and returning true stops the system
				// from opening a browser.
				view.loadUrl(url);
				return true;
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, final String title) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Here url is the activity's starting URL, not the page's, so on the
						// search page the title stays hidden for every later page too.
						if (!url.startsWith(GlobalVar.httpUrl
								+ "consult/goToSearchDoctorPage.html")) {
							ll_pb.setVisibility(View.GONE);
							tv_title.setVisibility(View.VISIBLE);
							tv_title.setText(title);
						}
					}
				});
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					final String message, final JsResult result) {
				// The page's script stays blocked until confirm or cancel is called on the
				// JsResult, so the dialog cannot be dismissed any other way.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
				AlertDialog ad = builder.create();
				ad.setCancelable(false);
				ad.setCanceledOnTouchOutside(false);
				ad.show();
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url,
					final String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// cancel is enough to release an alert, since alert returns no
								// value to the script.
								result.cancel();
							}
						});
				AlertDialog ad = builder.create();
				ad.setCancelable(false);
				ad.setCanceledOnTouchOutside(false);
				ad.show();
				return true;
			}
		});

		// The status check runs off the main thread, since network calls are not allowed there;
		// the handler then loads the page or the error page.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = Utils.getRespStatus(url);
				handler.sendMessage(msg);
			}
		}).start();

	}

	@OnClick(R.id.ib_back)
	private void back(View v) {
		if (wv.canGoBack()) {
			LogUtils.i(wv.getOriginalUrl());
			// From the payment page, back loads the hospital home page in place instead of going
			// through history.
			if (wv.getUrl().startsWith(
					GlobalVar.httpUrl
							+ "imessage/outInvoices/goTopaymentOffees.html")) {
				wv.loadUrl(GlobalVar.httpUrl
						+ "jumpToHomePageController/jumpToHospitalHomePage.html?hospitalCode=" + GlobalVar.hospitalCode
						+ "&userId=" + GlobalVar.users.getUser_id() + "&userCode=" + SharedPreferencesUtils.getUserCode(this));
			} else {
				if (wv.getOriginalUrl().startsWith(
						url.contains("?") ? url.split("\\?")[0] : url)
						|| wv.getOriginalUrl().startsWith(
								GlobalVar.httpUrl
										+ "navigatorController/jumpToBookPage.html?isWait4BookTip=1")) {
					finish();
				} else {
					// Pages under the three citizen record actions also close the activity instead
					// of stepping back.
					if (wv.getOriginalUrl().startsWith(
							url.contains("?") ? url.split("\\?")[0] : url)
							|| wv.getOriginalUrl().contains(
									"citizen/getMedicalHistory.action")
							|| wv.getOriginalUrl().contains(
									"citizen/getPublicHealth.action")
							|| wv.getOriginalUrl().contains(
									"citizen/getLifecycle.action")) {
						finish();
					} else {
						wv.goBack();
					}
				}
			}

		} else {
			// With no history, a payment page is replaced by a new GeneralActivity showing the
			// hospital home page; the empty hideTitle extra is passed along with it.
			if (wv.getOriginalUrl() != null && wv.getOriginalUrl().contains(
					"imessage/outInvoices/goTopaymentOffees.html")) {
				finish();
				Intent intent = new Intent(YYGHActivity.this,
						GeneralActivity.class);
				intent.putExtra(
						"URL",
						GlobalVar.httpUrl
								+ "jumpToHomePageController/jumpToHospitalHomePage.html?hospitalCode=" + GlobalVar.hospitalCode
								+ "&userId=" + GlobalVar.users.getUser_id() + "&userCode=" + SharedPreferencesUtils.getUserCode(this));
				intent.putExtra("hideTitle", "");
				startActivity(intent);
			} else {
				finish();
			}
		}
	}

	@OnClick(R.id.tv_search)
	private void search(View v) {
		String searchWord = et_search.getText().toString();
		// Empty input and input that starts with a space are rejected with a toast; otherwise the
		// encoded word opens a results page in a new GeneralActivity.
		if (TextUtils.isEmpty(searchWord)) {
			Toast.makeText(context, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (searchWord.startsWith(" ")) {
				Toast.makeText(context, "搜索内容不能以空格开头", Toast.LENGTH_SHORT)
						.show();
			} else {
				String searchUrl = GlobalVar.httpUrl
						+ "hospitalChoose/searchWord.html?searchWord="
						+ Utils.URLEncodingString(searchWord);
				Intent intent = new Intent(context, GeneralActivity.class);
				intent.putExtra("URL", searchUrl);
				startActivity(intent);

			}
		}
	}

	/** 返回到首页 */
	@OnClick(R.id.gohome)
	public void goHome(View v) {
		// Every other tracked activity is finished, the list is cleared, and then this one
		// finishes. The view is not used, so the receiver can call this with null.
		for (Activity a : GlobalVar.openedActivitys) {
			if (a != null && this != a) {
				try {
					a.finish();
				} catch (Exception e) {
				}
			}
		}
		GlobalVar.openedActivitys.clear();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@OnClick(R.id.tv_net_broken)
	private void checkNet(View v) {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			final String action = intent.getAction();
			// The banner is shown on "net.broken" and hidden on "net.ok"; tapping it opens the
			// Wi-Fi settings through checkNet.
			if ("net.broken.registration".equals(action)) {
				tv_net_broken.setVisibility(View.VISIBLE);
			}

			if ("net.ok.registration".equals(action)) {
				tv_net_broken.setVisibility(View.GONE);
			}
			if ("net.conflic.registration".equals(action)) {
				// Another device has logged in, so the stored session is wiped and MainActivity is
				// logged out before the login prompt appears.
				GlobalVar.users = null;
				SharedPreferencesUtils.setUserId(context, "");
				SharedPreferencesUtils.setUserCode(context, "");
				SharedPreferencesUtils.setUserName(context, "");
				MainActivity.logout();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("警告");
				builder.setMessage("您的账号已在其他设备登录,请重新登录!");
				builder.setPositiveButton("登录",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(context,
										GeneralActivity.class);
								String url = GlobalVar.httpUrl
										+ "users/jumpToLoginByPhone.html?hospitalCode="
										+ GlobalVar.hospitalCode;
								intent.putExtra("URL", url);
								context.startActivity(intent);
							}
						});
				builder.setNegativeButton("取消", null);
				AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			}
			if ("shut.down.registration".equals(action)) {
				// The shutdown request reaches the UI only through the handler, which hides search
				// and shows the home button.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = SHUTDOWN_MSG;
						handler.sendMessage(msg);
					}
				}).start();
			}

			if ("shut.dwon.all.registartion".equals(action)) {
				goHome(null);
			}
		}
	};

	/**
	 * Created on the main thread, so every message, including those sent from worker threads and
	 * JavaScript bridge calls, is handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case SHUTDOWN_MSG:
				try {
					tv_search.setVisibility(View.GONE);
					gohome.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// HTTP 200: the bridge is attached before loadUrl so the page's scripts can use
			// "pnumber" from the start.
			case 200:
				LogUtils.i("200");
				wv.addJavascriptInterface(new Jscript(context,
						YYGHActivity.this), "pnumber");
				wv.loadUrl(url);
				break;
			// Any other status, including a failed check, loads the reload page with the "error"
			// bridge for retrying.
			default:
				LogUtils.i("" + msg.what);
				wv.addJavascriptInterface(new Jscript_Error(), "error");
				wv.loadUrl(error_page);
				break;
			}
		};
	};

	@Override
	public void onBackPressed() {
		// Same first rule as back(): a page whose original URL starts with the start URL (query
		// removed) or with the waiting-booking page closes the activity; otherwise history goes
		// back one step.
		if (wv.canGoBack()) {
			LogUtils.i(wv.getOriginalUrl());
			if (wv.getOriginalUrl().startsWith(
					url.contains("?") ? url.split("\\?")[0] : url)
					|| wv.getOriginalUrl().startsWith(
							GlobalVar.httpUrl
									+ "navigatorController/jumpToBookPage.html?isWait4BookTip=1")) {
				finish();
			} else {
				wv.goBack();
			}
		} else {
			finish();
		}
	}

	// dialog instance
	private void progressDialogInstance() {
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(this);
	}

	private String photoPath = "";

	/**
	 * 返回值处理
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are only handled when the launched screen returned RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: // 拍照
				// A camera result is read from a fixed file in the app's folder on external
				// storage; the folder is created if missing, then the file is uploaded.
				String imgPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/dratemex/image/";
				Utils.CreateFolder(imgPath);
				imgPath = imgPath + GlobalVar.fileName_paizhao;
				upLoad(imgPath);
				break;
			case 1: // 相册

				if (resultCode == RESULT_OK) {
					// The gallery URI is looked up in MediaStore for its file path, and
					// BitmapUtil.getPath is used when that column is null.
					String[] proj = new String[] { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(data.getData(), proj, null,
							null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					if (path == null) {
						path = BitmapUtil.getPath(context, data.getData());
					}
					upLoad(path);

				}
				break;
			case 2: // 录音
				if (resultCode == RESULT_OK) {
					String audioPath = data.getStringExtra("audioPath");
					// Through the fallthrough, the recorder's result intent also goes through the
					// QR branch below.
					wv.loadUrl("javascript:setConsultAudio('" + audioPath
							+ "')");
				}
				// 无break，继续执行二维码结果处理
			case 30:
				if (data != null) {
					Bundle b = data.getExtras(); // data为B中回传的Intent
					String result = b.getString("result");
					// 转义后再拼入JS字符串
					if (result != null) {
						// Backslashes are escaped first so the backslashes added for quotes and
						// line breaks are not doubled; for example, it's becomes it\'s inside the
						// quoted JS argument.
						result = result.replace("\\", "\\\\").replace("'", "\\'")
								.replace("\n", "\\n").replace("\r", "\\r");
					}
					// A null result is concatenated as the text null.
					wv.loadUrl("javascript:setDocQRCode('" + result + "')");
				}
				break;
			case 41:
				if (resultCode == RESULT_OK) {
					Bundle val = data.getExtras(); // data为B中回传的Intent
					// Systolic, diastolic and pulse values are passed as three string arguments,
					// in that order.
					String shousuoya = val.getString("sys");
					String shuzhangya = val.getString("dia");
					String tizheng_xinlv = val.getString("pul");
					// 通知网页血压测量结果
					wv.loadUrl("javascript:writeBloodPressure('" + shousuoya
							+ "','" + shuzhangya + "','" + tizheng_xinlv + "')");
				}
				break;

			default:
				break;
			}
		}

	}

	private void upLoad(final String filePath) {
		new AsyncTask<Void, Integer, Integer>() {
			protected void onPreExecute() {
				System.out.println(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("正在上传");
				View v = LayoutInflater.from(context).inflate(
						R.layout.softupdate_progress, null);
				// mProgress is kept in a field so onProgressUpdate can move this dialog's bar.
				mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
				builder.setView(v);
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Cancel only closes the dialog and sets isCancel; the upload
								// keeps running, and onPostExecute then skips both the success
								// call and the failure toast.
								isCancel = true;
								Toast.makeText(context, "已停止上传",
										Toast.LENGTH_SHORT).show();
							}
						});

				ad = builder.create();
				ad.setCancelable(false);
				ad.setCanceledOnTouchOutside(false);
				ad.show();
			};

			@Override
			protected Integer doInBackground(Void... params) {
				String end = "\r\n";
				String twoHyphens = "--";
				// The multipart body is one "file" part: opening boundary, header line, blank
				// line, raw file bytes, CRLF, then the closing boundary ending in "--".
				String boundary = "*****";
				String[] strings = filePath.split("/");
				int i = strings.length;
				try {
					URL url = new URL(GlobalVar.httpUrl
							+ "pAnnex/insertAnnex.html?hospitalCode="
							+ GlobalVar.hospitalCode);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					// 允许Input、Output，不使用Cache
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					// 使用POST方法
					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					DataOutputStream ds = new DataOutputStream(
							con.getOutputStream());
					String uuid = UUID.randomUUID().toString();
					if ("".equals(uuid) || uuid == null) {
						uuid = Utils.URLEncodingString(strings[i - 1]);
					} else {
						// The server file name is a random UUID, "_" and the last path segment,
						// URL-encoded; for example, "/x/p.jpg" becomes "<uuid>_p.jpg" before
						// encoding.
						uuid = Utils.URLEncodingString(uuid.concat("_").concat(
								strings[i - 1]));
					}
					// The page receives this name in onPostExecute to refer to the uploaded image.
					photoPath = uuid;
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"file\";filename=\"" + uuid + "\"" + end);
					ds.writeBytes(end);

					long file_length = new File(filePath).length();
					FileInputStream fStream = new FileInputStream(filePath);
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					int count = 0;
					while ((length = fStream.read(buffer)) != -1) {
						// 向FormDataOUtputStream里写入缓冲区的数据。
						ds.write(buffer, 0, length);
						count += length;
						if (file_length > 0) {
							// Progress is the share of bytes sent, capped at 99 until the response
							// arrives; a 2048-byte file reports 50 after the first 1024-byte read,
							// then 100, which is shown as 99.
							int value = (int) (((float) count / file_length) * 100);
							if (value == 100)
								value = 99;
							publishProgress(value); // 通知主线程显示进度
						}
					}
					ds.writeBytes(end);
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
					fStream.close();

					ds.flush();
					// The request is only complete once the response is read; the body is
					// collected but not used, and an error status throws here and leads to -1.
					InputStream is = con.getInputStream();
					int ch;
					StringBuffer b = new StringBuffer();
					while ((ch = is.read()) != -1) {
						b.append((char) ch);
					}
					ds.close();
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}

				return 0;
			}

			protected void onProgressUpdate(Integer... values) {
				mProgress.setProgress(values[0]);
			};

			@Override
			protected void onPostExecute(Integer result) {
				// Runs on the main thread after doInBackground, so photoPath set there can be read
				// here.
				ad.dismiss();
				if (!isCancel && result == 0) {
					wv.loadUrl("javascript:setConsultImge('" + photoPath + "')");
				} else if (!isCancel) {
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				}
				// The flag is reset so the next upload starts uncancelled.
				isCancel = false;
			};

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Set by the upload dialog's cancel button and read and reset in onPostExecute.
	 */
	private boolean isCancel = false;

	/**
	 * Exposed to the reload page as "error".
	 */
	class Jscript_Error {
		@JavascriptInterface
		public void refresh() {
			// Bridge methods are called off the UI thread; the new status check posts its result
			// to the handler, which loads the page or the error page again.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = Utils.getRespStatus(url);
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same history-or-close rules as the back button, except for the
		// payment-page redirect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wv.canGoBack()) {
				LogUtils.i(wv.getOriginalUrl());
				if (wv.getOriginalUrl().startsWith(
						url.contains("?") ? url.split("\\?")[0] : url)
						|| wv.getOriginalUrl().startsWith(
								GlobalVar.httpUrl
										+ "navigatorController/jumpToBookPage.html?isWait4BookTip=1")) {
					finish();
				} else {
					if (wv.getOriginalUrl().startsWith(
							url.contains("?") ? url.split("\\?")[0] : url)
							|| wv.getOriginalUrl().contains(
									"citizen/getMedicalHistory.action")
							|| wv.getOriginalUrl().contains(
									"citizen/getPublicHealth.action")
							|| wv.getOriginalUrl().contains(
									"citizen/getLifecycle.action")) {
						finish();
					} else {
						wv.goBack();
					}
				}

			} else {
				if (wv.getOriginalUrl() != null && wv.getOriginalUrl().contains(
						"imessage/outInvoices/goTopaymentOffees.html")) {
					finish();
					Intent intent = new Intent(YYGHActivity.this,
							GeneralActivity.class);
					intent.putExtra(
							"URL",
							GlobalVar.httpUrl
									+ "jumpToHomePageController/jumpToHospitalHomePage.html?hospitalCode=" + GlobalVar.hospitalCode
									+ "&userId=" + GlobalVar.users.getUser_id() + "&userCode=" + SharedPreferencesUtils.getUserCode(this));
					intent.putExtra("hideTitle", "");
					startActivity(intent);
				} else {
					finish();
				}
			}
		}
		// False is returned for every key, including back after it has been handled, so the event
		// is reported to the framework as not consumed.
		return false;
	}

}
