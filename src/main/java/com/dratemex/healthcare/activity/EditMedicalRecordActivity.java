/*
 * Shows an existing medical record for editing: the record arrives as a serializable intent extra,
 * and init fills five image slots, the type label, the report date and the description from it.
 * The report date drives a date picker. It is reached through a click, a Handler message and the
 * managed dialog callbacks, and mYear, mMonth and mDay hold the state they share. Camera or
 * gallery photos come back through onActivityResult and go to upLoad, which posts them as
 * multipart form data on a worker thread. It then fetches the stored image and places it in the
 * slot chosen by sort. The submit view only shows a toast.
 */
package com.dratemex.healthcare.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.DoctorMaintainMr;
import com.dratemex.healthcare.model.DoctorMrImage;
import com.dratemex.healthcare.util.BitmapUtil;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMedicalRecordActivity extends BaseActivity {

	private ImageButton ib_back;
	private String classifySort;
	/**
	 * Images attached to the record as received; index i of this list is drawn into slot i of
	 * listItem.
	 */
	private List<DoctorMrImage> listImg;
	/**
	 * The five image slots in order; a slot is made visible in init only once its image has
	 * loaded.
	 */
	private List<ImageView> listItem;
	private ImageView mr_uploadInfo_1;
	private ImageView mr_uploadInfo_2;
	private ImageView mr_uploadInfo_3;
	private ImageView mr_uploadInfo_4;
	private ImageView mr_uploadInfo_5;
	private EditText mr_descript;
	/**
	 * The caller must put this record in the extra "doctorMr"; onCreate dereferences it at once.
	 */
	private DoctorMaintainMr doctorMr;
	private LinearLayout mr_classify;
	private TextView mr_fenlei;
	private TextView mr_showNowTime;
	/**
	 * Date shown and handed to the picker; mMonth is zero-based as in Calendar, so updateDisplay
	 * adds one.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private String doctorMaintainMrId;

	/**
	 * Handler message code; it equals the default what of a new Message.
	 */
	private static final int SHOW_DATAPICK = 0;
	/**
	 * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private LinearLayout pickDate = null;
	private Context mContext;
	private TextView mr_diseaseHistory;
	private String imUrl;
	/**
	 * Server-side name of the last uploaded file, written on the worker thread in doInBackground
	 * and read in onPostExecute; AsyncTask orders the two, so the value is visible there.
	 */
	private String photoName = "";
	private ProgressBar mProgress;
	/**
	 * The upload progress dialog, kept so onPostExecute can dismiss it.
	 */
	private AlertDialog ad;
	/**
	 * Loop index of init kept as a field; the same value picks both the image and its slot.
	 */
	private int i;
	/**
	 * Images uploaded on this screen, each marked invalid "1" and stored with smallPhoto/ stripped
	 * from its path.
	 */
	private List<DoctorMrImage> imageDisease;
	/**
	 * Which slot, 1 to 5, an upload result fills; any other value shows and records nothing.
	 */
	private int sort = 0;
	/**
	 * Sent to the server as the filePath query parameter of the upload URL.
	 */
	private String upLoadImageUrl = "doctor_maintain_mr_image";
	private Dialog dialog;
	private String reportTime;
	private String content;
	private boolean isCancel;
	private TextView mr_subInfo;
	/**
	 * Full URL of the image init is currently loading.
	 */
	private String imageurl;
	private int num;
	private String imurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_medical_record);
		mContext = this;
		imageDisease = new ArrayList<DoctorMrImage>();
		doctorMr = (DoctorMaintainMr) getIntent().getSerializableExtra(
				"doctorMr");
		doctorMaintainMrId = doctorMr.getDoctorMaintainMrId();

		// init needs doctorMr set first, since it reads the images, type, date and content from
		// it.
		init();

		pickDate = (LinearLayout) findViewById(R.id.mr_showTime);
		pickDate.setOnClickListener(new DateButtonOnClickListener());

		// Today is the fallback date; setDateTime replaces it when the report date parses.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Shows the record's report date, and the date picker starts from it.
		setDateTime();
	}

	public void init() {
		listItem = new ArrayList<ImageView>();
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		mr_classify = (LinearLayout) findViewById(R.id.mr_classify);
		mr_fenlei = (TextView) findViewById(R.id.mr_fenlei);
		mr_showNowTime = (TextView) findViewById(R.id.mr_showNowTime);
		mr_uploadInfo_1 = (ImageView) findViewById(R.id.mr_uploadInfo_1);
		mr_uploadInfo_2 = (ImageView) findViewById(R.id.mr_uploadInfo_2);
		mr_uploadInfo_3 = (ImageView) findViewById(R.id.mr_uploadInfo_3);
		mr_uploadInfo_4 = (ImageView) findViewById(R.id.mr_uploadInfo_4);
		mr_uploadInfo_5 = (ImageView) findViewById(R.id.mr_uploadInfo_5);
		mr_descript = (EditText) findViewById(R.id.mr_descript);
		mr_subInfo = (TextView) findViewById(R.id.mr_subInfo);
		listItem.add(mr_uploadInfo_1);
		listItem.add(mr_uploadInfo_2);
		listItem.add(mr_uploadInfo_3);
		listItem.add(mr_uploadInfo_4);
		listItem.add(mr_uploadInfo_5);
		listImg = doctorMr.getDoctorMrImages();

		// An empty list hides the first slot, so no image is shown.
		if (listImg.size() > 0) {
			String photoUrl = "";
			for (i = 0; i < listImg.size(); i++) {
				// For paths of more than five slash-separated segments the first smallPhoto/ is
				// dropped: a/b/c/smallPhoto/d/e.jpg (6 parts) becomes a/b/c/d/e.jpg, while
				// a/b/e.jpg (3 parts) gives imageurl = base + a/b/e.jpg directly.
				if (listImg.get(i).getImgPath().split("/").length > 5) {
					photoUrl = listImg.get(i).getImgPath()
							.replaceFirst("smallPhoto/", "");
				} else {
					imageurl = GlobalVar.imageUrl + listImg.get(i).getImgPath();
				}

				// For paths over five segments this is where imageurl is set, from photoUrl with a
				// further smallPhoto/ removed if one is left; for shorter paths the body never
				// runs.
				for (int j = listImg.get(i).getImgPath().split("/").length; j > 5; j--) {

					if (listImg.get(i).getImgPath().split("/").length > 5) {
						imageurl = GlobalVar.imageUrl
								+ photoUrl.replaceFirst("smallPhoto/" + "", "");
					} else {
						imageurl = GlobalVar.imageUrl
								+ listImg.get(i).getImgPath();
					}
				}
				imurl = listImg.get(i).getImgPath()
						+ listImg.get(i).getImgFileName();

				Drawable image;

				// A null drawable skips this image and leaves its slot untouched.
				try {
					image = loadImageFromUrl(imageurl, mContext);
					if (image == null) {
						continue;
					}
					// A drawable that is not a BitmapDrawable, a failed fetch, or a sixth image
					// with no slot throws here; the catch below only prints it and the loop goes
					// on.
					Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
					listItem.get(i).setImageBitmap(bitmap);
					listItem.get(i).setTag(i);
					listItem.get(i).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			mr_uploadInfo_1.setVisibility(View.GONE);
		}

		// The submit view only shows a toast, so edits made on this screen are not stored.
		mr_subInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(mContext, "修改暂未开放，无法保存",
						Toast.LENGTH_LONG).show();
			}
		});

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditMedicalRecordActivity.this.finish();
			}
		});

		// The type label shows getMrTypeUserId until the classify dialog replaces it.
		mr_fenlei.setText(doctorMr.getMrTypeUserId());
		mr_showNowTime.setText(doctorMr.getReportDate());
		mr_descript.setText(doctorMr.getMrContent());

		mr_classify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The dialog passes the chosen type back as a string through PriorityListener,
				// which only updates the label; the dialog is anchored to the bottom of the
				// window.
				MyClassifyDialog classifyDialog = new MyClassifyDialog(
						EditMedicalRecordActivity.this,
						new MyClassifyDialog.PriorityListener() {

							@Override
							public void refreshPriorityUI(String string) {
								mr_fenlei.setText(string);
							}
						}, R.style.classifydialog);
				classifyDialog.getWindow().setGravity(Gravity.BOTTOM);
				classifyDialog.show();
			}
		});
	}

	// 跳转到时间控件
	class DateButtonOnClickListener implements View.OnClickListener {
		/**
		 * Message.what defaults to 0, which is SHOW_DATAPICK, so the picker opens even when v is
		 * not pickDate.
		 */
		public void onClick(View v) {
			Message msg = new Message();
			if (pickDate.equals(v)) {
				msg.what = SHOW_DATAPICK;
			}
			saleHandler.sendMessage(msg);
		}
	}

	/**
	 * Built with the no-argument constructor during field setup, so it runs on the thread that
	 * constructs the activity, the main thread, and showDialog runs there.
	 */
	Handler saleHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) { // 当在主函数中调用sendmessage时互调用该函数
			switch (msg.what) {
			case SHOW_DATAPICK: // 日期
				showDialog(DATE_DIALOG_ID);
				break;
			default:
				break;
			}
		}
	};

	// 将病历的报告日期显示到表单上
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		try {
			// SimpleDateFormat is lenient by default, so a parsable but out-of-range value rolls
			// over instead of failing.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(doctorMr.getReportDate()));
		} catch (Exception e) {
			// A report date in another form stays as init shows it; the picker starts from today.
			e.printStackTrace();
			return;
		}
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
	}

	private void updateDisplay() {
		// Months are stored zero-based: mMonth 2 with mDay 5 prints as year-03-05, and values of
		// ten and up print unpadded.
		mr_showNowTime
				.setText(new StringBuilder()
						.append(mYear)
						.append("-")
						.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
								: (mMonth + 1))
						.append("-").append((mDay < 10) ? "0" + mDay : mDay));

	}

	// 弹出日期时间选择框的监听器
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Picker values become the shared state, so the next opening starts from the chosen
			// day.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this only the first time an id is shown, and the dialog is then reused;
		// an unknown id returns null.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing, so a reused picker is moved to the current mYear, mMonth and
		// mDay.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Request 0 is a camera shot saved under external storage at /dratemex/image/ with the name in
	 * GlobalVar.fileName_paizhao. Request 1 is a gallery pick. Results other than RESULT_OK are
	 * ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			String imgPath;
			switch (requestCode) {
			case 0:// 拍照返回，上传拍摄的图片

				// Builds the folder path, makes sure it exists, then appends the shot's file name.
				imgPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/dratemex/image/";
				Utils.CreateFolder(imgPath);
				imgPath = imgPath + GlobalVar.fileName_paizhao;// 相片的名称
				upLoad(imgPath);

				break;
			case 1:// 当选择的图片不为空的话，在获取到图片的途径
				if (resultCode == RESULT_OK) {

					// Reads the file path from the MediaStore DATA column; when that is null,
					// BitmapUtil.getPath resolves the content URI instead.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(data.getData(), proj, null,
							null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);

					if (path == null) {
						path = BitmapUtil.getPath(mContext, data.getData());

					}

					upLoad(path);
				}
				break;
			}
		}
	}

	private void upLoad(final String filePath) {
		// Each call starts its own task on a new cached thread pool, so uploads can overlap and
		// they all share ad, mProgress and photoName.
		new AsyncTask<String, Integer, String>() {

			@Override
			protected void onPreExecute() {
				System.out.println(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("正在上传");
				View v = LayoutInflater.from(mContext).inflate(
						R.layout.softupdate_progress, null);
				mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
				builder.setView(v);
				// 取消上传
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 设置取消状态
						EditMedicalRecordActivity.this.isCancel = true;
						Toast.makeText(mContext, "已停止上传", Toast.LENGTH_SHORT)
								.show();
					}
				});
				// Neither back nor a touch outside closes the dialog; only its button or
				// onPostExecute dismisses it.
				ad = builder.create();
				ad.setCancelable(false);
				ad.setCanceledOnTouchOutside(false);
				ad.show();

			}

			@SuppressWarnings("deprecation")
			@Override
			protected String doInBackground(String... params) {
				HttpURLConnection con;
				String end = "\r\n";
				String twoHyphens = "--";
				String boundary = "*****";
				File file = null;
				// The last path segment is the original file name that goes into the uploaded
				// name.
				String[] strings = filePath.split("/");
				String str = null;
				int i = strings.length;
				try {

					URL url = new URL(GlobalVar.imageUrl + "UploadFileOrImage/"
							+ "uploadImage.html?filePath="
							+ upLoadImageUrl + "&tag=");// 提交到服务器的servlet地址
					con = (HttpURLConnection) url.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					// 不使用缓存
					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");// 设置编码
					con.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					DataOutputStream ds = new DataOutputStream(
							con.getOutputStream());
					String uuid = UUID.randomUUID().toString();
					String name = null;
					if (!"".equals(uuid) && uuid != null) {
						// 上传的文件名 = uuid + "_" + 原文件名
						name = Utils.URLEncodingString((uuid + "_")
								+ strings[i - 1]);
					} else {
						name = Utils.URLEncodingString(strings[i - 1]);
					}

					// Multipart body, in order: a boundary line, the Content-Disposition header
					// for field file, a blank line, the raw bytes, then a CRLF and the closing
					// boundary with trailing hyphens.
					ds.writeBytes(twoHyphens + boundary + end);
					String filename = name + "\"" + end;
					ds.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
							+ filename);
					ds.writeBytes(end);
					file = new File(filePath);
					long file_length = file.length();
					FileInputStream fStream = new FileInputStream(filePath);
					/* 设置每次写入1024bytes */
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					/* 从文件读取数据到缓冲区 */
					int count = 0;
					// Progress is the percentage of file_length sent, held at 99 until the
					// response arrives: for 2500 bytes the chunks give 40, 81, then 100 capped to
					// 99. An empty file publishes nothing.
					int progress = 0;
					/* 将资料写入DataOutputStream中 */
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
						count += length;
						float cc = file_length;
						if (file_length > 0) {
							progress = (int) (((float) count / cc) * 100);

							if (progress == 100) {
								progress = 99;
							}
							publishProgress(progress);

						}
					}
					// Set only after the whole file is written, so an earlier failure keeps the
					// previous name.
					photoName = name;
					ds.writeBytes(end);
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
					/* close streams */
					fStream.close();
					ds.flush();
					// Reading the response completes the request; each byte is appended as one
					// char.
					InputStream is = con.getInputStream();
					int ch;
					StringBuffer b = new StringBuffer();
					while ((ch = is.read()) != -1) {
						b.append((char) ch);
					}
					str = b.toString();
					ds.close();

					return str;

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Any failure returns null, since str is assigned only after the full response is
				// read.
				return str;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				mProgress.setProgress(values[0]);

			}

			@Override
			protected void onPostExecute(String result) {

				ad.dismiss();
				// 上传失败时没有返回内容
				if (result == null) {
					return;
				}
				JSONObject job;
				boolean flag = false;
				String url = null;
				String tag = null;
				try {
					// The response must hold success and a result object with imgPath and tag; a
					// parse failure is only printed and leaves url as it was, possibly null.
					job = new JSONObject(result);
					flag = job.getBoolean("success");
					JSONObject jsonPath = job.getJSONObject("result");
					url = jsonPath.getString("imgPath");
					// The returned path is also published through the shared GlobalVar.ImagePath.
					GlobalVar.ImagePath = url;
					tag = jsonPath.getString("tag");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Fetches the stored image again by URL; a null bitmap skips both the slot update
				// and the new record entry.
				Bitmap bitmap = returnBitMap(GlobalVar.imageUrl + url);
				if (bitmap != null) {
					// Slot sort shows the image and the next slot becomes visible, so slots open
					// one at a time; slot 5 has none after it. Each case adds the same kind of
					// entry, and replace drops every smallPhoto/ in the path.
					switch (sort) {
					case 1:

						mr_uploadInfo_1.setImageBitmap(bitmap);
						mr_uploadInfo_2.setVisibility(View.VISIBLE);

						// 添加到集合中
						DoctorMrImage doctorMrImage = new DoctorMrImage();
						doctorMrImage.setImgFileName(photoName);
						doctorMrImage.setImgPath(url.replace("smallPhoto/", ""));
						doctorMrImage.setInvalid("1");
						imageDisease.add(doctorMrImage);
						break;
					case 2:

						mr_uploadInfo_2.setImageBitmap(bitmap);
						mr_uploadInfo_3.setVisibility(View.VISIBLE);
						// 添加到集合中
						DoctorMrImage doctorMrImage2 = new DoctorMrImage();
						doctorMrImage2.setImgFileName(photoName);
						doctorMrImage2.setImgPath(url.replace("smallPhoto/", ""));
						doctorMrImage2.setInvalid("1");
						imageDisease.add(doctorMrImage2);
						break;
					case 3:

						mr_uploadInfo_3.setImageBitmap(bitmap);
						mr_uploadInfo_4.setVisibility(View.VISIBLE);
						// 添加到集合中
						DoctorMrImage doctorMrImage3 = new DoctorMrImage();
						doctorMrImage3.setImgFileName(photoName);
						doctorMrImage3.setImgPath(url.replace("smallPhoto/", ""));
						doctorMrImage3.setInvalid("1");
						imageDisease.add(doctorMrImage3);
						break;

					case 4:

						mr_uploadInfo_4.setImageBitmap(bitmap);
						mr_uploadInfo_5.setVisibility(View.VISIBLE);
						// 添加到集合中
						DoctorMrImage doctorMrImage4 = new DoctorMrImage();
						doctorMrImage4.setImgFileName(photoName);
						doctorMrImage4.setImgPath(url.replace("smallPhoto/", ""));
						doctorMrImage4.setInvalid("1");
						imageDisease.add(doctorMrImage4);
						break;
					case 5:

						mr_uploadInfo_5.setImageBitmap(bitmap);
						// 添加到集合中
						DoctorMrImage doctorMrImage5 = new DoctorMrImage();
						doctorMrImage5.setImgFileName(photoName);
						doctorMrImage5.setImgPath(url.replace("smallPhoto/", ""));
						doctorMrImage5.setInvalid("1");
						imageDisease.add(doctorMrImage5);
						break;
					default:
						break;
					}
				}

			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Returns the decoded image, or null when createFromStream cannot decode it or memory runs
	 * out; running out also shows a toast, which needs a thread with a Looper.
	 */
	public static Drawable loadImageFromUrl(String url, Context con)
			throws IOException {
		URL m = new URL(url);
		InputStream i = (InputStream) m.getContent();
		Drawable d = null;
		try {
			d = Drawable.createFromStream(i, "src");
		} catch (OutOfMemoryError e) {
			System.out.println("试图显示图片时内存溢出");
			Toast.makeText(con, "无法查看大图：内存不足", Toast.LENGTH_SHORT).show();
			return d;

		}
		return d;
	}

	/**
	 * Fetches and decodes an image on the calling thread; a malformed URL, an I/O error or an
	 * undecodable stream each yield null.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * A method of the activity, not of the upload task. It shows a non-cancelable dialog whose
	 * progress view plays loading_animation and keeps it in dialog, reassigning the same mProgress
	 * the upload dialog uses.
	 */
	public void onPreExecute() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在上传...请勿操作");
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialogview,
				null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				mContext, R.anim.loading_animation);

		mProgress.startAnimation(hyperspaceJumpAnimation);
		builder.setView(v);
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}
}
