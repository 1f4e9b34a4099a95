package com.dratemex.healthcare.application;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.activity.ArticleActivity;
import com.dratemex.healthcare.activity.CustomizeMessage;
import com.dratemex.healthcare.activity.CustomizeMessageItemProvider;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.activity.MainActivity;
import com.dratemex.healthcare.activity.NewFriendActivity;
import com.dratemex.healthcare.activity.TtsDemoActivity;
import com.dratemex.healthcare.db.ZXOpenHelper;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.manager.MessageManager;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.MyExtensionModule;
import com.dratemex.healthcare.view.MyExtensionModule_1;
import com.dratemex.healthcare.view.MyExtensionModule_2;
import com.dratemex.healthcare.view.MyExtensionModule_3;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

/**
 * Process-wide Application object; the listeners registered in onCreate are inner classes, so they
 * reach its fields and startActivity directly.
 */
public class BaiLingApplication extends MultiDexApplication {
	private int	mUserID;
	private int userType;
	/**
	 * Parsed message extra, shared by onConversationClick and onReceived; each call replaces it,
	 * so it only reflects the last message either handler parsed.
	 */
	JSONObject jsonObject = null;
	/**
	 * Last JUMP_URL read from a message extra or from a ZXPATIENT row; reused across cases rather
	 * than declared per call.
	 */
	private String exalurl = null;
	private int CurrentAreaId;// 当前所在区域Id
	private int CurrentQueueId;// 当前排队的队列ID
	private String selfUserName;// 自身用户名称
	private int RoomId;
	private int TargetUserId;// 目标用户Id
	private String targetUserName;// 目标用户名称
	/**
	 * Reassigned to a fresh readable ZXDB handle at the start of every click and every received
	 * message; select reads whichever handle was stored last.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept as fields so the location client and its listener live as long as the application,
	 * which keeps the periodic updates running.
	 */
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	@Override
	public void onCreate() {
		super.onCreate();
		// The custom crash handler is installed only when GlobalVar.isPrintLog is false; otherwise
		// the platform's default uncaught-exception handling stays in place.
		if (!GlobalVar.isPrintLog) {
			AppCrashHandler crashHandler = AppCrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
		// 注册小米和华为推送
		RongPushClient.registerMiPush(this, "YOUR_MIPUSH_APP_ID","YOUR_MIPUSH_APP_KEY");
		// The push channels are registered before RongIM.init, so they are in place when the chat
		// client starts.
		RongPushClient.registerHWPush(this);
		// 初始化融云
		RongIM.init(this);
		// Listeners and the custom message type are set only after RongIM.init, which every later
		// RongIM call in this method depends on.
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
		// 注册自定义消息类型
		RongIM.registerMessageType(CustomizeMessage.class);
		// 注册自定义消息模板
		RongIM.getInstance().registerMessageTemplate(
				new CustomizeMessageItemProvider());
		// 监听会话列表界面的一些事件
		RongIM.setConversationListBehaviorListener(new MyConversationListBehaviorListener());
		RongIM.setConnectionStatusListener(new MyConnectionStatusListener());
		// Stores the running API level in GlobalVar so other code can read it without querying
		// Build again.
		GlobalVar.sdkVersion = Build.VERSION.SDK_INT;

		// Order matters here: the options must be set by InitLocation before the listener is added
		// and start() is called, so the first fix already uses high accuracy, bd09ll coordinates
		// and the 5000 ms interval.
		mLocationClient = new LocationClient(getApplicationContext());
		InitLocation();
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		mLocationClient.start();// 开始定位
		initFileDownLoad();
	}

	/**
	 * Sets up FileDownloader once for the process: files go under external storage in a
	 * FileDownloader folder, at most 3 tasks run at once, a failed download is retried up to 5
	 * times and a connection times out after 25000 ms.
	 */
	private void initFileDownLoad() {
		FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(
				this);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"FileDownloader";
		builder.configFileDownloadDir(path);//文件下载地址
		builder.configDownloadTaskSize(3);
		builder.configDebugMode(true);

		builder.configRetryDownloadTimes(5);
		builder.configConnectTimeout(25000);
		FileDownloadConfiguration configuration = builder.build();
		FileDownloader.init(configuration);
	}

	/**
	 * Builds the option set for mLocationClient and must run after the client exists; the 5000 ms
	 * scan span makes the client deliver a new fix to MyLocationListener about every 5 seconds,
	 * not just once.
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式 高精度
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		int span = 5000; // 设置发起定位请求的间隔时间为5000ms
		option.setScanSpan(span);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setEnableSimulateGps(true);// 返回的定位结果是否考虑gps仿真信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * Reacts to RongIM connection changes; only DISCONNECTED and KICKED_OFFLINE_BY_OTHER_CLIENT
	 * lead to any action.
	 */
	private class MyConnectionStatusListener implements
			RongIMClient.ConnectionStatusListener {

		@Override
		public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {

			switch (connectionStatus) {

				// Reconnects with the token kept by SharedPreferencesUtils.getRong; the callbacks
				// are empty, so neither success nor failure of the reconnect is acted on here.
				case DISCONNECTED:
					// 断开后重新连接
					RongIM.connect(
							SharedPreferencesUtils.getRong(BaiLingApplication.this),
							new RongIMClient.ConnectCallback() {

								@Override
								public void onTokenIncorrect() {
								}

								@Override
								public void onSuccess(String userId) {
								}

								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
								}
							});

					break;
				case CONNECTED:
					break;

				case CONNECTING:

					break;

				case NETWORK_UNAVAILABLE:

					break;

				// When another client takes over the account, the session is torn down in this
				// order: the user object and saved id, code and name are cleared,
				// GlobalVar.isrelogin is set to 3, MessageManager is disposed, and only then is
				// MainActivity.logout called.
				case KICKED_OFFLINE_BY_OTHER_CLIENT:
					GlobalVar.users=null;
					SharedPreferencesUtils.setUserId(BaiLingApplication.this,"");
					SharedPreferencesUtils.setUserCode(BaiLingApplication.this,"");
					SharedPreferencesUtils.setUserName(BaiLingApplication.this,"");
					GlobalVar.isrelogin=3;
					MessageManager.dispose();
					MainActivity.logout();
					break;
			}
		}
	}

	/**
	 * Opens a RongIM conversation screen after swapping in MyExtensionModule. The module swap runs
	 * before the argument check, so it takes effect even when the call then throws
	 * IllegalArgumentException for a null context, a null type or an empty targetId.
	 */
	public static void startConversation(Context context,
			Conversation.ConversationType conversationType, String targetId, String title) {

		ExtensionModule();

		if (context == null || TextUtils.isEmpty(targetId) || conversationType == null)
			throw new IllegalArgumentException();

		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
				.appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title)
				.build();
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		// The extras "jump"="isList" and "userId"=targetId go with the intent for the receiving
		// screen; FLAG_ACTIVITY_NEW_TASK is required because callers pass the Application context,
		// not an activity.
		intent.putExtra("jump", "isList");
		intent.putExtra("userId", targetId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/**
	 * Same as startConversation, except that MyExtensionModule_1 is swapped in; it is chosen when
	 * consultType is "1".
	 */
	public static void startConversation_tuwen(Context context,
											   Conversation.ConversationType conversationType, String targetId, String title) {

		ExtensionModule_tuwen();

		if (context == null || TextUtils.isEmpty(targetId) || conversationType == null)
			throw new IllegalArgumentException();

		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
				.appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title)
				.build();
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		intent.putExtra("jump", "isList");
		intent.putExtra("userId", targetId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/**
	 * Same as startConversation, except that MyExtensionModule_2 is swapped in; it is chosen when
	 * consultType is "2".
	 */
	public static void startConversation_audio(Context context,
											   Conversation.ConversationType conversationType, String targetId, String title) {

		ExtensionModule_audio();

		if (context == null || TextUtils.isEmpty(targetId) || conversationType == null)
			throw new IllegalArgumentException();

		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
				.appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title)
				.build();
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		intent.putExtra("jump", "isList");
		intent.putExtra("userId", targetId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/**
	 * Same as startConversation, except that MyExtensionModule_3 is swapped in; it is chosen when
	 * consultType is "3".
	 */
	public static void startConversation_video(Context context,
											   Conversation.ConversationType conversationType, String targetId, String title) {

		ExtensionModule_video();

		if (context == null || TextUtils.isEmpty(targetId) || conversationType == null)
			throw new IllegalArgumentException();

		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
				.appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title)
				.build();
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		intent.putExtra("jump", "isList");
		intent.putExtra("userId", targetId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/**
	 * Used for consultState "5" and "6". It does not swap an extension module, so whatever module
	 * was last registered stays in place, and instead of "userId" it sends "struts"="4" and
	 * "doctorId"=targetId.
	 */
	public static void startConversation_jieshu(Context context,
			Conversation.ConversationType conversationType, String targetId, String title) {
		if (context == null || TextUtils.isEmpty(targetId) || conversationType == null)
			throw new IllegalArgumentException();

		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
				.appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title)
				.build();
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		intent.putExtra("jump", "isList");
		intent.putExtra("struts", "4");
		intent.putExtra("doctorId", targetId);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Conversation-list click behaviour; true from a callback tells RongIM the event is handled
	 * and its default action is skipped.
	 */
	private class MyConversationListBehaviorListener implements
			RongIM.ConversationListBehaviorListener {

		@Override
		public boolean onConversationPortraitLongClick(Context context,
				Conversation.ConversationType conversationType, String targetId) {
			return false;
		}

		@Override
		public boolean onConversationPortraitClick(Context context,
				Conversation.ConversationType conversationType, String targetId) {
			// Portrait taps are always reported as handled, so they do nothing by default.
			return true;
		}

		@Override
		public boolean onConversationLongClick(Context context, View view,
				final UIConversation uiConversation) {

			return false;
		}

		/**
		 * Routes a tap on a conversation. If the preview is an image, voice, voice chat or video
		 * chat placeholder, or contains the draft marker, the consult relation is fetched; system
		 * conversations go to a screen chosen by INFO_TYPE; all other conversations also fetch the
		 * consult relation. The result is true in every case except a system conversation whose
		 * last message has no extra.
		 */
		@Override
		public boolean onConversationClick(final Context context,
				View view,
				final UIConversation uiConversation) {
			boolean MsgOnClick = false;
			// Starts as "0", so a system message whose extra cannot be parsed or lacks INFO_TYPE
			// falls to the default case of the INFO_TYPE switch.
			String MsgContent = "0";
			String SystemBiaoshi = "";
			String systemInfo = "";
			ZXOpenHelper zxqh = new ZXOpenHelper(BaiLingApplication.this,
					"ZXDB", null, 1);
			db = zxqh.getReadableDatabase();
			// Compares the preview text shown in the list, so routing depends on how RongIM
			// renders the last message, not on its content type.
			if ("[图片]".equals(uiConversation.getConversationContent().toString())
					|| "[语音]".equals(uiConversation.getConversationContent()
							.toString())
					|| "[语音聊天]".equals(uiConversation.getConversationContent()
							.toString())
                    || "[视频聊天]".equals(uiConversation.getConversationContent()
                    .toString())
					|| uiConversation.getConversationContent().toString()
							.contains("[草稿]")) {
				// Lookup URL with the conversation target as doctorId plus the logged-in user's id
				// and project code type; for target 42 and user 7 it reads
				// consult/getConsultRelation.action?doctorId=42&userId=7&hospitalCadre=<type>.
				// GlobalVar.users must be set before a click reaches here.
				String PhotoUrl = GlobalVar.httpUrl+"consult/getConsultRelation.action?doctorId="
						+ uiConversation.getConversationTargetId() + "&userId="
						+ GlobalVar.users.getUser_id()+ "&hospitalCadre=" + GlobalVar.users.getProjectCodeType();
				Utils.post(context, PhotoUrl, "",
						new AsyncTaskInterface.OnHttpCallBack() {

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
							public void onFailure(HttpException e, String str) {

							}

							@Override
							public void onSuccess(String str, Boolean success,
									String msg) {
								// A failed request shows the 获取聊天信息失败 toast; an empty body is
								// treated like "friend": true and opens a plain conversation.
								if (success) {
									if (str != null && !"".equals(str)) {
										try {
											JSONObject json = new JSONObject(
													str);
											if (json.getBoolean("friend")) {
												// Clearing the consult fields first keeps values
												// from an earlier lookup from staying set while a
												// plain conversation is open.
												cleanFriend();
												startConversation(
														BaiLingApplication.this,
														uiConversation
																.getConversationType(),
														uiConversation
																.getConversationTargetId(),
														uiConversation
																.getUIConversationTitle());
											} else {
												// A non-friend reply is copied into GlobalVar
												// (target, consult id, state, type, patient card)
												// before the state switch, so the screen that opens
												// can read them.
												GlobalVar.fromuserid = uiConversation
														.getConversationTargetId();
												GlobalVar.zxid = json.getString("id");
												GlobalVar.struts = json
														.getString("consultState");
												GlobalVar.zxtype = json
														.getString("consultType");
												GlobalVar.idnumber = json
														.getString("patientCard");

												// State "2" and "9" open the tuwen, audio or video
												// variant by consultType "1", "2" or "3"; "5" and
												// "6" open the _jieshu variant; every other state,
												// and any other consultType, only toasts the preview
												// text. Missing keys throw JSONException, which is
												// caught below, so nothing opens.
												switch (GlobalVar.struts) {
													case "1":
														Toast.makeText(
																BaiLingApplication.this,
																uiConversation
																		.getConversationContent(),
																Toast.LENGTH_SHORT)
																.show();
														break;
													case "2":
														if ("1".equals(GlobalVar.zxtype)) {
															startConversation_tuwen(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationType(),
																	uiConversation
																			.getConversationTargetId(),
																	uiConversation
																			.getUIConversationTitle());
														} else if ("2".equals(GlobalVar.zxtype)) {
															startConversation_audio(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationType(),
																	uiConversation
																			.getConversationTargetId(),
																	uiConversation
																			.getUIConversationTitle());
														} else if ("3"
																.equals(GlobalVar.zxtype)) {
															startConversation_video(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationType(),
																	uiConversation
																			.getConversationTargetId(),
																	uiConversation
																			.getUIConversationTitle());
														} else {
															Toast.makeText(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationContent(),
																	Toast.LENGTH_SHORT)
																	.show();
															RongIM.getInstance().clearMessagesUnreadStatus(
																	uiConversation.getConversationType(),
																	uiConversation.getConversationTargetId(), null);
														}
														break;

													case "3":
														Toast.makeText(
																BaiLingApplication.this,
																uiConversation
																		.getConversationContent(),
																Toast.LENGTH_SHORT)
																.show();
														RongIM.getInstance().clearMessagesUnreadStatus(
																uiConversation.getConversationType(),
																uiConversation.getConversationTargetId(), null);
														break;
													case "5":
														startConversation_jieshu(
																BaiLingApplication.this,
																uiConversation
																		.getConversationType(),
																uiConversation
																		.getConversationTargetId(),
																uiConversation
																		.getUIConversationTitle());
														break;
													case "4":
														Toast.makeText(
																BaiLingApplication.this,
																uiConversation
																		.getConversationContent(),
																Toast.LENGTH_SHORT)
																.show();
														break;
													case "6":
														startConversation_jieshu(
																BaiLingApplication.this,
																uiConversation
																		.getConversationType(),
																uiConversation
																		.getConversationTargetId(),
																uiConversation
																		.getUIConversationTitle());
														break;
													case "9":
														if ("1".equals(GlobalVar.zxtype)) {
															startConversation_tuwen(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationType(),
																	uiConversation
																			.getConversationTargetId(),
																	uiConversation
																			.getUIConversationTitle());
														} else if ("2".equals(GlobalVar.zxtype)) {
															startConversation_audio(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationType(),
																	uiConversation
																			.getConversationTargetId(),
																	uiConversation
																			.getUIConversationTitle());
														} else if ("3"
																.equals(GlobalVar.zxtype)) {
															startConversation_video(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationType(),
																	uiConversation
																			.getConversationTargetId(),
																	uiConversation
																			.getUIConversationTitle());
														} else {
															Toast.makeText(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationContent(),
																	Toast.LENGTH_SHORT)
																	.show();
														}
														break;
													default:
														Toast.makeText(
																BaiLingApplication.this,
																uiConversation
																		.getConversationContent(),
																Toast.LENGTH_SHORT)
																.show();
														break;
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										cleanFriend();
										startConversation(
												BaiLingApplication.this,
												uiConversation
														.getConversationType(),
												uiConversation
														.getConversationTargetId(),
												uiConversation
														.getUIConversationTitle());
									}
								} else {
									Toast.makeText(context, "获取聊天信息失败",
											Toast.LENGTH_LONG).show();
								}
							}
						});
				// Set right after the request is sent, not in its callback, so RongIM is told the
				// tap is handled whatever the server later answers.
				MsgOnClick = true;
			} else {

				// The enum name is used as a string; with no conversation type it stays empty and
				// the tap goes to the consult-lookup branch.
				if (uiConversation.getConversationType() != null) {
					SystemBiaoshi = String.valueOf(uiConversation
							.getConversationType());
				}
				RongIM.getInstance().clearMessagesUnreadStatus(
						uiConversation.getConversationType(),
						uiConversation.getConversationTargetId(), null);
				if (SystemBiaoshi.equals("SYSTEM")) {

					MsgOnClick = false;

					RongIM.getInstance().clearMessagesUnreadStatus(
							uiConversation.getConversationType(),
							uiConversation.getConversationTargetId(), null);
					// System conversations are expected to end with a TextMessage; the extra JSON
					// on it holds INFO_TYPE and, for most types, JUMP_URL.
					TextMessage myTextMessage1 = (TextMessage) uiConversation
							.getMessageContent();
					if (myTextMessage1.getExtra() != null) {
						try {

							jsonObject = new JSONObject(
									myTextMessage1.getExtra());
							MsgContent = jsonObject.getString("INFO_TYPE");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Each case opens a screen and reports the tap as handled. 102 goes to
						// TtsDemoActivity, 100 only toasts, 21, 20, 23, 27 and 24 open
						// NewFriendActivity, 22 opens a plain conversation, 7 and 8 build a
						// system-info list URL, 95 opens ArticleActivity, and the listed codes and
						// the default case open JUMP_URL in GeneralActivity.
						switch (MsgContent) {
						case "102":

							Intent intent = new Intent(BaiLingApplication.this,
									TtsDemoActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("content",
									myTextMessage1.getContent());
							try {
								// If JUMP_URL is missing, the exception is only logged and
								// TtsDemoActivity still starts with just the content extra.
								intent.putExtra("URL", jsonObject.getString("JUMP_URL"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startActivity(intent);
							MsgOnClick = true;
							break;
						case "100":
							Toast.makeText(BaiLingApplication.this,
									uiConversation.getConversationContent(),
									Toast.LENGTH_SHORT).show();
							MsgOnClick = true;
							break;
						case "21":
							Intent intent1 = new Intent(
									BaiLingApplication.this,
									NewFriendActivity.class);
							intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent1);

							MsgOnClick = true;
							break;
						case "20":
						case "23":
						case "27":
						case "24":
							Intent intent2 = new Intent(
									BaiLingApplication.this,
									NewFriendActivity.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent2);

							MsgOnClick = true;
							break;


						case "22":
							// startConversation performs the same swap itself, so
							// MyExtensionModule is registered before the conversation opens either
							// way.
							ExtensionModule();
							startConversation(BaiLingApplication.this,
									uiConversation.getConversationType(),
									uiConversation.getConversationTargetId(),
									uiConversation.getUIConversationTitle());

							MsgOnClick = true;
							break;
						case "13":
						case "12":
						case "54":
						case "43":
						case "50":
						case "51":
						case "38":
						case "101":
						case "15":
						case "14":
						case "44":
						case "48":
							try {
								exalurl = jsonObject.getString("JUMP_URL");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							Intent intent3 = new Intent(BaiLingApplication.this,
									GeneralActivity.class);
							// An absolute URL is used as is and a relative one is prefixed with
							// GlobalVar.httpUrl; for example, news/detail.html?id=3 becomes
							// httpUrl + news/detail.html?id=3.
							if (exalurl.contains("http")) {
								intent3.putExtra("URL", exalurl);
							} else {
								intent3.putExtra("URL", GlobalVar.httpUrl + exalurl);
							}
							intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent3);
							MsgOnClick = true;
							break;
						case "7":
						case "8":
							try {
								exalurl = jsonObject.getString("JUMP_URL");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							Intent  intent4 = new Intent(BaiLingApplication.this,
									GeneralActivity.class);
							// systemInfo is never changed from "", so for user 15 and type 7 the
							// URL is httpUrl +
							// SystemInfo/jumpXitongInfoList.html?userId=15&type=7&systemInfo=.
							String SYSTEMURL = GlobalVar.httpUrl+"SystemInfo/jumpXitongInfoList.html?userId=" + SharedPreferencesUtils
									.getUserId(context) + "&type=" + MsgContent + "&systemInfo=" + systemInfo;
							intent4.putExtra("URL", SYSTEMURL);
							intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent4);
							MsgOnClick = true;
							break;
						case "95":
							try {
								exalurl = jsonObject.getString("JUMP_URL");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							Intent intent5 = new Intent(BaiLingApplication.this,
									ArticleActivity.class);
							// ArticleActivity gets the same URL rule as GeneralActivity, plus the
							// message text as content and the sender's user-info name as title.
							if (exalurl.contains("http")) {
								intent5.putExtra("URL", exalurl);
								intent5.putExtra(
										"content", myTextMessage1.getContent());
								intent5.putExtra(
										"title",
										myTextMessage1.getUserInfo()
												.getName());
							} else {
								intent5.putExtra("URL", GlobalVar.httpUrl + exalurl);
								intent5.putExtra(
										"content", myTextMessage1.getContent());
								intent5.putExtra(
										"title",
										myTextMessage1.getUserInfo()
												.getName());
							}
							intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent5);
							MsgOnClick = true;
							break;

						// Any INFO_TYPE not listed, including "0" from a missing or unparsable
						// extra, is handled like the JUMP_URL cases and opens GeneralActivity.
						default:
							try {
								exalurl = jsonObject.getString("JUMP_URL");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							Intent intent6 = new Intent(BaiLingApplication.this,
									GeneralActivity.class);
							if (exalurl.contains("http")) {
								intent6.putExtra("URL", exalurl);
							} else {
								intent6.putExtra("URL", GlobalVar.httpUrl + exalurl);
							}
							intent6.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent6);
							MsgOnClick = true;
							break;
						}

					}
				} else {
					// Ordinary chats fetch the same consult relation as the placeholder branch;
					// the only change in the reply handling is for consultState "1".
					RongIM.getInstance().clearMessagesUnreadStatus(
							uiConversation.getConversationType(),
							uiConversation.getConversationTargetId(), null);
					String PhotoUrl = GlobalVar.httpUrl+"consult/getConsultRelation.action?doctorId="
							+ uiConversation.getConversationTargetId()
							+ "&userId=" + GlobalVar.users.getUser_id()+ "&hospitalCadre=" + GlobalVar.users.getProjectCodeType();
					Utils.post(context, PhotoUrl, "",
							new AsyncTaskInterface.OnHttpCallBack() {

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
								public void onFailure(HttpException e,
										String str) {

								}

								@Override
								public void onSuccess(String str,
										Boolean success, String msg) {
									if (success) {
										if (str != null && !"".equals(str)) {
											try {
												JSONObject json = new JSONObject(
														str);
												if (json.getBoolean("friend")) {
													cleanFriend();
													startConversation(
															BaiLingApplication.this,
															uiConversation
																	.getConversationType(),
															uiConversation
																	.getConversationTargetId(),
															uiConversation
																	.getUIConversationTitle());
												} else {
													GlobalVar.fromuserid = uiConversation
															.getConversationTargetId();
													GlobalVar.zxid = json.getString("id");
													GlobalVar.struts = json
															.getString("consultState");
													GlobalVar.zxtype = json
															.getString("consultType");
													GlobalVar.idnumber = json
															.getString("patientCard");

													switch (GlobalVar.struts) {
														case "1": {
															// 有提醒时跳转到咨询选择页面
															int warnCount = json.getInt("warnCount");
															if (warnCount > 0) {
																String url = GlobalVar.httpUrl
																		+ "appointPicTextController/jumpToConsultationSelect.action?id="
																		+ GlobalVar.zxid;
																Intent intent = new Intent(context,
																		GeneralActivity.class);
																intent.putExtra("URL", url);
																intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																BaiLingApplication.this.startActivity(intent);
															} else {
																Toast.makeText(
																		BaiLingApplication.this,
																		uiConversation
																				.getConversationContent(),
																		Toast.LENGTH_SHORT)
																		.show();
															}
															break;
														}
														case "2":
															if ("1".equals(GlobalVar.zxtype)) {
																startConversation_tuwen(
																		BaiLingApplication.this,
																		uiConversation
																				.getConversationType(),
																		uiConversation
																				.getConversationTargetId(),
																		uiConversation
																				.getUIConversationTitle());
															} else if ("2".equals(GlobalVar.zxtype)) {
																startConversation_audio(
																		BaiLingApplication.this,
																		uiConversation
																				.getConversationType(),
																		uiConversation
																				.getConversationTargetId(),
																		uiConversation
																				.getUIConversationTitle());
															} else if ("3"
																	.equals(GlobalVar.zxtype)) {
																startConversation_video(
																		BaiLingApplication.this,
																		uiConversation
																				.getConversationType(),
																		uiConversation
																				.getConversationTargetId(),
																		uiConversation
																				.getUIConversationTitle());
															} else {
																Toast.makeText(
																		BaiLingApplication.this,
																		uiConversation
																				.getConversationContent(),
																		Toast.LENGTH_SHORT)
																		.show();
																RongIM.getInstance().clearMessagesUnreadStatus(
																		uiConversation.getConversationType(),
																		uiConversation.getConversationTargetId(), null);
															}
															break;

														case "3":
															Toast.makeText(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationContent(),
																	Toast.LENGTH_SHORT)
																	.show();
															RongIM.getInstance().clearMessagesUnreadStatus(
																	uiConversation.getConversationType(),
																	uiConversation.getConversationTargetId(), null);
															break;
														case "5":
															startConversation_jieshu(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationType(),
																	uiConversation
																			.getConversationTargetId(),
																	uiConversation
																			.getUIConversationTitle());
															break;
														case "4":
															Toast.makeText(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationContent(),
																	Toast.LENGTH_SHORT)
																	.show();
															break;
														case "6":
															startConversation_jieshu(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationType(),
																	uiConversation
																			.getConversationTargetId(),
																	uiConversation
																			.getUIConversationTitle());
															break;
														case "9":
															if ("1".equals(GlobalVar.zxtype)) {
																startConversation_tuwen(
																		BaiLingApplication.this,
																		uiConversation
																				.getConversationType(),
																		uiConversation
																				.getConversationTargetId(),
																		uiConversation
																				.getUIConversationTitle());
															} else if ("2".equals(GlobalVar.zxtype)) {
																startConversation_audio(
																		BaiLingApplication.this,
																		uiConversation
																				.getConversationType(),
																		uiConversation
																				.getConversationTargetId(),
																		uiConversation
																				.getUIConversationTitle());
															} else if ("3"
																	.equals(GlobalVar.zxtype)) {
																startConversation_video(
																		BaiLingApplication.this,
																		uiConversation
																				.getConversationType(),
																		uiConversation
																				.getConversationTargetId(),
																		uiConversation
																				.getUIConversationTitle());
															} else {
																Toast.makeText(
																		BaiLingApplication.this,
																		uiConversation
																				.getConversationContent(),
																		Toast.LENGTH_SHORT)
																		.show();
															}
															break;
														default:
															Toast.makeText(
																	BaiLingApplication.this,
																	uiConversation
																			.getConversationContent(),
																	Toast.LENGTH_SHORT)
																	.show();
															break;
													}

												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											cleanFriend();
											startConversation(
													BaiLingApplication.this,
													uiConversation
															.getConversationType(),
													uiConversation
															.getConversationTargetId(),
													uiConversation
															.getUIConversationTitle());
										}
									} else {
										Toast.makeText(context, "获取聊天信息失败",
												Toast.LENGTH_LONG).show();
									}

								}
							});
					// As in the placeholder branch, the tap is reported handled before the lookup
					// returns.
					MsgOnClick = true;
				}
			}

			return MsgOnClick;
		}

	}

	/**
	 * The accessors below only hold values for other code; nothing else in this class reads or
	 * writes these fields.
	 */
	public void setUserID(int sUserID) {
		mUserID = sUserID;
	}

	public int getUserID() {
		return mUserID;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getCurrentAreaId() {
		return CurrentAreaId;
	}

	public void setCurrentAreaId(int currentAreaId) {
		CurrentAreaId = currentAreaId;
	}

	public int getCurrentQueueId() {
		return CurrentQueueId;
	}

	public void setCurrentQueueId(int currentQueueId) {
		CurrentQueueId = currentQueueId;
	}

	public String getSelfUserName() {
		return selfUserName;
	}

	public void setSelfUserName(String selfUserName) {
		this.selfUserName = selfUserName;
	}

	public int getRoomId() {
		return RoomId;
	}

	public void setRoomId(int roomId) {
		RoomId = roomId;
	}

	public int getTargetUserId() {
		return TargetUserId;
	}

	public void setTargetUserId(int targetUserId) {
		TargetUserId = targetUserId;
	}

	public String getTargetUserName() {
		return targetUserName;
	}

	public void setTargetUserName(String targetUserName) {
		this.targetUserName = targetUserName;
	}

	/**
	 * Looks at each incoming message before RongIM handles it; it returns false on every path and
	 * does its work as a side effect.
	 */
	private class MyReceiveMessageListener implements
			RongIMClient.OnReceiveMessageListener {

		@Override
		public boolean onReceived(final Message message, int left) {
			ZXOpenHelper zxqh = new ZXOpenHelper(BaiLingApplication.this,
					"ZXDB", null, 1);
			// Stores a new readable ZXDB handle in the shared db field; insert closes it after
			// writing a row.
			db = zxqh.getReadableDatabase();
			if ((String.valueOf(message.getConversationType()))
					.equals("SYSTEM")) {
				TextMessage myTextMessage = (TextMessage) message.getContent();
				if (myTextMessage.getExtra() != null) {
					try {
						jsonObject = new JSONObject(myTextMessage.getExtra());
						GlobalVar.MsgContent = jsonObject.getString("INFO_TYPE");
						// INFO_TYPE 102 wakes and unlocks the device first, so TtsDemoActivity can
						// come to the front with the message text and JUMP_URL.
						if (GlobalVar.MsgContent.equals("102")) {
							Utils.wakeUpAndUnlock(BaiLingApplication.this);
							Intent intent = new Intent(BaiLingApplication.this,
									TtsDemoActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("content",
									myTextMessage.getContent());
							intent.putExtra("URL", jsonObject.getString("JUMP_URL"));
							startActivity(intent);

						}
						

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (!(String.valueOf(message.getObjectName()))
					.equals("RC:ImgMsg") && message.getContent() instanceof TextMessage) {
				TextMessage myTextMessage = (TextMessage) message.getContent();
				if (myTextMessage.getExtra() != null) {
					try {
						jsonObject = new JSONObject(myTextMessage.getExtra());

						// GlobalVar.MsgContent is shared and holds the INFO_TYPE most recently
						// parsed by this listener.
						GlobalVar.MsgContent = jsonObject.getString("INFO_TYPE");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only INFO_TYPE 52 is stored: its STRUTS, ZXTYPE, ZXID, PATIENT_CARD and
					// JUMP_URL are copied into GlobalVar and exalurl, then written to ZXPATIENT
					// with fromtype "1". If a key is missing, the later keys are not read, but the
					// row is still written with whatever the fields held before.
					if (GlobalVar.MsgContent.equals("52")) {
						try {
							GlobalVar.struts = jsonObject
									.getString("STRUTS");
							GlobalVar.zxtype = jsonObject
									.getString("ZXTYPE");
							GlobalVar.zxid = jsonObject.getString("ZXID");
							GlobalVar.idnumber = jsonObject
									.getString("PATIENT_CARD");
							exalurl = jsonObject.getString("JUMP_URL");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The fixed-width yyyy-MM-dd HH:mm:ss form sorts as text in time order,
						// which the order by time desc in select relies on.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						GlobalVar.time = formatter.format(curDate);
						insert(db, message.getTargetId(), GlobalVar.time,
								GlobalVar.zxid, GlobalVar.struts, GlobalVar.zxtype, "1",
								GlobalVar.idnumber, exalurl);
					}
				}
			}
			return false;
		}
	}

	/**
	 * Finds the first registered DefaultExtensionModule, unregisters it and registers
	 * MyExtensionModule in its place. If the list is null or holds no DefaultExtensionModule,
	 * nothing changes, so the swap only happens while a default module is still registered.
	 */
	public static void ExtensionModule() {
		List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
		IExtensionModule defaultModule = null;
		if (moduleList != null) {
			for (IExtensionModule module : moduleList) {
				if (module instanceof DefaultExtensionModule) {
					defaultModule = module;
					break;
				}
			}
			if (defaultModule != null) {
				RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
				RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule());
			}
		}
	}
	/**
	 * Same replacement as ExtensionModule, registering MyExtensionModule_1 instead.
	 */
	public static void ExtensionModule_tuwen() {
		List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
		IExtensionModule defaultModule = null;
		if (moduleList != null) {
			for (IExtensionModule module : moduleList) {
				if (module instanceof DefaultExtensionModule) {
					defaultModule = module;
					break;
				}
			}
			if (defaultModule != null) {
				RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
				RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule_1());
			}
		}
	}
	/**
	 * Same replacement as ExtensionModule, registering MyExtensionModule_2 instead.
	 */
	public static void ExtensionModule_audio() {
		List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
		IExtensionModule defaultModule = null;
		if (moduleList != null) {
			for (IExtensionModule module : moduleList) {
				if (module instanceof DefaultExtensionModule) {
					defaultModule = module;
					break;
				}
			}
			if (defaultModule != null) {
				RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
				RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule_2());
			}
		}
	}
	/**
	 * Same replacement as ExtensionModule, registering MyExtensionModule_3 instead.
	 */
	public static void ExtensionModule_video() {
		List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
		IExtensionModule defaultModule = null;
		if (moduleList != null) {
			for (IExtensionModule module : moduleList) {
				if (module instanceof DefaultExtensionModule) {
					defaultModule = module;
					break;
				}
			}
			if (defaultModule != null) {
				RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
				RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionModule_3());
			}
		}
	}

	/**
	 * Writes one ZXPATIENT row with the eight named columns, then closes the handle it was given;
	 * callers must open a new handle before the next write, as onReceived does on every message.
	 */
	private void insert(SQLiteDatabase db, String fromuserid, String time,
			String zxid, String struts, String zxtype, String fromtype,
			String idnumber, String exalurl) {
		ContentValues cValue = new ContentValues();
		cValue.put("fromuserid", fromuserid);
		cValue.put("time", time);
		cValue.put("zxid", zxid);
		cValue.put("struts", struts);
		cValue.put("zxtype", zxtype);
		cValue.put("fromtype", fromtype);
		cValue.put("idnumber", idnumber);
		cValue.put("exalurl", exalurl);
		db.insert("ZXPATIENT", null, cValue);
		db.close();
	}

	/**
	 * Reads at most one row, the newest by time for the given sender (limit 0,1), into GlobalVar
	 * and exalurl. Column 0 is skipped, the row is used only when the query returns exactly 9
	 * columns, and with no matching row every value stays as it was.
	 */
	public void select(String fromuserid) {
		Cursor cursor = db.rawQuery(
				"select * from ZXPATIENT where fromuserid = ? order by time"
						+ " desc limit 0,1 ", new String[] { fromuserid });

		while (cursor.moveToNext()) {
			if (cursor.getCount() != 0 && cursor.getColumnCount() == 9) {
				GlobalVar.fromuserid = cursor.getString(1);
				GlobalVar.time = cursor.getString(2);
				GlobalVar.zxid = cursor.getString(3);
				GlobalVar.struts = cursor.getString(4);
				GlobalVar.zxtype = cursor.getString(5);
				GlobalVar.fromtype = cursor.getString(6);
				GlobalVar.idnumber = cursor.getString(7);
				exalurl = cursor.getString(8);
			}
		}
	}

	/**
	 * 清除查询对象
	 */
	public void cleanFriend() {
		// Clears the five consult fields that the lookup and select fill in; time and fromtype are
		// left untouched.
		GlobalVar.fromuserid = "";
		GlobalVar.zxid = "";
		GlobalVar.struts = "";
		GlobalVar.zxtype = "";
		GlobalVar.idnumber = "";
	}

	/**
	 * Receives a fix every scan interval and publishes the city and a "longitude,latitude" string
	 * through GlobalVar for other code to read.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			GlobalVar.city_location = location.getCity();
			Double longitude_Double = location.getLongitude();
			Double latitude_Double = location.getLatitude();
			// Going through BigDecimal keeps small or large values out of exponent form; for
			// example, a Double printing as 1.0E-5 becomes 0.000010, while 116.404 and 39.915 give
			// "116.404,39.915".
			BigDecimal  bdlongitude = new BigDecimal(String.valueOf(longitude_Double));
			String longitudestr = bdlongitude.toPlainString();
			BigDecimal  bdlatitude = new BigDecimal(String.valueOf(latitude_Double));
			String latitudestr = bdlatitude.toPlainString();
			GlobalVar.longitude_latitude = longitudestr+","+latitudestr;

		}

		// 热点回调函数
		@Override
		public void onConnectHotSpotMessage(String s, int i) {

		}

	}
}
