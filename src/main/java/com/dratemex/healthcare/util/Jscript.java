/*
 * Bridges web pages to the native app: each @JavascriptInterface method can be called from page
 * script to open native screens, read or write login and patient values through
 * SharedPreferencesUtils and GlobalVar, start payments, or show an image-picking dialog. Instance
 * state is the context, an optional current activity and the dialogs it shows, while the static
 * fields tag, filePath, idCardNo, count and data are shared by every instance. The image methods
 * first fill the static fields, then show a dialog whose two options start camera or gallery
 * intents for a result and dismiss it. The Alipay path runs in order: aliAppPay posts to a URL,
 * runs PayTask on a worker thread, sends the result to mHandler, and mHandler opens the success
 * page.
 */
package com.dratemex.healthcare.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.ApointmentActivity;
import com.dratemex.healthcare.activity.ArticleActivity;
import com.dratemex.healthcare.activity.BleMeasureActivity;
import com.dratemex.healthcare.activity.BloodGlussesActivity;
import com.dratemex.healthcare.activity.BloodPic;
import com.dratemex.healthcare.activity.DataBySelf;
import com.dratemex.healthcare.activity.EnchashmentBalanceActivity;
import com.dratemex.healthcare.activity.FinishOrderActivity;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.activity.HealthRecordActivity;
import com.dratemex.healthcare.activity.HospitalActivity;
import com.dratemex.healthcare.activity.MainActivity;
import com.dratemex.healthcare.activity.NewFriendActivity;
import com.dratemex.healthcare.activity.PatientDiseaseHistoryActivity;
import com.dratemex.healthcare.activity.PayActivity;
import com.dratemex.healthcare.activity.PaymentAllActivity;
import com.dratemex.healthcare.activity.PaymentListActivity;
import com.dratemex.healthcare.activity.RechargeActivity;
import com.dratemex.healthcare.activity.RecordBloodPressures;
import com.dratemex.healthcare.activity.RemindActivity;
import com.dratemex.healthcare.activity.ShareQRtoFriend;
import com.dratemex.healthcare.activity.ShowWebImageActivity;
import com.dratemex.healthcare.activity.YYGHActivity;
import com.dratemex.healthcare.activity.step.Pedometer;
import com.dratemex.healthcare.application.BaiLingApplication;
import com.dratemex.healthcare.baiduMap.BaiDuMapActivity;
import com.dratemex.healthcare.db.TaiXinEveryMethod;
import com.dratemex.healthcare.gravida.BlPFetalheartmonitor;
import com.dratemex.healthcare.gravida.CheckActivity;
import com.dratemex.healthcare.gravida.GravadaHistoryDoctorActivity;
import com.dratemex.healthcare.gravida.NutritionActivity;
import com.dratemex.healthcare.gravida.PregnantActivity;
import com.dratemex.healthcare.gravida.PregnantAndDateActivity;
import com.dratemex.healthcare.gravida.TaiXinActivity;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.manager.NoticeManager;
import com.dratemex.healthcare.model.AuthResult;
import com.dratemex.healthcare.model.Data;
import com.dratemex.healthcare.model.PayResult;
import com.dratemex.healthcare.model.Trade;
import com.dratemex.healthcare.video.VideoPlaySelectActivity;
import com.dratemex.healthcare.view.CustomProgressDialog;
import com.dratemex.zxing.activity.CaptureActivity;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Jscript {
	
	/**
	 * 获取webview跳转标记
	 */
	public static String tag;
	/**
	 * Written by selectPictures, selectImg and uploadIdCardImg before their dialog opens; being
	 * static, the value stays readable after the dialog and its Jscript instance are gone.
	 */
	public static String filePath;
	/**
	 * Set only by uploadIdCardImg; every other path leaves the previous value, starting from "".
	 */
	public static String count = "";
	/**
	 * Reset to "" by selectPictures and selectImg and filled by uploadIdCardImg, so an empty value
	 * means the latest image request came from one of the first two.
	 */
	public static String idCardNo = "";
	
	/**
	 * Filled on the pay thread from the "callback" field of the aliAppPay server reply and read by
	 * mHandler after a successful payment; while it is null or "" the handler builds its own
	 * success URL instead.
	 */
	private String callback = "";
	
	
	private Context mContext;
	/**
	 * Static, so a URL stored by saveDate on one page's instance is what gatDate returns on
	 * another.
	 */
	private static Data data = new Data();
	/**
	 * Stays null when the one-argument constructor is used; several methods then assign (Activity)
	 * mContext, which works only when mContext is itself an Activity.
	 */
	private Activity currentActivity;
	/**
	 * Created only in setUserInfo when the loading dialog is wanted, and dismissed by that
	 * method's HTTP callbacks.
	 */
	private CustomProgressDialog customProgressDialog;
	/**
	 * Shared by the picker dialogs and the order dialog of jumpToWeChatPay; each call replaces it,
	 * and the listeners and callbacks dismiss whichever dialog was stored last.
	 */
	private AlertDialog dialog;
	private ProgressBar mProgress;
	

	/**
	 * Use this form for any method that finishes the page or starts an activity for a result,
	 * because those call currentActivity directly.
	 */
	public Jscript(Context mContext, Activity currentActivity) {
		super();
		this.mContext = mContext;
		this.currentActivity = currentActivity;
	}
	
	/**
	 * Leaves currentActivity null, so methods such as finishCurrentActivity, scan and saveDate,
	 * which use it without a null check, need the two-argument constructor.
	 */
	public Jscript(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 *跳转webview
	 *@param url
	 */
	@JavascriptInterface
	public void jumpNewActivity(final String url) {
		// Delegates with hideTitle set to "", so GeneralActivity always receives that extra even
		// when the page did not pass one.
		jumpNewActivity(url, "");
	}
	
	/**
	 * 跳转webview
	 * @param url webview加载的网页地址
	 * @param hideTitle 是否隐藏标题栏
	 */
	@JavascriptInterface
	public void jumpNewActivity(final String url, String hideTitle) {
		// A null or empty URL does nothing at all: no toast and no navigation.
		if (!TextUtils.isEmpty(url)) {
			// When the URL points at the patient navigation page, bit 0 of the stored navigation
			// index is set; for example a stored 2 becomes 3, and a stored 1 stays 1, so repeated
			// visits do not change it further.
			if(url.indexOf("imessage/navigatorController/jumptoPatientNavigation.html")!=-1){
				int index =SharedPreferencesUtils.getNavIndex(mContext);
				index|=1;
				SharedPreferencesUtils.setNavIndex(mContext, index);
			}
			Intent intent = new Intent(mContext,GeneralActivity.class);
			intent.putExtra("URL", url);
			// Passed through as the raw string from script; GeneralActivity decides how to read
			// it.
			intent.putExtra("hideTitle", hideTitle); 
			
			mContext.startActivity(intent);
		}
	}
	
	
	/**
	 *跳转PaymentAllActivity并销毁当前页面
	 *@param url
	 *@param jumpUrl
	 */
	@JavascriptInterface
	public void jumpLoadUrlJumpUrlActivity(String url,String jumpUrl) {
		// Opens PaymentAllActivity with both URLs and then finishes the current page, so going
		// back skips the page that made the call.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(mContext,PaymentAllActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("otherJumpUrl", jumpUrl); 
			mContext.startActivity(intent);
			currentActivity.finish();
		}
	}
	

	/**
	 *跳转webview并销毁当前webview
	 *@param url
	 */
	@JavascriptInterface
	public void jumpNewActivityAndFinishOldActivity(final String url) {
		if (!TextUtils.isEmpty(url)) {
			// Sets the same bit 0 of the navigation index as jumpNewActivity, so
			// getpatientNavigationIndex shows the visit either way.
			if(url.indexOf("imessage/navigatorController/jumptoPatientNavigation.html")!=-1){
				int index =SharedPreferencesUtils.getNavIndex(mContext);
				index|=1;
				SharedPreferencesUtils.setNavIndex(mContext, index);
			}
			Intent intent = new Intent(mContext,GeneralActivity.class);
			intent.putExtra("URL", url);

			// Started from currentActivity and then finished, so the new web page replaces the old
			// one; unlike jumpNewActivity, no hideTitle extra is sent.
			currentActivity.startActivity(intent);
			currentActivity.finish();
		}
	}

	/**
	 *跳转充值页面
	 */
	@JavascriptInterface
	public void jumpRechargeActivity() {
		Intent intent = new Intent(mContext,RechargeActivity.class);
		mContext.startActivity(intent);
	}
	/**
	 * 获取城市名称
	 * @return
	 */
	@JavascriptInterface
	public String getCity() {
		// Returns whatever GlobalVar.city_location holds at call time; this class never sets it.
		return GlobalVar.city_location;
	}
	
	/**
	 * 获取当前经纬度
	 * @return
	 */
	@JavascriptInterface
	public String getLongitudeAndLatitude() {
		// Returns the GlobalVar value as is; its format is decided where GlobalVar is filled.
		return GlobalVar.longitude_latitude;
	}
	
	
	@JavascriptInterface
	public void jumpHomePage(String hospitalCode, String hospitalName,String city) {
		// Checks the three arguments in order and shows a toast only for the first empty one; for
		// example, an empty code and an empty name produce only the hospital-code toast.
		LogUtils.i("hospitalCode="+hospitalCode+",hospitalName="+hospitalName+",city="+city);
		if (TextUtils.isEmpty(hospitalCode)) {
			Toast.makeText(mContext, "医院编号是空值", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(hospitalName)) {
			Toast.makeText(mContext, "医院名称是空值", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(city)) {
			Toast.makeText(mContext, "城市名称是空值", Toast.LENGTH_SHORT).show();
		}else{
			// Only when all three are present is the hospital saved, GlobalVar.isModifyHospital
			// raised and the page finished.
			Utils.setHospitalCode(mContext, hospitalCode,hospitalName,city);
			GlobalVar.isModifyHospital = true;
			currentActivity.finish();
		}
	}
	
	/**
	 * 跳转完成订单页面
	 * @param docName
	 * @param doctorId
	 * @param patientId
	 * @param hospitalCode
	 * @param patientServiceId
	 */
	@JavascriptInterface
	public void jumpFinishOrder(String docName, String doctorId, String patientId, String hospitalCode, String patientServiceId) {
		// All five values must be non-empty; if any is missing the call ends silently, without a
		// toast or navigation.
		if (!TextUtils.isEmpty(docName)&&!TextUtils.isEmpty(doctorId)&&!TextUtils.isEmpty(patientId)&&!TextUtils.isEmpty(hospitalCode)&&!TextUtils.isEmpty(patientServiceId)){
			Intent intent = new Intent(mContext,FinishOrderActivity.class);
			intent.putExtra("docName", docName);
			intent.putExtra("doctorId", doctorId);
			intent.putExtra("patientId", patientId);
			intent.putExtra("hospitalCode", hospitalCode);
			intent.putExtra("patientServiceId", patientServiceId);
			currentActivity.startActivity(intent);
			currentActivity.finish();
		}

	}
	
	/**
	 * 结束掉当前activity
	 */
	@JavascriptInterface
	public void finishCurrentActivity() {
		currentActivity.finish();
	}

	@JavascriptInterface
	public void  finishCurrentActivityForResult(String done) {
		// Reuses the intent that launched the current activity, adds done under the key "statu",
		// and returns it with result code 5 so the caller's onActivityResult can read it.
		Intent intent = currentActivity.getIntent();
		intent.putExtra("statu", done);
	
		currentActivity.setResult(5,intent);
		currentActivity.finish();

	}

	
	
	/**
	 * 保存当前就诊人的就诊卡号和姓名到本地
	 * @param cardNumber
	 * @param pName
	 */
	@JavascriptInterface
	public void setPatientInfo(String cardNumber,String pName) {
		// Both values are stored together through SharedPreferencesUtils; getPatientInfo returns
		// them as one string built by getPatientInfo1.
		SharedPreferencesUtils.setPatientInfo1(mContext, cardNumber, pName);
	}

	
	/**
	 * 获取当前就诊人的卡号和姓名
	 */
	@JavascriptInterface
	public String getPatientInfo() {
		return SharedPreferencesUtils.getPatientInfo1(mContext);
	}

	/**
	 * 获取客户ID
	 * @return
	 */
	@JavascriptInterface
	public String getClientId() {

		// Comes from Utils.getClientid; this class only forwards it.
		return Utils.getClientid(mContext);
	}
	
   @JavascriptInterface
	public  int getpatientNavigationIndex(){
		// Reads the same integer whose bit 0 jumpNewActivity and
		// jumpNewActivityAndFinishOldActivity set.
		return SharedPreferencesUtils.getNavIndex(mContext);
	} 
   
   @JavascriptInterface
   public void setpatientNavigationIndex(int index){
	   // Overwrites the whole index, including bit 0 set by the jump methods.
	   SharedPreferencesUtils.setNavIndex(mContext, index);
   } 
	
   
   /**
    * 获取就诊人(当前登录用户)电话号码
    * @return
    */
	@JavascriptInterface
	public  String  getPNumber(){
		// Reads the value written by setUserPhone in setUserInfo; setPNumber below writes through
		// setPhoneNumber instead.
		return  SharedPreferencesUtils.getUserPhone(mContext);
	} 
	
	/**
	 * 设置患者(就诊人)电话号码
	 * @param pNumber
	 */
	@JavascriptInterface
	public void  setPNumber(String pNumber) {  
		SharedPreferencesUtils.setPhoneNumber(mContext, pNumber);;
	} 

	/**
	 * 设置用户信息
	 * @param userId
	 * @param userCode
	 * @param userName
	 * @param user_phone
	 * @param user_id_card
	 * @param projectCodeType
	 * @param isLogin 是否显示loading
	 */
	@JavascriptInterface
	public void setUserInfo(String userId, String userCode, String userName, String user_phone,String user_id_card, String projectCodeType,final String isLogin) {
		// The loading dialog is shown when isLogin is "0", null or empty and an activity is
		// present; any other value, such as "1", skips it.
		if (("0".equals(isLogin) || TextUtils.isEmpty(isLogin)) && currentActivity != null) {

			customProgressDialog = CustomProgressDialog.createDialog(mContext);
			Utils.showProgressDialog(mContext,customProgressDialog);
		}
	
		// Only userId, userCode and userName are checked, in that order, and only the first empty
		// one is reported; phone and ID card are stored as given.
		if (TextUtils.isEmpty(userId)) {
			Toast.makeText(mContext, "无效的userID", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(userCode)) {
			Toast.makeText(mContext, "无效的userCode", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(userName)) {
			Toast.makeText(mContext, "无效的userName", Toast.LENGTH_SHORT).show();
		} else {
			LogUtils.i(userId + "," + userCode + "," + userName);
			SharedPreferencesUtils.setUserId(mContext, userId);
			SharedPreferencesUtils.setUserCode(mContext, userCode);
			SharedPreferencesUtils.setUserName(mContext, userName);
			SharedPreferencesUtils.setUserPhone(mContext, user_phone);
			SharedPreferencesUtils.setUserIdCard(mContext, user_id_card);
			// A null or empty projectCodeType is stored as "", so a value from an earlier login is
			// cleared.
			if (!TextUtils.isEmpty(projectCodeType)) {
				SharedPreferencesUtils.setProjectCodeType(mContext, projectCodeType);
			} else {
				SharedPreferencesUtils.setProjectCodeType(mContext, "");
			}
			// Asks the server for a messaging token for this userId; the request is made on a new
			// thread started just below.
			final String url = GlobalVar.httpUrl + "rongyun/getToken.html?userId=" + userId;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.post(mContext, url, "", new AsyncTaskInterface.OnHttpCallBack(){

							@Override
							public void onStart() {
								
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								
							}

							@Override
							public void onCancelled() {
								
							}

							@Override
							public void onFailure(HttpException exception,
									String error) {
								// Any network failure dismisses the dialog and reports that login
								// information could not be fetched.
								Utils.dismissProgressDialog(customProgressDialog);
								Toast.makeText(mContext, "获取登录信息失败", Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(String result,Boolean success,String msg) {
								// On success the token is read from the "token" field; if parsing
								// fails the token stays "" and the login steps below still run.
								if (success) {
									String token = "";
									try {
										token = new JSONObject(result).getString("token");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Dismisses the dialog only under the same isLogin rule that
									// created it.
									if (("0".equals(isLogin) || TextUtils.isEmpty(isLogin)) && customProgressDialog != null) {
										Utils.dismissProgressDialog(customProgressDialog);
									}
									// The order matters: login info is recorded, the token is
									// saved locally and in GlobalVar, the login flags are set, and
									// only then is MainActivity started and Utils.finishWeActivity
									// called.
									Utils.logininfo(mContext);
									SharedPreferencesUtils.setRong(mContext, token);
									GlobalVar.token = token;
									GlobalVar.isLogin = true;
									GlobalVar.isrelogin = 1;
									GlobalVar.webview = "1";
									GlobalVar.insertNot = 1;
									mContext.startActivity(new Intent(mContext, MainActivity.class));
									Utils.finishWeActivity();
								} else {
									// A reply with success false takes the same path as a network
									// failure.
									Utils.dismissProgressDialog(customProgressDialog);
									Toast.makeText(mContext, "获取登录信息失败", Toast.LENGTH_LONG).show();
								}
							}
							});
				}
			}).start();
		}
	}
	
	/**
	 * 获取 userCode
	 * @return
	 */
	@JavascriptInterface
	public String getUserCode() {
		return SharedPreferencesUtils.getUserCode(mContext);
	}
	
	/**
	 * 获取当前登录用户ID
	 * @return
	 */
	@JavascriptInterface
	public String getUserId() {
		return SharedPreferencesUtils.getUserId(mContext);
	}
	
	/**
	 * 获取当前登录用户名
	 * @return
	 */
	@JavascriptInterface
	public String getUserName() {
		return SharedPreferencesUtils.getUserName(mContext);
	}
	
	/**
	 * 获取当前程序的版本号：
	 */
	@JavascriptInterface
	public int getVersionCode() {
		
		// A new DownloadUtils is built for each call; the version number comes from it.
		return new DownloadUtils(mContext).getVersionCode();
	}

	/**
	 * 版本更新
	 */
	@JavascriptInterface
	public void checkVersion() {
		new DownloadUtils(mContext).checkVersion();
	}

	/**
	 * 电话咨询
	 * @param pNumber 电话号码
	 */
	@JavascriptInterface
	public void call(String pNumber) {

		// A null or blank-length number shows a toast; otherwise the trimmed number becomes a tel:
		// URI.
		if (TextUtils.isEmpty(pNumber)) {
			Toast.makeText(mContext, "暂无联系号码", Toast.LENGTH_SHORT).show();
		} else {
			// 用intent启动拨打电话
			Intent intent = new Intent();
			// ACTION_CALL places the call directly rather than opening the dialer, which needs the
			// CALL_PHONE permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + pNumber.trim()));
			
			mContext.startActivity(intent);
		}
	}

	/**
	 * 会话退出
	 */
	@JavascriptInterface
	public void logout() {
		
		// Clears only the in-memory user and the stored id, code and name; the stored phone, ID
		// card and token stay as they were.
		GlobalVar.users = null;
		SharedPreferencesUtils.setUserId(mContext,"");
		SharedPreferencesUtils.setUserCode(mContext,"");
		SharedPreferencesUtils.setUserName(mContext,"");
		GlobalVar.isrelogin = 0;

		// The static MainActivity.logout runs before the current page is finished; with no current
		// activity the finish is skipped.
		MainActivity.logout();
		
		if (currentActivity != null) {
			currentActivity.finish();
		}
	}
	
	 /**
     * aliPay
     */
    @JavascriptInterface
    public void alipay(String hospitalCode, String patientId) {

    	// Needs GlobalVar.patientPays to hold at least one entry, since the first entry gets
    	// hospitalCode as its drug firm id before the whole list goes into the trade.
    	LogUtils.i("hospitalCode="+hospitalCode);
    	Trade trade = new Trade();
    	GlobalVar.patientPays.get(0).setDrugFirmId(hospitalCode);
    	trade.setTradeInfo(GlobalVar.patientPays);
		// Phone and address are sent as empty strings; the trade is serialised to JSON with Gson
		// and handed to Utils.goAlipay.
		trade.setPhoneNo("");
		trade.setAddress("");
		trade.setHospitalCode(hospitalCode);
		trade.setPatientId(patientId);
		Utils.goAlipay(mContext, new Gson().toJson(trade));
	}
	
	/**
	 * 选择图片
	 * @param filePath
	 * @param tag
	 */
	@JavascriptInterface
	public void selectPictures(String filePath,String tag){
		// Clears idCardNo so a later reader cannot mistake this for an ID-card upload, then
		// records tag and filePath for the result handling.
		idCardNo = "";
		Jscript.tag =  tag;
		Jscript.filePath = filePath;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(creatAddAnnexView());
		builder.setTitle("请选择附件类型");
		builder.setNegativeButton("取消", null);
		dialog = builder.create();
		// The dialog cannot be closed by Back or an outside touch; it closes only through its
		// cancel button or one of the two options.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	
	/**
	 * Builds the option view from item_add_annex: paizhao starts an image capture with request
	 * code 0, and xiangce starts an image GET_CONTENT with request code 1, so the activity's
	 * onActivityResult can tell them apart.
	 */
	private View creatAddAnnexView() {
		View addAnnexView = View.inflate(mContext, R.layout.item_add_annex, null);
		TextView paizhao = (TextView) addAnnexView.findViewById(R.id.paizhao);
		TextView xiangce = (TextView) addAnnexView.findViewById(R.id.xiangce);
		paizhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Falls back to mContext when no activity was given; the cast requires mContext to
				// be an Activity.
				if (currentActivity == null) {
					currentActivity = (Activity) mContext;
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				@SuppressWarnings("unused")
				Object object = new DateFormat();
				// The name is the time plus ".jpg" and is kept in GlobalVar.fileName_paizhao, the
				// only place it survives once the camera starts; hh is the 12-hour field, so a
				// capture at 14:05:09 gives the time part 020509.
				GlobalVar.fileName_paizhao = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";

				// Photos go under /dratemex/image/ on external storage; the folder is created
				// first so the camera has a place to write the file.
				String path = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/dratemex/image/";

				Utils.CreateFolder(path);

				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(path
								+ GlobalVar.fileName_paizhao)));
				
				// Request code 0 marks a camera result.
				currentActivity.startActivityForResult(intent, 0);

				// Dismisses the dialog stored in the field, which is the one most recently shown.
				dialog.dismiss();
			}
		});

		xiangce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentActivity == null) {
					currentActivity = (Activity) mContext;
				}
				// CATEGORY_OPENABLE limits the picker to content that can be opened as a stream;
				// request code 1 marks a gallery result.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				currentActivity.startActivityForResult(intent, 1);

				dialog.dismiss();
			}
		});

		return addAnnexView;
	}
	
	
	/**
	 * 上传图片
	 * @param filePath
	 */
	@JavascriptInterface
	public void selectImg(String filePath) {
		// Clears idCardNo and sets filePath, but leaves tag as the last selectPictures or
		// uploadIdCardImg call set it.
		idCardNo = "";
		Jscript.filePath = filePath;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(creatAddAnnexView_doc());
		builder.setTitle("请选择附件类型");
		builder.setNegativeButton("取消", null);
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	

	/**
	 * Same as creatAddAnnexView except that the xiangce option also adds the static tag as an
	 * extra on the picker intent.
	 */
	private View creatAddAnnexView_doc() {
		View addAnnexView = View.inflate(mContext, R.layout.item_add_annex, null);
		TextView paizhao = (TextView) addAnnexView.findViewById(R.id.paizhao);
		TextView xiangce = (TextView) addAnnexView.findViewById(R.id.xiangce);
		paizhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentActivity == null) {
					currentActivity = (Activity) mContext;
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				@SuppressWarnings("unused")
				Object object = new DateFormat();
				GlobalVar.fileName_paizhao = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";

				String path = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/dratemex/image/";

				Utils.CreateFolder(path);

				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(path
								+ GlobalVar.fileName_paizhao)));
				
				currentActivity.startActivityForResult(intent, 0);

				dialog.dismiss();
			}
		});

		xiangce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentActivity == null) {
					currentActivity = (Activity) mContext;
				}
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// The extra carries the tag left by an earlier call, since selectImg does not set
				// it.
				intent.putExtra("tag", tag);
				currentActivity.startActivityForResult(intent, 1);

				dialog.dismiss();
			}
		});

		return addAnnexView;
	}
	
	/**
	 * 跳转支付页面
	 * @param type 支付类型
	 */
	@JavascriptInterface
	public void jumpPayActivity(String type) {
		// The type string is passed on unchanged for PayActivity to interpret.
		Intent intent = new Intent(mContext,PayActivity.class);
		intent.putExtra("type", type);
		mContext.startActivity(intent);
	}

	/**
	 * 调起扫描二维码方法
	 */
	@JavascriptInterface
	public void scan() {
		Intent intent = new Intent();
		intent.setClass(mContext, CaptureActivity.class);
		// Both scan overloads use request code 30; only this second one adds the TYPE extra.
		currentActivity.startActivityForResult(intent, 30);
	}

	/**
	 * 调起扫描二维码方法
	 * @param TYPE
	 */
	@JavascriptInterface
	public void scan(String TYPE) {
		Intent intent = new Intent();
		intent.setClass(mContext, CaptureActivity.class);
		intent.putExtra("TYPE", TYPE);
		currentActivity.startActivityForResult(intent, 30);
	}
	
	/**
	 * 获取未读信息数量
	 * @param typeFlag 信息类型
	 * @return
	 */
	@JavascriptInterface
	public int getUnReadNoticeCountByType(int typeFlag) {
		// Returns 0 without querying when no user is logged in.
		if (GlobalVar.users == null) {
			return 0;
		}
		// Counts come from a NoticeManager obtained for the logged-in user's id.
		NoticeManager noticeManager = NoticeManager.getInstance(mContext,GlobalVar.users.getUser_id());
		return noticeManager.getUnReadNoticeCountByType(typeFlag);
	}
	
	/**
	 * 获取未读信息数量
	 * @param typeFlag 信息类型
	 * @param from 信息来源
	 * @return
	 */
	@JavascriptInterface
	public int getUnReadNoticeCountByTypeAndFrom(int typeFlag, String from) {
		if (GlobalVar.users == null) {
			return 0;
		}
		NoticeManager noticeManager = NoticeManager.getInstance(mContext,GlobalVar.users.getUser_id());
		return noticeManager.getUnReadNoticeCountByTypeAndFrom(typeFlag, from);
	}

	
	/**
	 * 显示网络上的图片
	 * @param img 网络地址
	 */
	@JavascriptInterface
	public void showImage(String img) {
		// The address is printed before and after; any exception from starting the viewer is only
		// printed, so script gets no error.
		System.out.println(img);
		Intent intent = new Intent();
		intent.putExtra("image", img);
		intent.setClass(mContext,ShowWebImageActivity.class);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(img);
	}
	
	

	private SharedPreferences getSharedPreferences(String pREFS_NAME,
			int modePrivate) {
		return null;
	}

	
	/**
	 *发送关闭页面的广播
	 */
	@JavascriptInterface
	public void shutDownActivity(){
		try {
			Intent intent = new Intent();
			// Sends a plain broadcast with no extras; only receivers registered for this exact
			// action string react.
			intent.setAction("shut.down.registration");
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *关闭挂号所有页面
	 */
	@JavascriptInterface
	public void shutDownGeneralActivity(){
		try {
			Intent intent = new Intent();
			// A different action string from shutDownActivity; receivers must match it character
			// for character as written here.
			intent.setAction("shut.dwon.all.registartion");
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 是否支持将视频发送给对方
	 */
	@JavascriptInterface
	public boolean isSurportVideo() {
		// Returns GlobalVar.isSurportVideo as it stands; this class never changes it.
		return GlobalVar.isSurportVideo;
	}
	
	
	@JavascriptInterface
	public void updateApp(String installInfo,String downUrl,String apkName){
		// Forwards the install text, download URL and APK name to DownloadUtils, which shows the
		// confirmation.
		new DownloadUtils(mContext).showInstallConfirm(installInfo, downUrl, apkName);
	}
	
	/**
	 * 跳转到新的朋友列表
	 */
	@JavascriptInterface
	public void jumpNewFriendActivity() {
		// Like most jump methods below, this does nothing when GlobalVar.users is null, so script
		// gets no sign that the user is logged out.
		if (GlobalVar.users != null) {
			Intent intent = new Intent(mContext, NewFriendActivity.class);
			mContext.startActivity(intent);		
		}
	}
	
	/** 
	 * 跳转到病例档案
	 */
	@JavascriptInterface
	public void jumpMedicalRecord(){
		if (GlobalVar.users != null) {
			Intent intent = new Intent(mContext, PatientDiseaseHistoryActivity.class);
			mContext.startActivity(intent);
		}
		
	}
	
	/** 
	 * 跳转到计步器
	 */
	@JavascriptInterface
	public void jumpPedometerActivity(){
		if (GlobalVar.users != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, Pedometer.class);
			Bundle bundle = new Bundle();
			// The "user" extra is the Serializable string "1", not a user object.
			bundle.putSerializable("user","1");
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}
	
	/** 
	 * 跳转到胎动
	 */
	@JavascriptInterface
	public void jumpTaiDongActivity(){
		if (GlobalVar.users != null) {
			
			// Without a stored pregnancy date the user is sent to PregnantAndDateActivity to enter
			// one; otherwise the date goes to PregnantActivity as "last".
			if (TextUtils.isEmpty(SharedPreferencesUtils.getPregnantDate(mContext))) {
				Intent intent = new Intent(mContext, PregnantAndDateActivity.class);
				mContext.startActivity(intent);
			}else {
				Intent intent = new Intent(mContext,PregnantActivity.class);
				intent.putExtra("last", SharedPreferencesUtils.getPregnantDate(mContext));
				mContext.startActivity(intent);
			}
		}
	}
	
	/**
	 * 胎心账号
	 * @param Taixin
	 * @param iszx
	 */
	@JavascriptInterface
	public void hisheartAccount(String Taixin,String iszx){
		if (GlobalVar.users != null) {
			// Taixin and iszx are passed through unchanged as extras.
			Intent intent = new Intent(mContext,GravadaHistoryDoctorActivity.class);
			intent.putExtra("Taixin", Taixin);
			intent.putExtra("iszx", iszx);
			mContext.startActivity(intent);
			
		}
	}
	
	/** 
	 * 跳转到健康档案*/
	@JavascriptInterface
	public void jumpToHealthRecordsActivity(String usersPatientId){
		if (GlobalVar.users != null) {
			Intent intent = new Intent(mContext, HealthRecordActivity.class);
			intent.putExtra("userPatientId", usersPatientId);
			mContext.startActivity(intent);
		}
		
	}
	/** 跳转到蓝牙**/
	@JavascriptInterface
	public void jumpBleMeasureActivity(){
		// Bluetooth LE measurement needs API 18 or higher; the activity starts for result with
		// request code 41, and older systems get a toast instead.
		if(Utils.getAndroidOSVersion()>=Build.VERSION_CODES.JELLY_BEAN_MR2){
			Intent intent = new Intent(mContext, BleMeasureActivity.class);
			currentActivity.startActivityForResult(intent, 41);
		}else{
			Toast.makeText(mContext, "手机系统版本过低，无法打开蓝牙!", Toast.LENGTH_SHORT).show();
		}
	}
	/** 
	 * 跳转到余额提现
	 */
	@JavascriptInterface
	public void jumpToEnchashmentBalanceActivity() {
		Intent intent = new Intent(mContext, EnchashmentBalanceActivity.class);
		mContext.startActivity(intent);
		
	}
	
	/** 
	 * 跳转到选择就诊医院activity
	 */
	@JavascriptInterface
	public void jumpHospitalActivity() {
		Intent intent = new Intent(mContext, HospitalActivity.class);
		mContext.startActivity(intent);
		
	}
	
	/** 
	 * 跳转到订单管理
	 * @param hiscardCode
	 * @param patientId
	 * @param outPatId
	 * @param hospitalCode
	 * @param userSysId
	 */
	@JavascriptInterface
	public void jumpPaymentListActivity(String hiscardCode,String patientId,String outPatId,String hospitalCode,String userSysId){
		// All five values are passed as extras without any check, so null or empty values reach
		// PaymentListActivity.
		Intent intent = new Intent(mContext, PaymentListActivity.class);
		intent.putExtra("hiscardCode",hiscardCode);
		intent.putExtra("patientId",patientId);
		intent.putExtra("outPatId",outPatId);
		intent.putExtra("hospitalCode",hospitalCode);
		intent.putExtra("userSysId",userSysId);
		mContext.startActivity(intent);
	}
	/**
	 * 跳转到自测记录列表页面
	 */
	@JavascriptInterface
	public void jumpPatientMessageZiCeList(){
		if (GlobalVar.users != null) {
			Intent intent = new Intent(mContext, DataBySelf.class);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 保存动态选择的日期
	 * @param url
	 */
	@JavascriptInterface
	public void saveDate(String url) {
		// Stores the URL in the static data object and finishes the page, so the value is read
		// later through gatDate, possibly by another page.
		data.setUrl(url);
		currentActivity.finish();
	}
	
	/**
	 * 获取动态选择的日期
	 */
	@JavascriptInterface
	public String gatDate() {
		return data.getUrl();
	}
	
	/**
	 * 血压
	 * @param url
	 */
	@JavascriptInterface
	public void jumpBloodPic(String url) {
		// The url argument is not used; BloodPic opens with no extras.
		if (GlobalVar.users != null) {
			Intent intent = new Intent(mContext, BloodPic.class);
			mContext.startActivity(intent);
		}
	}
	
	
	/** 
	 * 跳转到远程预约
	 */
	@JavascriptInterface
	public void jumpToAppointment(){
		if (GlobalVar.users != null) {
			// Launches the external package only if isAvilible finds it among installed packages;
			// otherwise a toast says the app is not installed.
			boolean flag = isAvilible(mContext, "com.sd.msun");
			if (flag) {
				PackageManager packageManager = mContext.getPackageManager();
				Intent intent = new Intent();
				intent = packageManager.getLaunchIntentForPackage("com.sd.msun");
				mContext.startActivity(intent);
			} else {
				Toast.makeText(mContext, "未安装应用", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	
	

	/**
	 * Walks every installed package and compares names ignoring case, so the cost grows with the
	 * number of installed apps.
	 */
	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanage
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 从pinfo中将包名逐一取出比较
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * 跳转到设置末次月经和预产期页面
	 * @param moci
	 * @param yuchanqi
	 */
	@JavascriptInterface
	public void jumpToPregnantAndDateActivity(String moci,String yuchanqi){
		
			// The moci and yuchanqi arguments are ignored; both extras are taken from the
			// logged-in user in GlobalVar.users.
			if (GlobalVar.users != null) {
				Intent intent = new Intent(mContext,PregnantAndDateActivity.class);
				intent.putExtra("sheizhi_last", GlobalVar.users.getLateperiod());
				intent.putExtra("shezhi_childbirths", GlobalVar.users.getChildbirth_date());
				mContext.startActivity(intent);
				
			}
			
		}
	/**记录个人血压*/
	@JavascriptInterface
	public void jumpRecordBloodPressures(String patientId,String userId){
		if (GlobalVar.users != null){
			Intent intent = new Intent(mContext,RecordBloodPressures.class);
			intent.putExtra("patientId", patientId);
			intent.putExtra("userId", userId);
			// Adds FLAG_ACTIVITY_NEW_TASK and starts from currentActivity, casting mContext when
			// it is null; any failure, including a failed cast, is only printed.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			try {
				if (currentActivity == null ) {
					currentActivity = (Activity) mContext;
				}
				currentActivity.startActivity(intent);
			} catch (Exception e) {
				System.out.println("error--" + e);
			}
		}
	}
	@JavascriptInterface
	public void jumpToWeChatPayActivity(String orderNo,String totle_fee,String bmorzj, String cardNo){
		Log.d("result=====", "orderNo="+orderNo+"totle_fee="+totle_fee);
		// Hands the order fields to WxPay.wxPay along with currentActivity, which may be null with
		// the one-argument constructor.
		WxPay.wxPay(currentActivity,mContext, orderNo, totle_fee,bmorzj,cardNo);
	}

	/**
	 * 跳转到预约挂号
	 */
	@JavascriptInterface
	public void jumpYYGHActivity(String url){
		// An empty URL is ignored; otherwise YYGHActivity receives it under "URL".
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(mContext,YYGHActivity.class);
			intent.putExtra("URL", url);
			mContext.startActivity(intent);
		}
	}
	@JavascriptInterface
	public int uploadSdkVerSion(){
		// Returns the int kept in GlobalVar.sdkVersion; this class never sets it.
		return GlobalVar.sdkVersion;
	}
	
	/**
	 * 胎心 更改咨询标志为已处理
	 * @param serverKey
	 */
	@JavascriptInterface
	public void updateAdviceState(String serverKey){
		// Does the same as changeZiXunState: both call ZiXunUpdateData with the given key.
		TaiXinEveryMethod taiXinEveryMethod=new TaiXinEveryMethod(mContext);
		taiXinEveryMethod.ZiXunUpdateData(serverKey);
	}
	/**
	 * 删除本地胎心表的数据
	 * @param serverKey
	 */
	@JavascriptInterface
	public void deleteLocalFetalHeartRecording(String serverKey){
		LogUtils.d("接收到的serverKey="+serverKey);
		TaiXinEveryMethod taiXinEveryMethod=new TaiXinEveryMethod(mContext);
		// With a non-empty key, the record is looked up first so its sound file can be deleted
		// while the path is still known.
		if (serverKey!=null&&!serverKey.isEmpty()&&serverKey!="") {
			BlPFetalheartmonitor doctorQueryData = taiXinEveryMethod.DoctorQueryData(serverKey);
			if (doctorQueryData!=null) {
				LogUtils.d("查询出来的实体为doctorQueryData="+doctorQueryData.toString());
				String soundfilepath=doctorQueryData.getSoundfilepath();
				// Only a non-empty stored path leads to a delete; the outcome is logged, and a
				// failed delete does not stop the row removal below.
				if (soundfilepath!=null&&soundfilepath!=""&&!soundfilepath.isEmpty()) {
					LogUtils.d("声音文件的路径soundfilepath="+soundfilepath);
					File file=new File(soundfilepath);
					boolean delete = file.delete();
					LogUtils.d("delete="+delete);
					if(delete)LogUtils.d("删除成功");
				}
			}
		}
		// The database row is removed after the file step; a null or empty key skips both steps.
		if (serverKey!=null&&!serverKey.isEmpty()&&serverKey!="") {
			taiXinEveryMethod.deleteData(serverKey);
		}
	}
	
	/**
	 *胎心 本地数据库修改咨询标志
	 */
	@JavascriptInterface
	public void changeZiXunState(String zhujian){
		TaiXinEveryMethod taiXinEveryMethod=new TaiXinEveryMethod(mContext);
		taiXinEveryMethod.ZiXunUpdateData(zhujian);
	}
	
	@JavascriptInterface
	public void jumpInviteFriend(String userId) {
		Intent intent = new Intent(mContext, ShareQRtoFriend.class);
		intent.putExtra("userId", userId);
		mContext.startActivity(intent); 
	}
	
	/**
	 * 营养课堂
	 */
	@JavascriptInterface
	public void jumpYyktActivity() {
		// There is no login check here; the choice depends only on whether a pregnancy date is
		// stored.
		if (!TextUtils.isEmpty(SharedPreferencesUtils.getPregnantDate(mContext))) {
			Intent intent = new Intent(mContext, NutritionActivity.class);
			mContext.startActivity(intent);
		}else {
			Intent intent = new Intent(mContext, PregnantAndDateActivity.class);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 产检提醒
	 */
	@JavascriptInterface
	public void jumpCjtxActivity() {
		if (!TextUtils.isEmpty(SharedPreferencesUtils.getPregnantDate(mContext))) {
			// The stored date is passed to CheckActivity as "moci"; without one the user goes to
			// the date-entry page instead.
			String moci = SharedPreferencesUtils.getPregnantDate(mContext);
			Intent intent = new Intent(mContext, CheckActivity.class);
			intent.putExtra("moci", moci);
			mContext.startActivity(intent);
		}else {
			Intent intent = new Intent(mContext, PregnantAndDateActivity.class);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 进入胎心界面，不携带 参数
	 */
	@JavascriptInterface
	public void jumpJkTaiDongActivity(){
		// Same routing as jumpTaiDongActivity, except that the date case opens TaiXinActivity with
		// no extras.
		if (GlobalVar.users != null) {
			if (TextUtils.isEmpty(SharedPreferencesUtils.getPregnantDate(mContext))) {
				Intent intent = new Intent(mContext, PregnantAndDateActivity.class);
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent(mContext, TaiXinActivity.class);
				mContext.startActivity(intent);
			}	
		}
		
	}
	
	/**
	 * 跳转选择就诊医院
	 */
	@JavascriptInterface
	public void jumpToSearchHospital() {
		Intent intent = new Intent(mContext, HospitalActivity.class);
		mContext.startActivity(intent);
		
	}
	
	/**
	 * 结束问诊禁用聊天文本框
	 */
	@JavascriptInterface
	public void disableSendMsg(String zxId) {
		// zxId is ignored; only the global flag GlobalVar.EndPlugin is set to "1".
		GlobalVar.EndPlugin = "1";
	}
	
	/**
	 * 百度地图
	 * @param userId 
	 */
	@JavascriptInterface
	public void jumpBaiDuMap(String userId) {
		Intent intent = new Intent(mContext, BaiDuMapActivity.class);
		intent.putExtra("userId", userId);
		mContext.startActivity(intent); 
	}
	
	/**
	 * 跳转到会话页面
	 * @param doctorId 医生ID
	 * @param zxid 咨询号
	 * @param zxtype 咨询类型
	 * @param consultState 状态
	 */
	@JavascriptInterface
	public void jumpToTalk(String doctorId,String zxid,String zxtype,String consultState,String doctorName){
		// States "2" and "9" route the same way: zxtype "1", "2" or "3" opens the text, audio or
		// video conversation, and zxid and zxtype are saved after it starts; for example ("2",
		// "3") opens video. Any other zxtype in these states does nothing.
		if("2".equals(consultState)){
			if("1".equals(zxtype)){
				BaiLingApplication.startConversation_tuwen(mContext, Conversation.ConversationType.PRIVATE, doctorId,doctorName);
				GlobalVar.zxid = zxid;
				GlobalVar.zxtype = zxtype;
			}else if("2".equals(zxtype)){
				BaiLingApplication.startConversation_audio(mContext, Conversation.ConversationType.PRIVATE, doctorId,doctorName);
				GlobalVar.zxid = zxid;
				GlobalVar.zxtype = zxtype;
			}else if("3".equals(zxtype)){
				BaiLingApplication.startConversation_video(mContext, Conversation.ConversationType.PRIVATE, doctorId,doctorName);
				GlobalVar.zxid = zxid;
				GlobalVar.zxtype = zxtype;
			}
		}
		// State "6" opens the conversation's end screen and saves only zxid, leaving
		// GlobalVar.zxtype as it was; states other than 2, 6 and 9 do nothing.
		if("6".equals(consultState)){//跳转到结束页面
			BaiLingApplication.startConversation_jieshu(mContext, Conversation.ConversationType.PRIVATE, doctorId,doctorName);
			GlobalVar.zxid = zxid;
		}
		if("9".equals(consultState)){
			if("1".equals(zxtype)){
				BaiLingApplication.startConversation_tuwen(mContext, Conversation.ConversationType.PRIVATE, doctorId,doctorName);
				GlobalVar.zxid = zxid;
				GlobalVar.zxtype = zxtype;
			}else if("2".equals(zxtype)){
				BaiLingApplication.startConversation_audio(mContext, Conversation.ConversationType.PRIVATE, doctorId,doctorName);
				GlobalVar.zxid = zxid;
				GlobalVar.zxtype = zxtype;
			}else if("3".equals(zxtype)){
				BaiLingApplication.startConversation_video(mContext, Conversation.ConversationType.PRIVATE, doctorId,doctorName);
				GlobalVar.zxid = zxid;
				GlobalVar.zxtype = zxtype;
			}
		}
	}
	
	
	/**
	 * 跳转到提醒
	 */
	@JavascriptInterface
	public void jumpToRemindActivity() {
		Intent intent = new Intent(mContext, RemindActivity.class);
		mContext.startActivity(intent);
	}

	/** 
	 * 跳转到血糖
	 * @param patientId
	 * @param userId
	 */
	@JavascriptInterface
	public void jumpToBloodGlucose(String patientId,String userId){
		if (GlobalVar.users != null){
			Intent intent = new Intent(mContext,BloodGlussesActivity.class);
			intent.putExtra("patientId", patientId);
			intent.putExtra("userId", userId);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			try {
				if (currentActivity == null) {
					currentActivity = (Activity) mContext;
				}
				currentActivity.startActivity(intent);
			} catch (Exception e) {
				System.out.println("error--" + e);
			}
		}
	}
	
	
	/**
	 * 支付宝支付
	 * @param aliAppPay
	 */
	@JavascriptInterface
	public void aliAppPay(String aliAppPay) {
		// Posts to the URL given by script; failures are ignored, so script gets no error and the
		// pay flow simply stops.
		Utils.post(mContext, aliAppPay, "", new AsyncTaskInterface.OnHttpCallBack(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				
			}

			@Override
			public void onCancelled() {
				
			}

			@Override
			public void onFailure(HttpException exception,
					String error) {}

			@Override
			public void onSuccess(String result,Boolean success,String msg) {
				if (result != null) {
					try {
						final JSONObject jsonObject = new JSONObject(result);
						// PayTask.payV2 returns only when the payment screen finishes, so it runs
						// on its own thread and passes its result map to mHandler.
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// The cast requires mContext to be an Activity.
								PayTask alipay = new PayTask((Activity)mContext);
								Map<String, String> result = null;
								try {
									// If "payInfo" or "callback" is missing, the JSONException
									// leaves the result null or callback unchanged, and the
									// message is still sent with that value.
									result = alipay.payV2(jsonObject.getString("payInfo"), true);
									callback = jsonObject.getString("callback");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Log.i("msp", String.valueOf(result));
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			});

		
	}
	
	/**
	 * Message codes that mHandler switches on; they only need to differ from each other.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	
	/**
	 * Made with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this Jscript, and the pay result is handled there rather than on the pay
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("rawtypes")
				PayResult payResult = new PayResult((Map) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {

					String trade_no = null;
					String total_amount = null;
					if (resultInfo != null) {
						try {
							JSONObject jsonObject;
							jsonObject = new JSONObject(resultInfo);
							// The success info nests the response object as a string under
							// "alipay_trade_app_pay_response"; if any step fails, trade_no and
							// total_amount stay null and the URL below contains "null".
							JSONObject alipay_trade_app = new JSONObject(jsonObject.getString("alipay_trade_app_pay_response"));
							trade_no = alipay_trade_app.getString("trade_no");
							total_amount = alipay_trade_app.getString("total_amount");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					Toast.makeText(mContext,
							"支付成功", Toast.LENGTH_SHORT)
							.show();
						// The server's callback URL wins when non-empty; otherwise the default
						// success page is used with the trade number and amount as query values.
						String Url = GlobalVar.httpUrl + "aliAppPay/toPaySuccess.action?trade_no=" + trade_no + "&total_amount=" + total_amount;
					Intent intent = new Intent(mContext,
							GeneralActivity.class);
					if (callback != null && !callback.equals("")) {
						intent.putExtra("URL",  callback);	
					} else {
						intent.putExtra("URL",  Url);
					}
					
					mContext.startActivity(intent);
					// The paying page is closed after the result page starts, so Back does not
					// return to it.
					if (currentActivity != null) {
						currentActivity.finish();
					}
				} else {
					// 其他值就判断为支付失败
					Toast.makeText(mContext,
							"支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_AUTH_FLAG: {
				@SuppressWarnings("rawtypes")
				AuthResult authResult = new AuthResult((Map) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000")
						&& TextUtils.equals(authResult.getResultCode(), "200")) {
					Toast.makeText(mContext,
							"授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
							.show();

				} else {
					// 其他状态值则为授权失败
					Toast.makeText(mContext,
							"授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

				}
				break;
			}
			default:
				break;
			}
		};
	};

	
	/**
	 * 视频问诊
	 */
	@JavascriptInterface
    public void jumpVideoPlaySelectActivity(){
        Intent intent = new Intent(mContext, VideoPlaySelectActivity.class);
        mContext.startActivity(intent);
    }

	/**
	 * 跳转到会话页面
	 * @param doctorId
	 */
	@JavascriptInterface
	public void jumpToFriendTalk(String doctorId){
		// Opens a private conversation with an empty display name.
		BaiLingApplication.startConversation(mContext, Conversation.ConversationType.PRIVATE, doctorId, "");
	}
	
	/**
	 * 微信下单
	 * @param url
	 */
	@JavascriptInterface
	public void jumpToWeChatPay(String url){
			// Requires currentActivity, because the builder, inflater and animation all use it.
			AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
			builder.setTitle("正在下单中...请勿操作");
			View v = LayoutInflater.from(currentActivity).inflate(
					R.layout.dialogview, null);
			mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					currentActivity, R.anim.loading_animation);
			// The loading animation runs on the progress bar inside the dialog while the order
			// request is pending.
			mProgress.startAnimation(hyperspaceJumpAnimation);
			builder.setView(v);
			dialog = builder.create();
			dialog.show();
			Utils.post(mContext, url, "", new AsyncTaskInterface.OnHttpCallBack(){

				@Override
				public void onStart() {
					
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					
				}

				@Override
				public void onCancelled() {
					
				}

				@Override
				public void onFailure(HttpException exception, String error) {}

				@Override
				public void onSuccess(String result, Boolean success, String msg) {
					// On success the dialog closes, the reply's "callback" is saved in
					// GlobalVar.weCallBack for later use, and payInfo goes to WxPay.wechatPay.
					if (success) {
						dialog.dismiss();
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String payInfo = jsonObject.getString("payInfo");
								GlobalVar.weCallBack = jsonObject.getString("callback");
								WxPay.wechatPay(currentActivity, mContext, payInfo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						// A reply with success false closes the dialog and reports a failed order.
						dialog.dismiss();
						Toast.makeText(mContext, "下单失败", Toast.LENGTH_LONG).show();
					}
				}
				});
	}

	
	/**
	 * 跳转远程预约页面
	 * @param url
	 */
	@JavascriptInterface
	public void jumpApointmentActivity(String url){
		// An empty URL is ignored; otherwise ApointmentActivity receives it under "URL".
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(mContext,ApointmentActivity.class);
			intent.putExtra("URL", url);
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 分享文章
	 * @param url
	 * @param title
	 * @param content
	 */
	@JavascriptInterface
	public void SharingDoctorArticle(String url, String title, String content){
		// Only the URL is checked; title and content are passed even when null.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(mContext,ArticleActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("content", content);
			intent.putExtra("title", title);
			mContext.startActivity(intent);
		}
	}
	/**
	 * @param filePath OSS图片存放路径
	 * @param tag 标记位
	 * @param idCardNo 患者身份证
	 * @param count 位置 
	 * */
	@JavascriptInterface
	public void uploadIdCardImg(String filePath ,String tag,String idCardNo,String count){
		// 标记位
		Jscript.tag =  tag;
		// 存放身份证图片路径
		Jscript.filePath = filePath;
		// 患者身份证
		Jscript.idCardNo = idCardNo;
		// 图片位置
		Jscript.count = count;
		// Uses the same dialog and option view as selectPictures, but with idCardNo and count
		// filled, so a reader of the static fields can tell an ID-card upload apart.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(creatAddAnnexView());
		builder.setTitle("请选择附件类型");
		builder.setNegativeButton("取消", null);
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
	}
	
}
