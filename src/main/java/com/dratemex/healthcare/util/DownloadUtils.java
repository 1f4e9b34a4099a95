/*
 * Checks the server for a newer build, then downloads and installs it. checkVersion fetches the
 * version JSON, and if its versionCode beats the installed one, showInstallConfirm asks the user.
 * Confirming calls download, which shows a progress dialog, streams the file on a background
 * thread and opens the package installer when done.
 */
package com.dratemex.healthcare.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查与安装包下载
 */
public class DownloadUtils {
	private Context mContext;
	private ProgressBar mProgress;
	private AlertDialog downloadDialog;
	/**
	 * Set by the download dialog's cancel button. The copy loop and onPostExecute read it.
	 */
	private boolean isCancel = false;

	public DownloadUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * 当前程序的版本号
	 */
	public int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns 0 when the package is not found, so any server version above 0 looks newer.
			return 0;
		}
	}

	/**
	 * 向服务器查询最新版本, 比当前新则提示更新
	 */
	public void checkVersion() {
		Utils.get(mContext, GlobalVar.httpUrl + "appVersion/getNewVersion.html", new AsyncTaskInterface.OnHttpCallBack() {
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
			public void onFailure(HttpException exception, String msg) {
				LogUtils.i("checkVersion: " + msg);
			}

			@Override
			public void onSuccess(String result, Boolean success, String msg) {
				// A failed request, or one reported as unsuccessful, stays silent; a JSON error is
				// only logged.
				if (!success) {
					return;
				}
				try {
					JSONObject version = new JSONObject(result);
					// The response needs versionCode, installInfo, downUrl and apkName. Any
					// missing key throws JSONException, and then no dialog appears.
					if (version.getInt("versionCode") > getVersionCode()) {
						showInstallConfirm(version.getString("installInfo"), version.getString("downUrl"),
								version.getString("apkName"));
					} else {
						Utils.showToast(mContext, "已是最新版本");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 提示更新内容, 确定后下载安装包
	 */
	public void showInstallConfirm(String installInfo, final String downUrl, final String apkName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		builder.setMessage(installInfo);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				download(downUrl, apkName);
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}

	private void download(final String downUrl, final String apkName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载");
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isCancel = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		new AsyncTask<Void, Integer, File>() {
			@Override
			protected File doInBackground(Void... params) {
				try {
					String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dratemex/apk/";
					Utils.CreateFolder(dir);
					File apk = new File(dir, apkName);
					HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
					// The length is -1 when the server sends none. Progress is then never
					// published, and the bar stays at 0.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int count = 0;
					// The loop stops at the end of the stream, when read returns -1, or when
					// cancel is pressed between reads. A cancelled run returns null and installs
					// nothing.
					for (int n; !isCancel && (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
						count += n;
						if (length > 0) {
							// This uses int arithmetic; for example, 4096 of 8192 bytes gives 50.
							publishProgress(count * 100 / length);
						}
					}
					out.close();
					in.close();
					return isCancel ? null : apk;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				mProgress.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File apk) {
				downloadDialog.dismiss();
				// A null file means cancel or failure. The failure toast shows only when cancel
				// was not pressed.
				if (apk != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// NEW_TASK lets the installer start from a context that is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else if (!isCancel) {
					Utils.showToast(mContext, "下载失败");
				}
			}
		}.execute();
	}
}
