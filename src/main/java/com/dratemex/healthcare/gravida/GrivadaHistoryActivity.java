/*
 * Replays a stored fetal heart monitoring session. The heart-rate values in graList are drawn on a
 * horizontally scrolling MonitorTocoEcgViews, and the recorded sound file plays through a
 * MediaPlayer. A 100 ms clock timer and a per-point scroll timer keep the time label, the scroll
 * position and the heart-rate text moving together. Dragging turns the scroll offset into a point
 * index (HualeJigedian), which then sets the shown value, the clock and the player's seek
 * position, while pinching switches between three point spacings. The spacing and timing values
 * are computed only one second after drawing starts, and touch scrolling waits for them; a consult
 * button pauses playback, uploads the sound file as a multipart POST, then opens a disclaimer page
 * or offers a retry.
 */
package com.dratemex.healthcare.gravida;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.db.TaiXinEveryMethod;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.StringUtil;
import com.dratemex.healthcare.util.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class GrivadaHistoryActivity extends Activity {

    public static final int AMPLIFICATION = 7;
    public static final int NARROW = 8;
    public static final int PRESS = 1;
    private static final int SETTING_SECOND_ID = 102;
    private static final int SETTING_100MILLISECOND_ID = 103;
    private Button bt_play, bt_playaa;
    private TextView tvTime, tvTime1;
    private SeekBar seekbar_call;
    /**
     * Stays 0 until saveHandler has computed the spacing values. onTouchEvent ignores drags while
     * it is 0, because everyDianJuli and lineWidth would still be zero.
     */
    private int loading = 0;
    private Toast mToast = null;
    /**
     * Set to 1 when a move event carries two or more pointers. While it is 1, drag scrolling is
     * skipped, and ACTION_UP calls suofang and then resets it to 0.
     */
    private int Twoorone = 0;
    // 放大缩小的方法
    private long mStartTime; // 记录放大操作的起始时间
    float mFingerSpace = 0; // 存上次两点之间的距离
    private static final float MIN_MOVE_DISTANCE = 15; // 最小移动距离
    private float scale; // 缩放的比例
    /**
     * Base spacing, kept as the reference that suofang compares everyDianJuli against to find the
     * current zoom level.
     */
    double everyChangliang = 0; // 黄色点之间的距离
    int arrIndesk = 0; // arrIndesk 就是黄色小圆点在集合中的位置
    // 播放时间是 总时长的时间除以 集合的长度
    int huadongTime = 0; // 滑动的时间是当黄色点在集合中的位置的时间点
    // 黄色点的位置乘以 集合的长度除以总时长 （分钟）
    int huadongTimes = 0; // 滑动时的时间是 黄色点 乘以 集合的长度除以总时长 （分钟） 的时间
    /**
     * Index into graList of the point at the current position. Dragging, pausing and every
     * playback tick write it, and it becomes a player position as index * oneTime * 1000 ms.
     */
    private int HualeJigedian = 0;
    /**
     * Points per second, (graList.size() - 1) / NowTime; for example, 1201 values over 600 s give
     * 2.0.
     */
    double everyTime = 0; // 单位时间
    /**
     * Current pixel spacing between points: everyChangliang, half of it or a quarter of it,
     * depending on the zoom level.
     */
    double everyDianJuli = 0; // 点之间的距离
    private int pianyiliang = 0; // 偏移量
    private int ishuadong = 0; // 判断是否已经滑动 1滑动 0没有滑动
    private int isreturnScreen = 0; // 返回滚动栏的状态 返回前是滚动条在集合的几号位置点
    private int rawX = 0, rawY = 0, lastX = 0;
    private int offerstZ = 0;
    int offsetZ = 0;
    int lastMove = 0;
    int lastMoves = 0;
    int lastMovess = 0;
    int up = 0;
    int scollerX = 0;
    private int lastTime = 0;
    private AlertDialog dialog;
    int numCount = 0;
    private boolean isScool = false;
    private ProgressBar mProgress;
    private Context context;
    MonitorTocoEcgViews mView;
    float zuobiao;
    float zuobiao1;
    private LinkedList<Listener.TimeData> dataList;
    /**
     * Heart-rate values of the session, one per point. Back navigation clears it together with the
     * view.
     */
    public ArrayList<Integer> graList = GravadaList.run();
    // 时间的传递
    private long mlCount = 0;
    private long mlTimerUnit = 100;
    /**
     * Clock timer that drives the time label. It is separate from timer, which drives the scroll
     * during playback.
     */
    private Timer time = null;
    private TimerTask task = null;
    private Handler handlerTime = null;
    private Message msg = null;
    private boolean bIsRunningFlg = false;
    private int settingTimerUnitFlg = SETTING_100MILLISECOND_ID;
    private String musicName, zhujian, dataloction, data;
    private String TextCanshu; // 心跳率
    private String photoPath = ""; // 上传的文件名
    /**
     * True while the player is started. playLocation, daduan and the completion listener switch
     * it.
     */
    private boolean ifplay = false;
    private MediaPlayer player = null;
    File file;
    /**
     * Scroll timer for playHuadong. Every cancel sets it to null so that the next playHuadong
     * creates a new one, because a cancelled Timer accepts no further tasks.
     */
    Timer timer = new Timer();
    /**
     * Set once the data source is prepared, so later plays resume the player instead of resetting
     * it.
     */
    private boolean iffirst = false;
    private boolean isChanging = false;
    private int isPlay = 0;
    /**
     * Total scrollable width in pixels, (graList.size() - 1) * everyDianJuli. Drags are bounded to
     * the range 0..lineWidth.
     */
    int lineWidth;
    AudioManager audioManager;
    int screenWidth;
    private int[] arr = new int[0];
    int a = 0;
    int isRestart = 0;
    int iszixun = 0;
    int rawZ;
    private TimerTask mTimerTask;
    private Timer mTimer;
    private static final String MYTIMER_TAG = "MYTIMER_LOG";
    private TextView tv_taixinlvnumbers, tv_taidongnumbers;
    private ImageView Im_back;
    private Button bt_zixun;
    /**
     * Milliseconds per point, rounded. It is the period of the playback scroll timer.
     */
    int OneTime;
    BlueToothModel blueToothModel;
    /**
     * NowTime is the session length in seconds, taken from the intent. NowTime2 is the number of
     * seconds shown on the label when playback pauses.
     */
    int NowTime, NowTime2;
    private String[] taidongzuobiao;
    private int mPosition;
    // 胎动在集合中的坐标
    int[] arrs;
    private String usersId = "";
    /**
     * Seconds per point, 1 / everyTime. It stays 0 until geshihuaTime or playLocation computes it.
     */
    double oneTime;

    /**
     * Current task on the scroll timer. onTouchEvent also cancels it on touch down.
     */
    TimerTask TimerTasks = null;
    /**
     * Runs on the main thread. Message 0 shows the heart-rate value prepared by the scroll timer
     * thread; message 1 computes the spacing once the chart data is in.
     */
    private Handler saveHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    tv_taixinlvnumbers.setText(TextCanshu);
                    break;

                case 1:
                    // Points per second: the graList.size() - 1 gaps spread over NowTime seconds.
                    everyTime = StringUtil.division(graList.size() - 1, NowTime, 5);
                    // 求点之间的距离
                    everyDianJuli = StringUtil.division((MonitorTocoEcgViews.screenWidth / 3), everyTime * 60, 5);
                    // 求出黄点点的滑动距离这个量
                    everyChangliang = StringUtil.division((MonitorTocoEcgViews.screenWidth / 3), everyTime * 60, 5);
                    // 求整个显示的蓝色长条的长度
                    lineWidth = (int) ((graList.size() - 1) * everyDianJuli);
                    // Example: with screenWidth 1080 and 2 points per second, one minute (120
                    // points) spans 360 px. The spacing is then 3 px, and lineWidth for 1200 gaps
                    // is 3600.
                    MonitorTocoEcgViews.setWide(everyDianJuli);
                    // From here on onTouchEvent can scroll, because every spacing value above has
                    // been set.
                    loading = 1;
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * Reads the session from the intent: sound file path, record key, upload path, motion indices,
     * duration as mm:ss and motion count. init must run before the completion listener is set
     * because init creates the player, and arrs must be parsed before dataHeji reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gravida_history);
        context = this;
        dataList = new LinkedList<Listener.TimeData>();
        musicName = getIntent().getStringExtra("dataFile");// 声音文件
        zhujian = getIntent().getStringExtra("zhujian");// 主键
        dataloction = getIntent().getStringExtra("dataloction");// 声音文件路径
        // Runs before init and needs only context, which is set on the line above. It may show a
        // login notice and still return the empty value.
        usersId = usersIdIsEmpty();
        // 控件初始化
        init();
        taidongzuobiao = getIntent().getStringExtra("taidongzuobiao").split(","); // 胎动在集合的坐标，把字符串转化为数组
        // If any index is not a number, the exception is swallowed and arrs stays null. dataHeji
        // reads arrs only when the motion count is non-zero.
        try {
            arrs = StringToInt(taidongzuobiao); // 转成int数组
        } catch (NumberFormatException e1) {
        }

        file = new File(musicName);
        String timeText = getIntent().getStringExtra("time"); // 上个页面传递过来的时间
        // The time extra must be min:sec, so "10:00" gives NowTime 600. The same string is also
        // the value at which the running clock stops.
        int min = Integer.parseInt(timeText.substring(0, timeText.indexOf(":"))); // 分钟
        int miao = Integer.parseInt(timeText.substring(timeText.indexOf(":") + 1)); // 秒
        NowTime = min * 60 + miao; // 整个时间运行了多久
        tv_taidongnumbers.setText(getIntent().getStringExtra("taidong")); // 胎动次数
        // At the end of playback only the button text and the flag are reset. iffirst stays true,
        // so the next play starts the same prepared player again.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                bt_play.setText("播放");
                ifplay = false;
            }

        });
        dataHeji(); // 画图的赋值方法
        sounds(); // 控制音量的方法
        initDataBase();
    }

    /**
     * 初始化控件
     */
    public void init() {
        // Binds the views and creates the player and the clock handler. The click listeners use
        // fields that onCreate fills afterwards, such as file, and they can only fire after
        // onCreate has returned.
        mView = (MonitorTocoEcgViews) findViewById(R.id.view_gravida);
        tvTime = (TextView) findViewById(R.id.times_tv);
        bt_play = (Button) findViewById(R.id.bt_play);
        tvTime1 = (TextView) findViewById(R.id.times_tv1);
        bt_zixun = (Button) findViewById(R.id.bt_zixun);

        seekbar_call = (SeekBar) findViewById(R.id.seekbar_call);
        tv_taixinlvnumbers = (TextView) findViewById(R.id.tv_taixinlvnumbers);
        tv_taidongnumbers = (TextView) findViewById(R.id.tv_taidongnumbers);
        Im_back = (ImageView) findViewById(R.id.im_backs);
        Im_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the view and the data and stops the player before finishing; onKeyDown
                // does the same for the back key.
                mView.clear();
                graList.clear();
                player.stop();
                finish();
            }
        });
        // 音乐处理
        player = new MediaPlayer();

        bt_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Play works only when the sound file exists at the path taken from the intent.
                if (file.exists()) {
                    switch (v.getId()) {
                        case R.id.bt_play:
                            playLocation();
                            break;
                        default:
                            break;
                    }
                }

            }
        });
        bt_zixun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Consulting pauses playback first, then copies the upload path into data before
                // upLoadAll reads it.
                if (ifplay) {
                    daduan();
                }
                // 文件上传
                loadUP();
                upLoadAll();
            }
        });

        tvTime1.setText("/" + getIntent().getStringExtra("time"));

        // mlTimerUnit is fixed at 100, so the 100 ms branch is the one taken and each tick is a
        // tenth of a second.
        if (1000 == mlTimerUnit) {
            settingTimerUnitFlg = SETTING_SECOND_ID;
            tvTime.setText(R.string.init_time_second);
        } else if (100 == mlTimerUnit) {
            settingTimerUnitFlg = SETTING_100MILLISECOND_ID;
            tvTime.setText(R.string.init_time_100millisecond);
        }
        handlerTime = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // When the label reaches the session length from the intent, the clock
                        // stops and resets instead of counting on. This needs both strings to be
                        // in the same zero-padded mm:ss form.
                        if (tvTime.getText().toString().equals(getIntent().getStringExtra("time"))) {
                            stop();
                        } else {
                            mlCount++;

                            int totalSec = 0;
                            if (SETTING_SECOND_ID == settingTimerUnitFlg) {
                                totalSec = (int) mlCount;
                            } else if (SETTING_100MILLISECOND_ID == settingTimerUnitFlg) {
                                // Ticks to seconds: 1234 ticks of 100 ms give 123 s, shown as
                                // 02:03.
                                totalSec = (int) (mlCount / 10);
                            }
                            int min = totalSec / 60;
                            int sec = totalSec % 60;
                            try {
                                if (SETTING_SECOND_ID == settingTimerUnitFlg) {
                                    tvTime.setText(String.format("%1$02d:%2$02d", min, sec));
                                } else if (SETTING_100MILLISECOND_ID == settingTimerUnitFlg) {
                                    tvTime.setText(String.format("%1$02d:%2$02d", min, sec));
                                }
                            } catch (Exception e) {
                                tvTime.setText(min + ":" + sec);
                                e.printStackTrace();
                            }
                        }
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    /** 开始计时器 */
    public void startTime() {

        // Does nothing while a clock timer exists, so repeated play calls never start a second
        // one.
        if (time == null) {
            // 一个执行体，通过msg与主线程通信
            if (task == null) {
                task = new TimerTask() {
                    public void run() {
                        // 通过Message向主线程发送一个信息来改变时间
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
            // Daemon timer that first fires after mlTimerUnit ms and then every mlTimerUnit ms.
            time = new Timer(true);
            time.schedule(task, mlTimerUnit, mlTimerUnit);
        }
    }

    /** 停止计时器 */
    public void stop() {
        // Cancels the task and the timer and drops queued tick messages. The reset of the count,
        // the flag and the label below also runs when no timer exists.
        if (time != null) {
            task.cancel();
            task = null;
            time.cancel();
            time.purge();
            time = null;
            handlerTime.removeMessages(msg.what);
        }

        mlCount = 0;
        bIsRunningFlg = false;
        if (SETTING_SECOND_ID == settingTimerUnitFlg) {
            tvTime.setText(R.string.init_time_second);
        } else if (SETTING_100MILLISECOND_ID == settingTimerUnitFlg) {
            tvTime.setText(R.string.init_time_100millisecond);
        }
    }

    /**
     * One finger drags the chart and updates the index, the value and the clock; two fingers
     * record a pinch, which zooms on release. Touch down stops the playback scroll so it does not
     * move the chart under the finger, and release seeks the player and restarts the scroll if
     * playing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();
                lastX = rawX;
                if (ifplay && timer != null) {// 按下时停止滑动播放的定时器
                    TimerTasks.cancel();
                    TimerTasks = null;
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                Log.d("down", "down");
                break;
            case MotionEvent.ACTION_MOVE:
                if (loading == 1) {
                    getGestures(event);
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    // lastX is updated after every event, so offsetX is the movement since the
                    // previous event, not since touch down.
                    int offsetX = rawX - lastX; // offsetX
                    pianyiliang = mView.getScrollX();
                    if (Twoorone == 0) { // 在这里去点判断　当为大于两个点的时候不执行滑动的方法
                        // Inside 0..lineWidth the chart follows the finger. Outside that range the
                        // two else-if branches let through only a drag that moves the chart back
                        // toward it.
                        if (pianyiliang >= 0 && pianyiliang <= lineWidth) { // 正常滑动范围内
                            mView.smoothScrollBy(-offsetX, 0);
                            if (everyDianJuli != 0) {
                                try {
                                    // The index is the scroll offset divided by the spacing,
                                    // rounded half up: scrollX 100 at 3 px spacing gives 33.33, so
                                    // index 33.
                                    double dijigedian = StringUtil.division(mView.getScrollX(), everyDianJuli, 5); // 滑动位置除以点间距
                                    int Time = new BigDecimal(String.valueOf(dijigedian)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                    HualeJigedian = new BigDecimal(String.valueOf(dijigedian)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                    // Near the ends the rounded index can pass the last element;
                                    // the catch then leaves the value and the clock unchanged.
                                    tv_taixinlvnumbers.setText(String.valueOf(graList.get(Time)));
                                    geshihuaTime(Time);
                                    Log.d("距离", String.valueOf(everyDianJuli));
                                } catch (IndexOutOfBoundsException e) {

                                }
                            }
                        } else if (pianyiliang > lineWidth && -offsetX < 0) {
                            mView.smoothScrollBy(-offsetX, 0);
                        } else if (pianyiliang < 0 && -offsetX > 0) {
                            mView.smoothScrollBy(-offsetX, 0);
                        }
                        Log.d("move", "move");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                // A pinch ends in a single zoom step decided by the last recorded scale.
                if (Twoorone == 1) {
                    suofang();
                }
                // 限制滑动的边界
                if (mView.getScrollX() < 0) {
                    mView.smoothScrollBy(-mView.getScrollX(), 0);
                } else if (mView.getScrollX() > lineWidth) {
                    mView.smoothScrollBy(-(mView.getScrollX() - lineWidth), 0);
                }

                // Position in ms = index * seconds per point * 1000, so index 300 at 0.5 s per
                // point seeks to 150000 ms.
                huadongTime = new BigDecimal(String.valueOf(HualeJigedian * oneTime * 1000)).setScale(0, BigDecimal.ROUND_HALF_UP)
                        .intValue();
                player.seekTo(huadongTime); // 滑到当前时间点

                // The scroll timer was cancelled on touch down; playHuadong restarts it from the
                // new index.
                if (ifplay) {
                    playHuadong();
                }
                Twoorone = 0;
                Log.d("up", "up");
                break;
        }
        lastX = rawX;
        return true;
    }

    /** 画图大集合的转变 */
    public void dataHeji() {
        String taidong = getIntent().getStringExtra("taidong");
        // The motion count arrives as text and bounds the loop over arrs, so arrs must hold at
        // least that many indices.
        int taidongs = Integer.parseInt(taidong);
        mView.setDataList(dataList);
        // Each value becomes one beat on the view, in list order. An index listed in arrs adds a
        // motion marker right after its beat.
        for (int i = 0; i < graList.size(); i++) {
            Listener.TimeData tdata = new Listener.TimeData(graList.get(i));
            mView.addBeat(tdata);
            if (taidongs != 0) {
                for (int j = 0; j < taidongs; j++) {
                    if (i == arrs[j]) {
                        // 在这里判断若碰到胎动时加个判断
                        mView.addSelfBeat();
                    }
                }
            }
        }
        // 延时一秒后计算点间距
        new Thread() {
            public void run() {
                try {
                    // After the sleep, saveHandler case 1 computes the spacing on the main thread
                    // from NowTime and the list size.
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    saveHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /** 滑动 2 (播放暂停的时间滑动) */
    public void daduan() {

        String timeText = tvTime.getText().toString();
        int min = Integer.parseInt(timeText.substring(0, timeText.indexOf(":")));
        int miao = Integer.parseInt(timeText.substring(timeText.indexOf(":") + 1));
        // The paused position is read from the clock label: "02:30" gives 150 s, which is index
        // 300 at 0.5 s per point.
        NowTime2 = min * 60 + miao;
        // Stops the playback scroll so the index does not advance after the pause.
        if (timer != null) {
            TimerTasks.cancel();
            TimerTasks = null;
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // HualeJigedian is set here to the point at the displayed seconds, as in playLocation.
        HualeJigedian = new BigDecimal(String.valueOf(StringUtil.division(NowTime2, oneTime, 5))).setScale(0,
                BigDecimal.ROUND_HALF_UP).intValue();
        // 暂停播放
        if (time != null) {
            // Stops the clock but keeps mlCount and the label, so playing again continues from
            // this point.
            task.cancel();
            time.cancel();
            task = null;
            time = null;
            handlerTime.removeMessages(msg.what);
        }

        bt_play.setText("播放");
        player.pause();
        ifplay = false;
    }

    /** 把字符串的数组变为int的数组 */
    public int[] StringToInt(String[] arrs) {
        // Any entry that is not a number throws NumberFormatException to the caller.
        int[] ints = new int[arrs.length];
        for (int i = 0; i < arrs.length; i++) {
            ints[i] = Integer.parseInt(arrs[i]);
        }
        return ints;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back clears the view and the list and stops the player; the default key handling
            // then also runs.
            case KeyEvent.KEYCODE_BACK:
                mView.clear();
                graList.clear();
                player.stop();
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 赋值地址
     */
    public void loadUP() {

        // Must run before upLoadAll, which reads data.
        data = dataloction;
    }

    /**
     * 上传所用的到的数据的方法
     * */
    public void upLoadAll() {

        // Packs the upload path and the record key into a record for upLoad.
        BlPFetalheartmonitor blPFetalheartmonitor = new BlPFetalheartmonitor();
        blPFetalheartmonitor.setSoundfilepath(data);
        LogUtils.d("data=" + data);
        blPFetalheartmonitor.setFetalheartmonitor_id(zhujian);
        LogUtils.d("zhujian=" + zhujian);
        upLoad(blPFetalheartmonitor);
    }

    /**
     * 上传文件
     * 
     * @param blPFetalheartmonitor
     *            含声音文件路径和主键的监护记录
     */
    private void upLoad(final BlPFetalheartmonitor blPFetalheartmonitor) {
        final String filePath = blPFetalheartmonitor.getSoundfilepath();

        // onPreExecute shows the progress dialog on the main thread before doInBackground starts,
        // so mProgress exists when progress arrives. onPostExecute dismisses the dialog on either
        // outcome.
        AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected void onPreExecute() {
                onPreExecutes();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                String end = "\r\n";
                String twoHyphens = "--";
                // Fixed multipart boundary: each part starts with --boundary, and the body ends
                // with --boundary--.
                String boundary = "*****";
                // The last path segment is the file name sent to the server.
                String[] strings = filePath.split("/");
                int i = strings.length;
                int result = 0;
                StringBuffer b = new StringBuffer();
                try {

                    // The record key goes in the query string; the file is the only form part.
                    URL url = new URL(GlobalVar.TXUrl
                            + "fetalbeats/BlPFetalheartmonitor/UpdateBlPFetalheartmonitor.action?fetalheartmonitor_id="
                            + blPFetalheartmonitor.getFetalheartmonitor_id());
                    LogUtils.d("sssssss=" + blPFetalheartmonitor.getFetalheartmonitor_id());
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setUseCaches(false);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestProperty("Charset", "UTF-8");
                    con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(15000);
                    DataOutputStream ds = new DataOutputStream(con.getOutputStream());

                    String uuid = UUID.randomUUID().toString();
                    String name;
                    // randomUUID never returns null or empty, so the first branch is always taken
                    // and the name is uuid_filename, URL-encoded.
                    if (!"".equals(uuid) && uuid != null) {

                        name = Utils.URLEncodingString(uuid + "_" + strings[i - 1]);
                    } else {
                        name = Utils.URLEncodingString(strings[i - 1]);

                    }

                    photoPath = name;
                    ds.writeBytes(twoHyphens + boundary + end);
                    ds.writeBytes("Content-Disposition: form-data; "
                            + "name=\"file\";filename=\""
                            + name + "\"" + end);
                    ds.writeBytes(end);
                    long file_length = new File(filePath).length();
                    FileInputStream fStream = new FileInputStream(filePath);
                    /* 设置每次写入1024bytes */
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int length = -1;
                    int count = 0;

                    /* 从文件读取数据至缓冲区 */
                    while ((length = fStream.read(buffer)) != -1) {
                        ds.write(buffer, 0, length);
                        count += length;
                        // A zero-length file produces no progress updates.
                        if (file_length > 0) {
                            // Share of the file bytes written, capped at 99 so 100 never shows
                            // before the server answers; 512 of 2048 bytes gives 25.
                            int progress = (int) (((float) count / (float) file_length) * 100);
                            if (progress == 100) {
                                progress = 99;
                            }
                            publishProgress(progress);
                        }
                    }
                    ds.writeBytes(end);
                    ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

                    fStream.close();

                    ds.flush();
                    // Reading the response completes the request; the whole body is collected
                    // character by character.
                    InputStream is = con.getInputStream();
                    int ch;

                    while ((ch = is.read()) != -1) {
                        b.append((char) ch);
                    }
                    ds.close();
                    // Only a non-empty JSON reply with success true sets result to 1. An empty
                    // reply, false, malformed JSON or any exception, including the 15 s timeouts,
                    // leaves it 0.
                    if (!b.toString().equals("")) {
                        JSONObject resultJson = new JSONObject(b.toString());

                        boolean success = resultJson.getBoolean("success");
                        if (success) {
                            resultJson.getString("result");
                            result = 1;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("超时");
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Success opens the disclaimer page in GeneralActivity with the user id and the
                // record key. Failure asks whether to retry the whole upload or leave the screen.
                if (result == 1) {
                    dialog.dismiss();
                    Intent intent = new Intent(context, GeneralActivity.class);
                    intent.putExtra("URL", GlobalVar.TXUrl + "fetalbeats/BlPFetalheartmonitor/disclaimer.action?userId="
                            + usersId + "&fetalheartmonitor_id=" + zhujian);
                    intent.putExtra("hideTitle", "患者免责声明页面");
                    startActivity(intent);
                } else {
                    dialog.dismiss();
                    AlertDialog.Builder ab = new AlertDialog.Builder(GrivadaHistoryActivity.this);
                    ab.setTitle("提示");
                    ab.setMessage("咨询失败,请检查网络后重新咨询");
                    ab.setPositiveButton("继续咨询", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A retry repeats loadUP and upLoadAll, which creates a new task and a
                            // new dialog.
                            loadUP();
                            upLoadAll();
                        }
                    });
                    ab.setNegativeButton("放弃", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    ab.show();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Runs on the main thread with the percentage passed to publishProgress.
                mProgress.setProgress(values[0]);
            };

        };
        // Each upload runs on its own newly created cached thread pool.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /** 心跳在滑动时序 */
    public void geshihuaTime(int zhuanhuanTime) {
        // Converts a point index to seconds and shows it, and is skipped while everyTime is 0.
        // Index 33 at 0.5 s per point gives 16.5, rounded half up to 17 and shown as 00:17;
        // mlCount becomes 170 so the clock continues from there.
        if (everyTime != 0) {
            oneTime = StringUtil.division(1, everyTime, 5); // 集合的时间/集合的总个数
            huadongTimes = new BigDecimal(String.valueOf(zhuanhuanTime * oneTime)).setScale(0,
                    BigDecimal.ROUND_HALF_UP).intValue();
            int min = huadongTimes / 60;
            int miao = huadongTimes % 60;
            mlCount = huadongTimes * 10;
            tvTime.setText(String.format("%1$02d:%2$02d", min, miao));
        }
    }

    /**
     * Builds the non-cancelable progress dialog whose ProgressBar receives upload progress. It
     * stays up until onPostExecute dismisses it.
     */
    public void onPreExecutes() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在保存中...请勿操作");
        View v = LayoutInflater.from(context).inflate(R.layout.dialogview, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mProgress.startAnimation(hyperspaceJumpAnimation);
        builder.setView(v);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Creates the helper for the local record store, which onResume reads.
     */
    public void initDataBase() {
        taiXinEveryMethod = new TaiXinEveryMethod(context);
    }

    /** 播放事件 1 */
    public void playLocation() {
        // The same button both starts and pauses. Timing comes from everyTime, so saveHandler case
        // 1 must have run first; 2 points per second give oneTime 0.5 s and OneTime 500 ms.
        oneTime = StringUtil.division(1, everyTime, 5); // 集合的时间/集合的总个数
        OneTime = new BigDecimal(String.valueOf(oneTime * 1000))
                .setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        huadongTime = new BigDecimal(String.valueOf(HualeJigedian * oneTime * 1000)).setScale(0,
                BigDecimal.ROUND_HALF_UP).intValue();
        // 加个定时器 传一个集合的坐标给滑动的View去画图

        startTime();
        playHuadong();

        if (ifplay == false) {

            bt_play.setText("暂停");
            // The source is prepared only on the first play, and later plays resume the player. A
            // position chosen by dragging reaches the player through seekTo in onTouchEvent.
            if (iffirst == false) {
                player.reset();
                try {
                    player.setDataSource(file.getAbsolutePath());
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
            // Pausing takes the position from the clock label, not from the player.
            String timeText = tvTime.getText().toString();
            int min = Integer.parseInt(timeText.substring(0, timeText.indexOf(":")));
            int miao = Integer.parseInt(timeText.substring(timeText.indexOf(":") + 1));
            NowTime2 = min * 60 + miao;
            // 清除一下滑动时的 播放和记录
            TimerTasks.cancel();
            TimerTasks = null;
            timer.cancel();
            timer.purge();
            timer = null;

            double dijigedian = StringUtil.division(NowTime2, oneTime, 5);// 当前的时间点 除以时间的量（s）
            // 求出黄点在集合中的位置 如果到最后 则值越界 为集合长度
            HualeJigedian = new BigDecimal(String.valueOf(dijigedian)).setScale(0,
                    BigDecimal.ROUND_HALF_UP).intValue();

            // 暂停播放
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

    /** 滑动 1 */
    public void playHuadong() {

        // Each tick advances one point, scrolls the chart to it and hands the value to the main
        // thread through saveHandler, since the TextView is updated only there. Past the last
        // index the timer stops and the index returns to 0.
        TimerTasks = new TimerTask() {
            @Override
            public void run() {

                // Runs on the timer thread; an index equal to graList.size() marks the end.
                if (HualeJigedian == graList.size() || HualeJigedian > graList.size()) {
                    TimerTasks.cancel();
                    TimerTasks = null;
                    timer.cancel();
                    timer.purge();
                    timer = null;
                    HualeJigedian = 0;
                    Log.d("走了吗", String.valueOf(mView.getScrollX()));
                } else {
                    HualeJigedian++;

                    // arrIndesk是要滑动到的值 everyDianJuli点之间的距离
                    arrIndesk = new BigDecimal(String.valueOf(everyDianJuli + HualeJigedian * everyDianJuli)).setScale(0,
                            BigDecimal.ROUND_HALF_UP).intValue();
                    // Scrolls to the spacing times (index + 1), rounded half up: index 11 at 3 px
                    // spacing gives 3 + 33 = 36.
                    mView.scrollEnd(arrIndesk);
                    Log.d("arrIndesk", String.valueOf(everyDianJuli));
                    try {
                        // After the increment the index can equal the last position plus one; the
                        // catch then keeps the previous value.
                        TextCanshu = String.valueOf(graList.get(HualeJigedian));
                    } catch (IndexOutOfBoundsException e) {

                    }

                    // 滑动时长= 集合点 * 集合总个数的时间 / 集合的长度 注意四舍五入
                    huadongTime = new BigDecimal(String.valueOf(HualeJigedian * oneTime * 1000)).setScale(0,
                            BigDecimal.ROUND_HALF_UP)
                            .intValue();
                    Log.d("滑动时长", String.valueOf(huadongTime));
                    Message msg = new Message();
                    msg.what = 0;
                    saveHandler.sendMessage(msg);
                }
            }
        };
        // A new Timer is needed after any cancel, because a cancelled timer rejects new tasks.
        if (timer == null)
            timer = new Timer();
        // The first tick comes after 1 s, then one every OneTime ms, so the chart moves one point
        // per point-duration of audio.
        timer.schedule(TimerTasks, 1000, OneTime);// 延时1秒后按每个点的时长间隔执行
    }

    private String usersIdIsEmpty() {
        // 从SharedPreferences获取usersId,若获取到的为空则提示用户信息失效，重新登录
        String users_Id = SharedPreferencesUtils.getUserId(context);
        LogUtils.d("users_Id=" + users_Id);
        // A missing or empty id shows a notice whose button only closes it. The value is returned
        // as it is and used later in the disclaimer URL.
        if (users_Id == null || users_Id.isEmpty() || users_Id == "") {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("百灵胎心监护提示");
            builder.setMessage("用户信息丢失,请重新登录");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        return users_Id;
    }

    /** 手势判断 */
    private void getGestures(MotionEvent event) {
        // Works only with two or more pointers and compares the distance between the first two
        // with the last stored distance. A change of more than MIN_MOVE_DISTANCE px, at most once
        // per 100 ms, sets scale to new over old; 300 px after 200 px gives 1.5.
        if (event.getPointerCount() >= 2) {
            Twoorone = 1;
            float x1 = event.getX(0) - event.getX(1);
            float y1 = event.getY(0) - event.getY(1);
            float value = (float) Math.sqrt(x1 * x1 + y1 * y1);

            // The first two-finger sample only stores the distance.
            if (mFingerSpace == 0) {
                mFingerSpace = value;
            } else {
                if ((System.currentTimeMillis() - mStartTime) > 100) {

                    float fingerDistanceChange = value - mFingerSpace;
                    if (Math.abs(fingerDistanceChange) > MIN_MOVE_DISTANCE) {
                        scale = value / mFingerSpace;
                        Log.d("scale", String.valueOf(scale));
                        mStartTime = System.currentTimeMillis();

                        rawX = (int) event.getX();
                        rawY = (int) event.getY();
                        mFingerSpace = value;
                    }
                }
            }
        }

    }

    /** 放大缩小功能 */
    public void suofang() {
        // 当x轴的坐标点的距离小于原图变大成现在的图，需要在点的距离比较
        if (scale > 1) {
            // Spreading the fingers (scale above 1) steps the spacing up one level: quarter to
            // half, half to base, and base stays. Levels are matched by exact equality with
            // everyChangliang, which works because each level is derived from the same division.
            if (everyDianJuli == everyChangliang) {
                // 已经是最大比例
                everyDianJuli = StringUtil.division((MonitorTocoEcgViews.screenWidth / 3), everyTime * 60, 5);
                MonitorTocoEcgViews.setWide(everyDianJuli);
                // setShujubili receives 1, 2 or 4, matching base, half and quarter spacing.
                MonitorTocoEcgViews.setShujubili(1);
                // 求整个显示的蓝色长条的长度
                lineWidth = (int) ((graList.size() - 1) * everyDianJuli);
                showTextToast("已是最大比例");
            } else if (everyDianJuli == (everyChangliang / 2)) {
                everyDianJuli = StringUtil.division((MonitorTocoEcgViews.screenWidth / 3), everyTime * 60, 5);
                MonitorTocoEcgViews.setWide(everyDianJuli);
                MonitorTocoEcgViews.setShujubili(1);
                // 求整个显示的蓝色长条的长度
                lineWidth = (int) ((graList.size() - 1) * everyDianJuli);
                showTextToast("x4");
            } else if (everyDianJuli == (everyChangliang / 4)) {
                everyDianJuli = (StringUtil.division((MonitorTocoEcgViews.screenWidth / 3), everyTime * 60, 5) / 2);
                MonitorTocoEcgViews.setWide(everyDianJuli);
                MonitorTocoEcgViews.setShujubili(2);
                // 求整个显示的蓝色长条的长度
                lineWidth = (int) ((graList.size() - 1) * everyDianJuli);
                showTextToast("x2");
            }
            // lineWidth has changed, so the next release clamps the scroll into the new range.
            mView.invalidate();
        } else {
            // 缩小一倍
            if (everyDianJuli == everyChangliang) {
                // Pinching in steps the spacing down: base to half, half to quarter, and quarter
                // stays.
                everyDianJuli = (StringUtil.division((MonitorTocoEcgViews.screenWidth / 3), everyTime * 60, 5) / 2);
                MonitorTocoEcgViews.setWide(everyDianJuli);
                MonitorTocoEcgViews.setShujubili(2);
                // 求整个显示的蓝色长条的长度
                lineWidth = (int) ((graList.size() - 1) * everyDianJuli);
                showTextToast("x2");
            } else if (everyDianJuli == everyChangliang / 2) {
                everyDianJuli = (StringUtil.division((MonitorTocoEcgViews.screenWidth / 3), everyTime * 60, 5) / 4);
                MonitorTocoEcgViews.setWide(everyDianJuli);
                MonitorTocoEcgViews.setShujubili(4);
                // 求整个显示的蓝色长条的长度
                lineWidth = (int) ((graList.size() - 1) * everyDianJuli);
                showTextToast("x1");
            } else if (everyDianJuli == everyChangliang / 4) {
                everyDianJuli = (StringUtil.division((MonitorTocoEcgViews.screenWidth / 3), everyTime * 60, 5) / 4);
                MonitorTocoEcgViews.setWide(everyDianJuli);
                MonitorTocoEcgViews.setShujubili(4);
                // 求整个显示的蓝色长条的长度
                lineWidth = (int) ((graList.size() - 1) * everyDianJuli);
                showTextToast("已是最小比例");

            }
            mView.invalidate();
        }
    }

    private void showTextToast(String msg) {
        // Reuses one Toast so quick zoom steps replace its text instead of queuing new toasts.
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    /** 音量控制 */
    public void sounds() {

        // The seek bar range matches the music stream's maximum volume and starts at its current
        // level.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekbar_call.setMax(max);
        numCount = max;
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekbar_call.setProgress(currentVolume);

        seekbar_call.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Moving the bar sets both the music and the system stream to the same index, then
            // reads the music stream back so the bar shows the level that was applied.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                seekbar_call.setProgress(currentVolume);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // isScool marks a drag so that the broadcast receiver does not move the bar under
                // the finger.
                isScool = true;

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                isScool = false;
            }
        });
        IntentFilter filter = new IntentFilter(
                "android.media.VOLUME_CHANGED_ACTION");
        // The receiver registered here keeps the bar in step with volume changes made outside the
        // bar.
        registerReceiver(receiver, filter);
    }

    // 实现 BroadcastReceiver 获取广播 得知当前的音量值
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores changes while the user is dragging the bar.
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent
                    .getAction())) {
                if (!isScool) {// 如果不是滑动条改变音量
                    AudioManager audioManager = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);
                    int index = audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekbar_call.setProgress(index);
                }

            }
        }
    };

    /**
     * Helper for the local record store. initDataBase creates it, and onResume creates it again if
     * it is still null.
     */
    private TaiXinEveryMethod taiXinEveryMethod;

    @Override
    protected void onResume() {
        super.onResume();
        if (taiXinEveryMethod == null) {
            taiXinEveryMethod = new TaiXinEveryMethod(context);
        }
        // The record for the key is looked up on every resume. When no record is found, the
        // consult button keeps its current visibility.
        BlPFetalheartmonitor doctorQueryData = taiXinEveryMethod.DoctorQueryData(zhujian);
        LogUtils.d("doctorQueryData=" + doctorQueryData);
        if (doctorQueryData != null) {
            LogUtils.d("doctorQueryData=" + doctorQueryData.toString());
            // ischeck为1时隐藏咨询按钮
            if (doctorQueryData.getIscheck().equals("1")) {
                bt_zixun.setVisibility(View.GONE);
            } else {
                bt_zixun.setVisibility(View.VISIBLE);
            }
        }
    }
}
