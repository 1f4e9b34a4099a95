/*
 * Shows one recorded fetal heart monitoring session for a doctor: it draws the heart-rate curve
 * with fetal-movement marks in mView and plays the session's audio in step with a moving marker
 * and an mm:ss clock. onCreate posts message 4 to savehandler, which loads the record from the
 * local database through taiXinEveryMethod; checkInitDataQueryIsNull parses it, or falls back to
 * RecSmsToPost to fetch it from the server, store it and download the audio. Touch drags scroll
 * the curve and seek the audio, and pinches step the point spacing between three zoom levels in
 * suofang. Two Timers run during playback: time/task drive the clock through handlerTime, and
 * timer/TimerTasks advance the marker through savehandler, so the pause paths cancel both. The
 * consult button uploads the sound file as multipart/form-data and then opens a disclaimer page.
 */
package com.dratemex.healthcare.gravida;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.db.TaiXinEveryMethod;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.StringUtil;
import com.dratemex.healthcare.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONObject;

//医生 胎心 历史数据记录页面

public class GravadaHistoryDoctorActivity extends Activity {
	private ProgressBar mProgress;
	String Taixin; // 胎心监护仪器编号，主键
	private String isZixun;
	String sounds;//声音路径，判断允许播放的标志
	String jianhuTime;
	int arr[]; // 转换后的胎心数据
	private int arrs[]; // 转换后的胎动坐标
	/**
	 * Seconds per heart-rate sample, 1 / everyTime; it stays 0 until geshihuaTime or playLocation
	 * sets it.
	 */
	double oneTime;
	/**
	 * Time of the last accepted pinch-scale update; getGestures uses it to accept at most one
	 * update per 100 ms.
	 */
	private long mStartTime;
	private int mMaxFlingVelocity;
	private float scale;// 放大缩小的比例
	/**
	 * Minimum change in finger distance, in pixels, before a pinch counts as a scale change.
	 */
	private static final float MIN_MOVE_DISTANCE = 15.0f;
	private Timer mTimer;
	private TimerTask mTimerTask;
	String Taixinshuju; // 胎心监护仪器的胎心数据

	int rawZ;
	int offsetZ = 0;
	int lastMove;
	int lastMoves;
	int lastMovess;
	int up;
	int scollerX;

	private String[] taidongzuobiao;// 转换后的字符串胎动坐标

	private TextView bt_play;
	/**
	 * Clock ticks since playback started; with mlTimerUnit at 100 ms, ten ticks make one second.
	 */
	private long mlCount = 0;
	/**
	 * Clock tick period in milliseconds; timeThread picks the label format from it, and only 1000
	 * or 100 are handled.
	 */
	private long mlTimerUnit = 100;
	private boolean bIsRunningFlg = false;
	private int isyunxunhuadong = 0;

	AudioManager audioManager; // 音量调节的核心
	ContentObserver mVoiceObserver;
	int numCount;// 音频的最大值

	private boolean isScool = false;// 表示的是否进行了滑动操作，默认初始值是没有滑动的
	int OneTime; // 每个数据点对应的毫秒数

	public BlPFetalheartmonitor blPFetalheartmonitor;

	private int settingTimerUnitFlg = SETTING_100MILLISECOND_ID;
	static private final int SETTING_SECOND_ID = 102;
	static private final int SETTING_100MILLISECOND_ID = 103;
	private TextView tv_taidongnumber_history;

	private TextView tv_taixinlvnumbers;
	private TextView times_tv; // 时间设置的TextView
	private TextView times_tv1; // 系统自动加载的时间

	private ImageView im_back;
	private TextView bt_zixuns;
	public static final int PRESS = 0x01;
	public static final int AMPLIFICATION = 7;
	public static final int NARROW = 8;

	private SeekBar seekbar_call;

	private TaiXinEveryMethod taiXinEveryMethod;
	private String TextCanshu;

	Context context;

	private String locationSounds;

	HistoryView mView;
	Listener.TimeData tdata;// 接收到监听后添加的对象
	// 把接收到的数据加入到集合中
	private LinkedList<Listener.TimeData> dataList;

	private AlertDialog dialog;

	/**
	 * 所有的文件File
	 */
	private File files;


	/**
	 * lineWidth is also the largest allowed scroll offset of mView; ACTION_UP snaps back into [0,
	 * lineWidth].
	 */
	int lineWidth; // 数据点宽度，用来控制滑动

	private Toast mToast = null;

	private int loading = 0;// loading 为1 表示的是加载完胎心数据，执行滑动操作，不等于1时，不做滑动操作

	private int Twoorone = 0;// twooorone=1 时表示双指操作
	/**
	 * Finger distance at the last accepted pinch step; 0 means no baseline has been taken yet.
	 */
	float mFingerSpace = 0f;
	int juli = 0;// 归O距离
	int pianyiliang = 0;// pianyiliang表示的是记录数据后期收到的偏移量；

	int notFuzhi = 0;// 表示的是否进行了滑动操作
	int kuaisubianliang = 0; // 表示快速滑动的变量值
	int allJuli = 0;
	int kuaisuhuadong = 0;
	int kuaisuhuadong1 = 0;
	int firstUp = 0;
	int arrIndesk = 0; // 传过去将要显示的realLine坐标
	int huadongTime = 0;
	int playHuadong = 0;
	int huadongTimes = 0;// 滑动精确到秒的数值
	/**
	 * Index into arr of the sample at the play marker; drags, pauses and playback ticks all update
	 * it, and playback seeks from it.
	 */
	private int HualeJigedian = 0; // 滑了几个点
	double everyTime = 0; // 每秒对应的点数
	double everyDianJuli = 0;// 每个点之间的距离
	double everyChangliang = 0;// 每个点超过一屏的长度：初始时值=everyDianJuli；在放大缩小时，值会发生改变；
	private int rawX = 0;
	private int rawY = 0;
	private int lastX = 0;

	private boolean ifplay = false; // 判断时间是否在播放,true:播放；false:暂停--需要实现暂停后，能从暂停处的时间开始播放：如：从04：15开始暂停，暂停几秒钟后继续播放，还是从04：15开始
	private MediaPlayer player = null; // 播放伴音
	private String musicName = null; // 设定播放路径
	/**
	 * Once true, playLocation no longer resets and prepares the player, so a later play resumes
	 * from where it was paused.
	 */
	private boolean iffirst = false;// 判断是否第一次进行播放

	private boolean isChanging = false;// 互斥变量，防止定时器执行速度太快
	private int isPlay = 0;// 判断播放还是暂停
											
	/**
	 * Total monitoring time in seconds, parsed from the "mm:ss" monitor time.
	 */
	int NowTime;// 监护总时长--转换成秒
	/**
	 * Clock position in seconds, read back from times_tv when playback is paused.
	 */
	int NowTime2;

	/**
	 * time, task, handlerTime and msg make up the clock: task runs on the Timer thread and posts
	 * what 1 to handlerTime so that times_tv changes on the main thread.
	 */
	private Timer time = null;
	private TimerTask task = null;
	private Handler handlerTime = null;
	private Message msg = null;

	/**
	 * timer and TimerTasks drive the play marker; they are set to null when cancelled, and
	 * playHuadong makes a new Timer when timer is null.
	 */
	Timer timer = new Timer();
	int count = 0;
	int isRestart = 0;
	TimerTask TimerTasks = null;
	private int Taidongcishu = 0; // 胎动次数，用来判断arrs有没有值

	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		context = this;
		dataList = new LinkedList<Listener.TimeData>();

		// Taixin is the record key used for every database lookup and server call on this screen.
		Taixin = getIntent().getStringExtra("Taixin"); //得到孕妇列表中选择的胎心id号

		isZixun = getIntent().getStringExtra("iszx");
		usersId = usersIdIsEmpty(); //得到保存在配置文件中的userId
		// init reads isZixun, so the "iszx" extra must be present; init also creates player, which
		// sounds() and the completion listener below rely on.
		init();
		// 初始化获取滑动的最大速率
		mMaxFlingVelocity = ViewConfiguration.get(this)
				.getScaledMaximumFlingVelocity();
		// Point spacing is derived from HistoryView.screenWidth; while it is still 0 the load is
		// delayed by one second so the spacing is not computed from a zero width.
		if (HistoryView.screenWidth == 0) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
						Message msg = new Message();
						msg.what = 4;
						savehandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			Message msg = new Message();
			msg.what = 4;
			savehandler.sendMessage(msg);
		}
		// sounds() needs seekbar_call, and the completion listener needs player, both of which are
		// created in init.
		sounds();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				bt_play.setText("播放");
				ifplay = false;

			}
		});
		// timeThread creates handlerTime, which must exist before startTime's task posts to it.
		timeThread();
	}

	/**
	 * Local path of the audio file to play; it is set from the stored record or by DownLoad after
	 * a download succeeds.
	 */
	private String voiceLocation;

	public void init() {
		tv_taidongnumber_history = (TextView) findViewById(R.id.tv_taidongnumber_history);
		tv_taixinlvnumbers = (TextView) findViewById(R.id.tv_taixinlvnumber_history);

		times_tv = (TextView) findViewById(R.id.times_tv_history);
		times_tv1 = (TextView) findViewById(R.id.times_tv1_history);

		mView = (HistoryView) findViewById(R.id.view_gravidas);
		seekbar_call = (SeekBar) findViewById(R.id.seekbar_call_history);

		bt_play = (TextView) findViewById(R.id.bt_plays);
		im_back = (ImageView) findViewById(R.id.im_back_history);

		bt_zixuns = (TextView) findViewById(R.id.bt_zixuns);

		// 判断是否需要需要，设置‘咨询’按钮是否可见
		if (isZixun.equals("1")) {
			bt_zixuns.setVisibility(View.GONE);
		} else {
			bt_zixuns.setVisibility(View.VISIBLE);
		}

		// 咨询：正在播放时先打断，再上传
		bt_zixuns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If audio is playing, daduan stops both timers and pauses the player before the
				// upload dialog appears.
				if (ifplay == true) {
					daduan();
				}
				upLoadAll();

			}
		});

		im_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the drawn curve and stops the audio before the screen closes.
				mView.clear();
				player.stop();

				finish();
			}
		});

		player = new MediaPlayer();
		bt_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isplay becomes 1 only when an audio path is known, either from the local record
				// or after DownLoad writes the file; until then a click only shows a wait message.
				if (isplay == 1) {
					switch (v.getId()) {
					case R.id.bt_plays:
						playLocation(voiceLocation);
						break;
					}
				} else {
					Toast.makeText(context, "未发现音频,请等待3-5秒再播放...", Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	public void sounds() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The slider range equals the device's maximum music volume, so one slider step is one
		// volume step.
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 拖动条的最大值应设置为喇叭的最大音量
		seekbar_call.setMax(max);
		numCount = max;
		int current = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekbar_call.setProgress(current);
		// 滑块触发事件的监听接口
		SeekBar.OnSeekBarChangeListener osbc = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean fromUser) {
				// Each slider move sets both the music and system streams to progress, then reads
				// the music level back and applies it to the slider, so the slider shows the level
				// the system actually accepted.
				audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				// 该方法的第二个参数是音量大小，是一个int值
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
				audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
						progress, 0);
				// 对系统的音量属性的调节
				int current = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// 拖动滑动条成功之后获取系统音量大小，直接进行滑动条UI设置；
				seekbar_call.setProgress(current);
				// 滑动条的一样也与系统的监听进行绑定
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// While the user drags the slider, isScool makes the volume receiver ignore
				// broadcasts so they do not move the slider under the finger.
				isScool = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				isScool = false;

			}

		};
		seekbar_call.setOnSeekBarChangeListener(osbc);
		// The receiver keeps the slider in step with volume changes made elsewhere, such as the
		// hardware keys.
		IntentFilter filter = new IntentFilter(
				"android.media.VOLUME_CHANGED_ACTION");
		// 对系统声音广播的接收
		registerReceiver(receiver, filter);

	}

	/**
	 * 接收音量改变广播信息的BroadcastReceiver
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the volume-change action is handled; other actions are ignored.
			boolean change = "android.media.VOLUME_CHANGED_ACTION"
					.equals(intent.getAction());
			if (change) {
				// 声音拖动条进行时不进行调节
				if (isScool == false) {
					
					AudioManager audiomanage = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					int current = audiomanage
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					seekbar_call.setProgress(current);
				}
			}
		}
	};

	/**
	 * User id read from preferences in onCreate; it is sent in the disclaimer URL after a
	 * successful upload.
	 */
	private String usersId = "";
	private String photoPath = "";

	/**
	 * 1 once an audio path is available for playback; 0 makes the play button show a wait message
	 * instead.
	 */
	private int isplay = 0;

	public void RecSmsToPost() {

		// The request body carries only the monitor id, serialized to JSON by Gson.
		blPFetalheartmonitor = new BlPFetalheartmonitor();
		blPFetalheartmonitor.setFetalheartmonitorid(Taixin);
		Gson gson = new Gson();
		String paramJson = gson.toJson(blPFetalheartmonitor);

		Utils.post(context, GlobalVar.TXUrl
				+ "fetalbeats/BlPFetalheartmonitor/getBlPFetalheartmonitorApp",
				paramJson, new AsyncTaskInterface.OnHttpCallBack() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String result, Boolean success,
							String msg) {

						// On success the server record is parsed into the same fields as a local
						// record, saved to the database, drawn, and its audio downloaded.
						if (success) {

							Utils.showToast(context, "加载曲线中......");
							Gson gson = new Gson();

							java.lang.reflect.Type type = new TypeToken<BlPFetalheartmonitor>() {
							}.getType();
							blPFetalheartmonitor = gson.fromJson(result, type);

							times_tv1.setText("/"
									+  blPFetalheartmonitor
											.getMonitortime());

							// 加载该的胎心坐标
							Taixinshuju = blPFetalheartmonitor.getImgfilepath();

							// 找到正确的胎心监护仪器录音音频路径
							sounds = blPFetalheartmonitor.getSoundfilepath();
							jianhuTime = blPFetalheartmonitor.getMonitortime();

							// jianhuTime must be "minutes:seconds"; for "20:00" min is 20 and sec
							// is 0, so NowTime becomes 1200 seconds.
							int min = Integer.parseInt(jianhuTime.substring(0,
									jianhuTime.indexOf(":"))); // 转换成分钟
							int sec = Integer.parseInt(jianhuTime
									.substring(jianhuTime.indexOf(":") + 1)); // 去掉了冒号

							if (blPFetalheartmonitor.getMovement_number() != null
									&& !blPFetalheartmonitor
											.getMovement_number().equals("")) {

								tv_taidongnumber_history
										.setText(blPFetalheartmonitor
												.getMovement_number());
								Taidongcishu = Integer
										.parseInt(tv_taidongnumber_history
												.getText().toString()); // 胎动次数，用来判断arrs有没有值
							} else {
								tv_taidongnumber_history.setText("0");
							}
							// If any movement coordinate fails to parse, the exception is
							// swallowed and arrs keeps its previous value; dataHeji reads arrs
							// only when Taidongcishu is not 0.
							taidongzuobiao = blPFetalheartmonitor
									.getFetal_position().split(","); // 胎动坐标的数组集合(不连续的)
							try {
								arrs = StringToInt(taidongzuobiao);// 变成int形的数组
							} catch (NumberFormatException e) {
							}
							NowTime = min * 60 + sec;

							// 转换胎心数据
							String[] strarray = Taixinshuju.split(",");

							arr = StringToInt(strarray);
							// Samples per second: for 2401 samples over 1200 s, everyTime is (2401
							// - 1) / 1200 = 2.
							everyTime = StringUtil.division(arr.length - 1,
									NowTime, 5);
							// 两点间的径向距离
							everyDianJuli = StringUtil.division(
									HistoryView.screenWidth / 3,
									everyTime * 60, 5);
							everyChangliang = StringUtil.division(
									HistoryView.screenWidth / 3,
									everyTime * 60, 5);
							// Drawn curve length in pixels; with 2401 samples, screenWidth 1080
							// and everyTime 2, spacing is 360 / 120 = 3 px, so lineWidth is 2400 *
							// 3 = 7200. One minute of samples therefore spans a third of the
							// screen.
							lineWidth = (int) ((arr.length - 1) * everyDianJuli);
							// The view gets twice the point spacing because dataHeji draws every
							// second sample.
							mView.setWide(everyDianJuli * 2);
							// From here on, ACTION_MOVE events scroll the curve.
							loading = 1;
							taiXinEveryMethod
									.doctorNoKeyInsertData(
											blPFetalheartmonitor.getImgfilepath(),
											blPFetalheartmonitor
													.getMovement_number(),
											blPFetalheartmonitor
													.getMonitortime(),
											blPFetalheartmonitor
													.getFetal_position(),
											blPFetalheartmonitor
													.getSoundfilepath(),
											blPFetalheartmonitor
													.getCreat_time(),
											isZixun, Taixin);// 远程胎心相关数据，添加到数据库中

							// Message 0 draws the curve; message 2 then starts the audio download
							// for the fetched sound path.
							Message msg1 = new Message();
							msg1.what = 0;
							savehandler.sendMessage(msg1);

							Message message = Message.obtain();
							message.what = 2;
							savehandler.sendMessage(message);

						} else {
							Utils.showToast(context, "上传失败");
						}

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onCancelled() {

					}
				});
	}

	/**
	 * Hands the beat list to mView, then adds every second sample of arr as a beat and marks the
	 * beats that hold a fetal movement.
	 */
	public void dataHeji() {
		try {
			// 接收整个胎心数据，等到UI界面注册监听事件后调用addbeat（）方法进行更新整个控件数据
			mView.setDataList(dataList);
		} catch (NullPointerException e) {
		}

		// Stepping by two halves the number of drawn beats; mView.setWide uses twice the sample
		// spacing to match.
		for (int i = 0; i < arr.length; i += 2) {
			tdata = new Listener.TimeData(arr[i]);
			mView.addBeat(tdata);

			// 遍历胎动坐标数组，给arr数组中的对应数值添加胎动图标

			if (Taidongcishu != 0) {
				for (int k = 0; k < Taidongcishu; k++) {
					// A movement coordinate is multiplied by 1.7 and rounded half-up, so 10
					// becomes 17. It marks the drawn beat that holds that sample: i is always
					// even, so the sample index is rounded down to even. arrs must hold at least
					// Taidongcishu entries. Going through String.valueOf keeps the double's
					// shortest decimal form, so rounding is not thrown off by binary fractions.
					if (i == new BigDecimal(
							String.valueOf(arrs[k] * 1.7)).setScale(0, BigDecimal.ROUND_HALF_UP)
							.intValue() / 2 * 2) {
						mView.addSelfBeat();
					}
				}
			}

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			rawX = (int) event.getRawX();
			rawY = (int) event.getRawY();
			lastX = rawX;

			
			// Touching during playback stops the marker timer so the drag can move the curve;
			// ACTION_UP restarts it if ifplay is still true.
			if (ifplay == true) { // 判断触摸屏幕的时候，音频有没有播放
																// ；
				TimerTasks.cancel();
				TimerTasks = null;

				timer.cancel();
				timer.purge();
				timer = null;

			}

			Log.d("down", "down" + String.valueOf(mView.getScrollX()));

			break;
		case MotionEvent.ACTION_UP:
			if (Twoorone == 1) {
				// 单点触碰屏幕,何时结束缩放操作
				suofang();
			}
			// Scrolling past either end springs back: for scrollX -40 it scrolls by 40, and for
			// 7300 with lineWidth 7200 it scrolls by -100.
			if (mView.getScrollX() < 0) {
				mView.smoothScrollBy(-mView.getScrollX(), 0);
			} else if (mView.getScrollX() > lineWidth) {
				mView.smoothScrollBy(-(mView.getScrollX() - lineWidth), 0);
			}

			// Converts the marker index into an audio offset in milliseconds: index 100 with
			// oneTime 0.5 gives 50000 ms; before oneTime is set the offset is 0.
			huadongTime = new BigDecimal(
					String.valueOf(HualeJigedian * oneTime * 1000)).setScale(0,
					BigDecimal.ROUND_HALF_UP).intValue();

			player.seekTo(huadongTime); // 跳到相应的毫秒数；
			if (ifplay == true) {
				playHuadong(); // 抬起后继续播放
			}
			// Clears the two-finger flag so the next drag scrolls again instead of zooming.
			Twoorone = 0;// 松开屏幕后，判断输入值复位；
			Log.d("up", "up" + String.valueOf(mView.getScrollX()));
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags do nothing until a record has been parsed and loading is 1.
			if (loading == 1) {

				getGestures(event);
				rawX = (int) event.getRawX();
				rawY = (int) event.getRawY();
				int offsetX = rawX - lastX;
				// Scroll offset before this move; it decides below whether the curve may follow
				// the finger.
				pianyiliang = mView.getScrollX(); // 记录偏移量

				// Only one-finger drags scroll; during a pinch getGestures only updates scale, and
				// ACTION_UP applies it.
				if (Twoorone == 0) {
					// 列表没有滑到边界值，跟随手指实时移动
					if (pianyiliang >= 0 && pianyiliang <= lineWidth) {
						// 这里的mViews.smoothScrollBy(-offsetX, 0);跟随手指的滑动而滑动
						mView.smoothScrollBy(-offsetX, 0);
						try {
							// The sample under the marker is scroll offset / spacing, rounded
							// half-up: scrollX 300 with spacing 3 gives index 100, whose value is
							// shown as the heart rate.
							int zhuanzhanTime = new BigDecimal(String
									.valueOf(StringUtil.division(
											mView.getScrollX(), everyDianJuli, 5)))
									.setScale(0, BigDecimal.ROUND_HALF_UP)
									.intValue();
							HualeJigedian = new BigDecimal(String
									.valueOf(StringUtil.division(
											mView.getScrollX(), everyDianJuli,
											5))).setScale(0,
									BigDecimal.ROUND_HALF_UP).intValue();
							tv_taixinlvnumbers
									.setText(String.valueOf(arr[zhuanzhanTime]));

							// geshihuaTime turns the index into clock time, so index 100 at 0.5 s
							// per sample shows 00:50.
							geshihuaTime(zhuanzhanTime); // 格式化计时器时间

						} catch (ArithmeticException e) {

						}
					} else if (pianyiliang > lineWidth && -offsetX < 0) {
						// 列表已经滑到终点，如果继续滑动是反方向滑动，则移动列表
						mView.smoothScrollBy(-offsetX, 0);

					} else if (pianyiliang < 0 && -offsetX > 0) {
						// 列表已经滑到起点，如果继续滑动是反方向滑动，则移动列表
						mView.smoothScrollBy(-offsetX, 0);
					}
				}
			}
			Log.d("move", "move" + String.valueOf(mView.getScrollX()));
			break;
		default:

			break;
		}
		// lastX is refreshed after every event, so each MOVE offset is measured from the previous
		// event.
		lastX = rawX;
		return true;
	}

	private void getGestures(MotionEvent event) {
		// With two or more pointers, the distance between the first two is compared with the last
		// accepted distance to get a scale factor.
		if (event.getPointerCount() >= 2) {
			Twoorone = 1;
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			float fingerSpace = (float)Math.sqrt(x * x + y * y);
			// The first two-finger event only records the baseline distance.
			if (mFingerSpace == 0f) {
				mFingerSpace = fingerSpace;
			} else if (System.currentTimeMillis() - mStartTime
					> 100) {
				float moveDistance = fingerSpace - mFingerSpace;
				if (Math.abs(moveDistance) > MIN_MOVE_DISTANCE) {
					// scale above 1 means the fingers moved apart: 200 px growing to 260 px gives
					// 1.3, which suofang treats as zoom in.
					scale = fingerSpace / mFingerSpace;
					Log.d("scale", String.valueOf(scale));
					mStartTime = System.currentTimeMillis();
					rawX = (int) event.getX();
					rawY = (int) event.getY();
					mFingerSpace = fingerSpace;

				}
			}

		}
	}

	/**
	 * Parses each token with Integer.parseInt; a token that is not an integer throws
	 * NumberFormatException to the caller.
	 */
	public int[] StringToInt(String[] arrs) {
		int ints[] = new int[arrs.length];
		for (int i = 0; i < arrs.length; i++) {

			ints[i] = Integer.parseInt(arrs[i]);
		}
		return ints;
	}

	// 接收完成图片后，在子线程中下载声音文件
	public void DownLoad(final URL url) {
		// The download runs on its own thread after a two-second wait, and saves the body to a new
		// file named by the current time in milliseconds with a .wav suffix.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(2000);
					String DIR_ROOT = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/luckcome/data/";
					String fileName = System.currentTimeMillis() + ".wav";
					File file = new File(DIR_ROOT);
					if (!file.exists()) {
						file.mkdirs();
					}
					files = new File(file.getAbsolutePath(), fileName);
					FileOutputStream fileoutputstream = new FileOutputStream(
							files);// 建立文件输出流

					HttpURLConnection http = (HttpURLConnection) url
							.openConnection();
					http.setRequestMethod("GET");
					// The 5-second limit applies only to connecting; reading has no timeout set
					// here.
					http.setConnectTimeout(5000);
					LogUtils.d("" + http.getResponseCode());
					// Only an HTTP 200 reply writes the file and enables playback; any other code
					// or exception leaves isplay unchanged, so the play button keeps showing the
					// wait message.
					if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputstream = http.getInputStream();
						byte[] data = WebTools.getData(inputstream);
						fileoutputstream.write(data);
						// These fields are written from the download thread and read on the main
						// thread when play is clicked.
						isplay = 1;
						voiceLocation = files.getAbsolutePath();
						LogUtils.d("下载文件后的声音的路径为:files.getAbsolutePath()=====" +
								files.getAbsolutePath() + "TaiXin=====" + Taixin);
						// The local path is stored in the database, so a later visit finds the
						// file and skips the download.
						taiXinEveryMethod.UpdateShengYin(
								files.getAbsolutePath(), Taixin);

						flag = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 自定义定时器
	 */
	public void timeThread() {
		// mlTimerUnit is fixed at 100, so the 100 ms mode and its initial label are chosen.
		if (1000 == mlTimerUnit) {
			settingTimerUnitFlg = SETTING_SECOND_ID;
			times_tv.setText(R.string.init_time_second);
		} else if (100 == mlTimerUnit) {
			settingTimerUnitFlg = SETTING_100MILLISECOND_ID;
			times_tv.setText(R.string.init_time_100millisecond);
		}

		handlerTime = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					// Playback stops once the clock text equals the total monitoring time, so both
					// must use the same "mm:ss" format.
					if (times_tv.getText().toString().equals(jianhuTime)) {
						stop();
					} else {
						mlCount++;
						int times = 0;
						if (SETTING_SECOND_ID == settingTimerUnitFlg) {
							times = (int) mlCount;
						} else if (SETTING_100MILLISECOND_ID == settingTimerUnitFlg) {
							// In 100 ms mode ticks are tenths of a second: mlCount 125 gives 12
							// seconds, shown as 00:12.
							times = (int) (mlCount / 10);
						}

						int mins = times / 60;
						int secs = times % 60;

						// 如果大于10 则显示的就是两位数
						try {
							if (SETTING_SECOND_ID == settingTimerUnitFlg) {
								times_tv.setText(String.format("%1$02d:%2$02d",
										mins, secs));
							} else if (SETTING_100MILLISECOND_ID == settingTimerUnitFlg) {
								times_tv.setText(String.format("%1$02d:%2$02d",
										mins, secs));
							}
						} catch (Exception e) {
							// If formatting fails, the time is shown without zero padding.
							times_tv.setText(mins + ":" + secs);
							e.printStackTrace();
						}

					}

					break;
				default:
					break;
				}

				super.handleMessage(msg);
			};
		};
	}

	/**
	 * 开始
	 */
	public void startTime() {
		// A new Timer is started only when none is running, so repeated calls do not stack clocks.
		if (this.time == null) {
			if (this.task == null) {
				task = new TimerTask() {
					public void run() {

						// The Message is built on the Timer thread and handled by handlerTime on
						// the main thread.
						if (msg == null) {
							msg = new Message();
						} else {
							msg = Message.obtain();
						}
						msg.what = 1;
						handlerTime.sendMessage(msg);
					}
				};
			}

			// A daemon Timer, so its thread does not keep the process alive; the first tick comes
			// after one period.
			time = new Timer(true);
			time.schedule(task, mlTimerUnit, mlTimerUnit); // 延时mlTimerUnit后，每mlTimerUnit毫秒发送消息一次

		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		// Cancels the task and timer and drops any pending tick messages so the clock cannot
		// advance after stopping.
		if (time != null) {
			this.task.cancel(); // 将原任务从队列中移除
			this.task = null;

			this.time.cancel();
			this.time.purge();
			time = null;

			handlerTime.removeMessages(msg.what);
		}

		// Resets the count and label to zero; playback then starts again from 00:00 on the clock.
		mlCount = 0;

		bIsRunningFlg = false;

		if (SETTING_SECOND_ID == settingTimerUnitFlg) {
			times_tv.setText(R.string.init_time_second);
		} else if (SETTING_100MILLISECOND_ID == settingTimerUnitFlg) {
			times_tv.setText(R.string.init_time_100millisecond);
		}

	}

	/**
	 * 打断播放，记录暂停时的计时器时间及位置坐标
	 */
	public void daduan() {
		// Reads the shown clock back as seconds, so the pause position is taken from what the user
		// sees.
		String s = times_tv.getText().toString();
		int min = Integer.parseInt(s.substring(0, s.indexOf(":"))); // 转换成分钟
		int sec = Integer.parseInt(s.substring(s.indexOf(":") + 1)); // 去掉了冒号
		NowTime2 = min * 60 + sec;

		TimerTasks.cancel();
		TimerTasks = null;

		timer.cancel();
		timer.purge();
		timer = null;
		// 根据计时器时间算出当前所在的点
		double arrIndeske = StringUtil.division(NowTime2, oneTime, 5);
		HualeJigedian = new BigDecimal(String.valueOf(arrIndeske)).setScale(0,
				BigDecimal.ROUND_HALF_UP).intValue();

		task.cancel();
		time.cancel();
		task = null;
		time = null;

		handlerTime.removeMessages(msg.what);

		bt_play.setText("播放");

		player.pause();
		ifplay = false;

	}

	// 格式化时间
	public void geshihuaTime(int zhuanhuanTime) {

		// oneTime is refreshed here because a drag can happen before playback has ever set it.
		oneTime = StringUtil.division(1, everyTime, 5);

		huadongTimes = new BigDecimal(String.valueOf(zhuanhuanTime * oneTime))
				.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

		int mins = huadongTimes / 60;
		int secs = huadongTimes % 60;

		// mlCount is kept in tenths so the clock continues from the dragged time when playback
		// starts.
		mlCount = huadongTimes * 10;
		// 如果大于10 则显示的就是两位数
		times_tv.setText(String.format("%1$02d:%2$02d", mins, secs));

	}

	// 本地有数据则直接绘制，否则从服务器加载
	public void checkInitDataQueryIsNull(
			BlPFetalheartmonitor doctorQueryData) {

		// A stored record is parsed the same way as a server reply; a missing record is fetched
		// with RecSmsToPost.
		if (doctorQueryData != null) {
			Utils.showToast(context, "加载曲线中......");
			times_tv1.setText("/" + doctorQueryData.getMonitortime());
			// 加载该的胎心坐标
			Taixinshuju = doctorQueryData.getImgfilepath();
			// 找到正确的胎心监护仪器录音音频路径
			sounds = doctorQueryData.getSoundfilepath();
			LogUtils.d("本地数据库的sounds=" + sounds);
			locationSounds = sounds;
			jianhuTime = doctorQueryData.getMonitortime();
			LogUtils.d(jianhuTime);
			int min = Integer.parseInt(jianhuTime.substring(0,
					jianhuTime.indexOf(":"))); // 转换成分钟
			int sec = Integer.parseInt(jianhuTime.substring(jianhuTime
					.indexOf(":") + 1)); // 去掉了冒号

			if (doctorQueryData.getMovement_number() != null
					&& !doctorQueryData.getMovement_number().equals("")) {

				tv_taidongnumber_history.setText(doctorQueryData
						.getMovement_number());
				Taidongcishu = Integer.parseInt(tv_taidongnumber_history
						.getText().toString()); // 胎动次数，用来判断arrs有没有值
			} else {
				tv_taidongnumber_history.setText("0");
			}
			taidongzuobiao = doctorQueryData.getFetal_position().split(","); // 胎动坐标的数组集合(不连续的)
			try {
				arrs = StringToInt(taidongzuobiao);// 变成int形的数组
			} catch (NumberFormatException e) {
			}
			NowTime = min * 60 + sec;

			// 转换胎心数据
			String[] strarray = Taixinshuju.split(",");

			arr = StringToInt(strarray);
			everyTime = StringUtil.division(arr.length - 1, NowTime, 5);
			// 两点间的径向距离
			everyDianJuli = StringUtil.division(HistoryView.screenWidth / 3,
					everyTime * 60, 5);
			everyChangliang = StringUtil.division(HistoryView.screenWidth / 3,
					everyTime * 60, 5);
			lineWidth = (int) ((arr.length - 1) * everyDianJuli);
			mView.setWide(everyDianJuli * 2);
			loading = 1;
			// 判断胎心数据中的音频文件是否存在
			File file = new File(sounds == null ? "" : sounds);
			// 音频路径如果存在(不为空，且文件不存在)
			if (sounds != null && !sounds.isEmpty() && !file.exists()) {
				RecSmsToPost();
			} else {
				// 给路径赋值用于播放
				if (sounds != null) {
					voiceLocation = sounds;
					isplay = 1;
				}

				Message msg = new Message();
				msg.what = 0;
				savehandler.sendMessage(msg);
			}

		} else {
			// 数据加载失败，重新加载
			RecSmsToPost();// 从服务器重新加载数据
		}

	}

	// 查找数据库中的该院胎心监护仪器是否有保存；有，则不重新加载；没有则重新加载
	public BlPFetalheartmonitor initDataQuery() {
		// Returns the stored record for Taixin, or null when none is found, which makes
		// checkInitDataQueryIsNull load it from the server.
		return taiXinEveryMethod.DoctorQueryData(Taixin);
	}

	// 初始化方法类
	public void initDataBase() {
		// Creates the database helper used by the lookups, inserts and updates on this screen.
		taiXinEveryMethod = new TaiXinEveryMethod(context);
	}

	// 初始化数据

	private Handler savehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Work from background threads and timers is posted here so views change on the main
			// thread: 0 draws, 1 shows TextCanshu, 2 downloads audio, 4 loads the record.
			switch (msg.what) {
			case 0:
				dataHeji();
				break;
			case 1:
				tv_taixinlvnumbers.setText(TextCanshu);
				break;
			case 2:
				try {
					// With no sound path nothing is downloaded, but isplay still becomes 1.
					if (sounds != null) {
						URL url = new URL(GlobalVar.MedicalUrl + sounds);
						DownLoad(url);// 开启子线程，下载声音文件
					} else {
						isplay = 1;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				break;
			// Message 4 creates the database helper first, since the lookup needs it.
			case 4: {
				initDataBase();
				BlPFetalheartmonitor doctorQueryData = initDataQuery();
				checkInitDataQueryIsNull(doctorQueryData);
			}
			}

		}

	};

	/**
	 * 播放开始
	 * 
	 * @param locationFile
	 *            参数：播放路径地址
	 */
	public void playLocation(String locationFile) {

		// oneTime is seconds per sample and OneTime is milliseconds per sample: 2 samples per
		// second gives 0.5 s and 500 ms, the period of the marker timer.
		oneTime = StringUtil.division(1, everyTime, 5);// 每个数据点对应的秒数
		// 取整得到每个数据点对应的毫秒数
		OneTime = new BigDecimal(String.valueOf(oneTime * 1000)).setScale(0,
				BigDecimal.ROUND_HALF_UP).intValue();
		// Start offset in the audio, taken from the marker index so playback begins where the
		// curve was dragged or paused.
		huadongTime = new BigDecimal(String.valueOf(
				HualeJigedian * oneTime * 1000)).setScale(0,
				BigDecimal.ROUND_HALF_UP).intValue();

		// Both timers start before the play or pause check; the pause branch below cancels them
		// again.
		startTime(); // 开启计时器、心跳滑动(记录计时器实时时间+滑动同时执行)

		playHuadong(); // 开启滑动

		if (ifplay == false) {
			bt_play.setText("暂停");
			// The player is reset and prepared only on the first play; a prepare failure is only
			// printed.
			if (iffirst == false) {
				player.reset();
				try {
					player.setDataSource(locationFile);
					player.prepare();
					player.seekTo(huadongTime);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				iffirst = true;
			}
			player.start();
			ifplay = true;
		} else if (ifplay == true) {
			// The pause branch repeats daduan: it saves the clock time as a sample index, cancels
			// both timers and pauses the audio.
			String s = times_tv.getText().toString();
			int min = Integer.parseInt(s.substring(0, s.indexOf(":"))); // 转换成分钟
			int sec = Integer.parseInt(s.substring(s.indexOf(":") + 1)); // 去掉了冒号
			NowTime2 = min * 60 + sec;
			TimerTasks.cancel();
			TimerTasks = null;

			timer.cancel();
			timer.purge();
			timer = null;
			// 根据计时器时间算出当前所在的点
			double arrIndeske = StringUtil.division(NowTime2, oneTime, 5);
			HualeJigedian = new BigDecimal(String.valueOf(arrIndeske))
					.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

			task.cancel();
			time.cancel();
			task = null;
			time = null;

			handlerTime.removeMessages(msg.what);

			bt_play.setText("播放");

			player.pause();
			ifplay = false;

		}

	}

	/**
	 * 播放胎心滑动 一直开始执行，不进行暂停；
	 */
	public void playHuadong() {

		// Each tick moves the marker one sample, updates the shown rate through message 1 and
		// keeps huadongTime matched to the marker.
		TimerTasks = new TimerTask() {

			@Override
			public void run() {
				// This holds while HualeJigedian is below arr.length; when it reaches the end, the
				// timer is cancelled and the index goes back to 0.
				if (HualeJigedian != arr.length
						&& HualeJigedian <= arr.length) {
					HualeJigedian++;
					// Marker x is (index + 1) * spacing rounded half-up: index 100 with spacing 3
					// gives 303.
					arrIndesk = new BigDecimal(String.valueOf(everyDianJuli
							+ HualeJigedian * everyDianJuli)).setScale(0,
							BigDecimal.ROUND_HALF_UP).intValue();
					mView.scrollEnd(arrIndesk); // 改变realLine的坐标
					try {
						// At the last step the index equals arr.length; the out-of-range read is
						// caught and TextCanshu keeps its previous value.
						TextCanshu = String.valueOf(arr[HualeJigedian]);
					} catch (IndexOutOfBoundsException e) {
					}

					huadongTime = new BigDecimal(String.valueOf(
							HualeJigedian * oneTime * 1000))
							.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

					Message msg = new Message();
					msg.what = 1;
					savehandler.sendMessage(msg);

				} else {
					TimerTasks.cancel();
					TimerTasks = null;

					timer.cancel();
					timer.purge();
					timer = null;
					HualeJigedian = 0;

				}
			}
		};

		if (timer == null) {
			timer = new Timer();
		}
		// First tick after one second, then one tick per sample period OneTime, which is 0 until
		// playLocation sets it.
		timer.schedule(TimerTasks, 1000, OneTime);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back stops the audio and closes the screen; the key event is still passed on to the
			// superclass.
			player.stop();
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume can run before savehandler handles message 4, so the helper is created here if
		// it is still null.
		if (null == taiXinEveryMethod) {
			taiXinEveryMethod = new TaiXinEveryMethod(context);
		}
		BlPFetalheartmonitor doctorQueryData = taiXinEveryMethod
				.DoctorQueryData(Taixin);
		if (doctorQueryData != null) {

			doctorQueryData.getIscheck();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = 0;
	}

	/**
	 * 放大，缩小方法
	 */
	public void suofang() {
		// everyChangliang is the base spacing, and everyDianJuli is always the base, half or
		// quarter of it; pinching apart moves one step toward the base, pinching together one step
		// toward the quarter.
		if (scale > 1) {
			if (everyDianJuli == everyChangliang) {
				everyDianJuli = StringUtil.division(HistoryView.screenWidth / 3,
						everyTime * 60, 5);
				mView.setWide(everyDianJuli * 2);
				mView.setShujubili(1);
				lineWidth = (int) ((arr.length - 1) * everyDianJuli);
				showTextToast("已是最大比例");
			} else if (everyDianJuli == everyChangliang / 2) {
				everyDianJuli = StringUtil.division(HistoryView.screenWidth / 3,
						everyTime * 60, 5);
				mView.setWide(everyDianJuli * 2);
				mView.setShujubili(1);
				lineWidth = (int) ((arr.length - 1) * everyDianJuli);
				showTextToast("x4");
			} else if (everyDianJuli == everyChangliang / 4) {
				everyDianJuli = StringUtil.division(HistoryView.screenWidth / 3,
						everyTime * 60, 5) / 2;
				mView.setWide(everyDianJuli * 2);
				mView.setShujubili(2);
				lineWidth = (int) ((arr.length - 1) * everyDianJuli);
				showTextToast("x2");
			}
			mView.invalidate();
		} else {
			// Each step recomputes lineWidth so the scroll limits match the new curve length, and
			// passes the matching ratio 1, 2 or 4 to setShujubili.
			if (everyDianJuli == everyChangliang) {
				everyDianJuli = StringUtil.division(HistoryView.screenWidth / 3,
						everyTime * 60, 5) / 2;
				mView.setWide(everyDianJuli * 2);
				mView.setShujubili(2);
				lineWidth = (int) ((arr.length - 1) * everyDianJuli);
				showTextToast("x2");
			} else if (everyDianJuli == everyChangliang / 2) {
				everyDianJuli = StringUtil.division(HistoryView.screenWidth / 3,
						everyTime * 60, 5) / 4;
				mView.setWide(everyDianJuli * 2);
				mView.setShujubili(4);
				lineWidth = (int) ((arr.length - 1) * everyDianJuli);
				showTextToast("x1");
			} else if (everyDianJuli == everyChangliang / 4) {
				everyDianJuli = StringUtil.division(HistoryView.screenWidth / 3,
						everyTime * 60, 5) / 4;
				mView.setWide(everyDianJuli * 2);
				mView.setShujubili(4);
				lineWidth = (int) ((arr.length - 1) * everyDianJuli);

				showTextToast("已是最小比例");
			}
			mView.invalidate();
		}
	}

	private String usersIdIsEmpty() {
		// When no user id is stored, a notice is shown, but the screen stays open and the empty
		// value is returned.
		String users_Id = SharedPreferencesUtils.getUserId(context);
		LogUtils.d("users_Id=" + users_Id);
		if (users_Id == null || users_Id.isEmpty() || users_Id == "") {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("百灵胎心监护提示");
			builder.setMessage("用户信息丢失,请重新登录");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			builder.show();

		}

		return users_Id;
	}

	// 上传音频，创建日志信息
	public void upLoadAll() {
		// Uploads only if the record is in the local database, since its sound path and id come
		// from there.
		BlPFetalheartmonitor doctorQueryData = taiXinEveryMethod.DoctorQueryData(Taixin);
		if (doctorQueryData != null) {
			upLoad(doctorQueryData);
		}
	}

	static class WebTools {
		public static byte[] getData(InputStream inputStream) throws Exception {
			// Reads the stream to its end in 5000-byte chunks and returns the whole body in
			// memory.
			byte[] data = new byte[5000];
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			int len = 0;
			while ((len = inputStream.read(data)) != -1) {
				bytearrayoutputstream.write(data, 0, len);
			}
			return bytearrayoutputstream.toByteArray();
		}
	}

	private void upLoad(final BlPFetalheartmonitor blPFetalHeartMonitor) {
		// The record's sound path is the file that gets uploaded.
		final String filePath = blPFetalHeartMonitor.getSoundfilepath();

		final AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {

			@Override
			protected void onPreExecute() {
				// onPreExecutes creates dialog and mProgress, which onProgressUpdate and
				// onPostExecute use later.
				onPreExecutes();

			}

			@Override
			protected Integer doInBackground(Void... params) {

				// The multipart body is written by hand: boundary line, part header, blank line,
				// file bytes, then the closing boundary.
				String end = "\r\n";
				String twoHyphens = "--";
				String boundary = "*****";
				// A null path becomes "" only for the name split; new File(null) below throws, and
				// the catch turns that into result 0.
				String filepath = filePath == null ? "" : filePath;
				String strings[] = filepath.split("/");
				int i = strings.length;
				StringBuffer b = new StringBuffer();
				int result = 0;
				try {
					URL url = new URL(GlobalVar.TXUrl
							+ "fetalbeats/BlPFetalheartmonitor/UpdateBlPFetalheartmonitor.action?fetalheartmonitor_id="
							+ blPFetalHeartMonitor.getFetalheartmonitor_id());
					LogUtils.d("sssssss="+blPFetalHeartMonitor.getFetalheartmonitor_id());
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					/* 允许Input、Output，不使用Cache */
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					/* 设置传送的method=POST */
					con.setRequestMethod("POST");
					/* setRequestProperty */
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Content-Type",
							"multipart/form-data;" + "boundary=" + boundary);
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					/* 设置DataOutputStream */
					DataOutputStream ds = new DataOutputStream(
							con.getOutputStream());
					// The uploaded name is a random UUID, "_" and the last path segment,
					// URL-encoded: "/x/y/a.wav" becomes "<uuid>_a.wav".
					String photoName = UUID.randomUUID().toString();
					String midPhotoStr;
					if (photoName != "" && !"".equals(photoName)
							&& photoName != null) {
						midPhotoStr = photoName + "_";
						midPhotoStr = midPhotoStr + strings[i - 1];
						photoName = midPhotoStr;
						photoName = Utils.URLEncodingString(photoName);
					} else {
						photoName = Utils.URLEncodingString(strings[i - 1]);
					}
					photoPath = photoName;
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data; name=\"file\";"
							+ "filename=\""
							+ photoName
							+ "\""
							+ end);
					ds.writeBytes(end);

					File file = new File(filePath);
					long file_length = file.length();
					FileInputStream fStream = new FileInputStream(filePath);
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					int count = 0;
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
						count += length;
						if (file_length > 0) {
							// Progress is a whole percent of the file sent, held at 99 so the bar
							// never reaches 100 before the server has replied.
							int prec = (int) (((float) count / file_length) * 100F);
							if (prec == 100) {
								// 防止超过100%
								prec = 99;
							}
							publishProgress(prec);
						}
					}
					ds.writeBytes(end);
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

					fStream.close();
					ds.flush();
					/* 取得Response内容 */
					InputStream is = con.getInputStream();
					// The reply is read byte by byte as characters and parsed as JSON; only
					// "success": true gives result 1.
					int ch;
					while ((ch = is.read()) != -1) {
						b.append((char) ch);
					}
					ds.close();
					if (!b.toString().equals("")) {
						JSONObject resultJson = new JSONObject(b.toString());
						if (resultJson.getBoolean("success")) {
							resultJson.getString("result");
							result = 1;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(Integer results) {
				// On success the disclaimer page opens with the user id and monitor id in its URL.
				if (results == 1) {
					dialog.dismiss();
					Intent intent = new Intent(context,
							GeneralActivity.class);
					intent.putExtra("URL", GlobalVar.TXUrl
							+ "fetalbeats/BlPFetalheartmonitor/disclaimer.action?userId="
							+ usersId + "&fetalheartmonitor_id=" + Taixin);
					intent.putExtra("hideTitle", "患者免责声明页面");
					startActivity(intent);

				} else {
					// On failure the dialog offers a retry through upLoadAll, or closes this
					// screen.
					dialog.dismiss();
					AlertDialog.Builder ab = new AlertDialog.Builder(
							GravadaHistoryDoctorActivity.this);
					ab.setTitle("提示");
					ab.setMessage("咨询失败,请检查网络后重新咨询");
					ab.setPositiveButton("继续咨询",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									upLoadAll();
								}
							});
					ab.setNegativeButton("放弃",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});

					ab.show();
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {

				// Shows the percent published from doInBackground.
				mProgress.setProgress(values[0]);
			}
		};

		// The task runs on a new cached thread pool, not the default serial executor.
		task.executeOnExecutor(Executors.newCachedThreadPool());

	}

	public void onPreExecutes() {
		// The dialog cannot be cancelled by back or by an outside touch, so the user waits until
		// onPostExecute dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在保存中...请勿操作");

		View v = LayoutInflater.from(context).inflate(R.layout.dialogview,
				null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		mProgress.startAnimation(hyperspaceJumpAnimation);
		builder.setView(v); // 主要是用这个不用添加XML，直接动态设置
		dialog = builder.create();
		dialog.setCancelable(false);// 设置点击屏幕Dialog不消失
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showTextToast(String msg) {
		// One Toast is reused, so quick zoom steps replace its text instead of queuing several
		// toasts.
		if (mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
}
