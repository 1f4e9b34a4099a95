/*
 * Runs one fetal heart monitoring session with the Bluetooth device picked by the "position"
 * extra. A bound BluetoothService sends text readings of heart rate and battery through mCallback
 * to bluehandler, which parses them, updates the views and feeds the curve drawn by mView. Start
 * clears the session lists, starts a clock and a 500 ms timer that adds the latest rate to the
 * curve, and taps on the movement button record curve positions. Stop ends the recording, builds
 * the audio file path and offers to save. Saving posts a JSON record to the server, and on success
 * stores it locally and opens the history screen.
 */
package com.dratemex.healthcare.gravida;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.db.TaiXinEveryMethod;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 功能描述：孕妇胎心
 */
@SuppressLint({"NewApi", "SimpleDateFormat"})
public class GravidaTaiXinActivity extends Activity {

    // Sorts newest first: when file1 was modified later than file2 it returns -1, so it comes
    // before file2; in every other case it returns 1.
    public class FileComparator implements Comparator<File> {

        public int compare(File file1, File file2) {
            return file1.lastModified() > file2.lastModified() ? -1 : 1;
        }

    }

    // 0 until the first reading arrives. Case 3 of saveHandler sets it to 1, so later readings
    // stop asking to dismiss the waiting dialog.
    private int loading = 0;
    private int stopdianji = 0;
    public BlueToothModel blueToothModel;
    AudioManager audioManager;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothService mBluetoothService = null;
    ArrayList<String> bluetoothsList;
    ArrayAdapter<String> listAdapter;
    private ImageView im_back, im_bluetooth, im_taidong, im_history, im_dianliang;
    private CustomProgressDialog progressDialog;
    private Context context;
    private ProgressBar mProgress;
    private Dialog dialog;
    private SeekBar seekbar_system;
    private TextView tv_taixinlvnumber, tv_taidongnumber, startplay, tvTime, stopPlay, tv_datas;
    // Handed to mView on each transmit call, and emptied when a recording starts and when back is
    // pressed.
    private LinkedList<Listener.TimeData> dataList;
    private MonitorTocoEcgView mView;
    private TaiXinEveryMethod taiXinEveryMethod;
    private int position;
    String taixinTime;
    String taixinlv = null;
    String data;// 根据名字存下的文件路径
    // onCreate picks the device at the index given by the "position" extra.
    List<BluetoothDevice> deviceBt = BluetoothList.run();
    BluetoothDevice mBtDevice;
    Timer timer;
    // Count of movement taps in the current recording, shown in tv_taidongnumber and set back to 0
    // on start.
    private int i = 0;
    String Tiadongstring;
    // Last heart rate that parsed as an integer. If a reading fails to parse, the old value stays,
    // so the curve repeats it.
    int xinlv;
    String TaixinShujudian;
    String taidong;
    Listener.TimeData tdata;
    // Ticks of the elapsed clock. In the 100 ms mode ten ticks make one second.
    private long mlCount = 0;
    private static final String MYTIMER_TAG = "MYTIMER_LOG";
    // Clock period in milliseconds. init picks the display mode from it: 1000 selects whole
    // seconds and 100 selects 100 ms ticks.
    private long mlTimerUnit = 100;
    private Timer time = null;
    private TimerTask task = null;
    private Handler handlerTime = null;
    private Message msg = null;
    // startTime toggles this flag. A call while it is true pauses the clock instead of starting
    // it.
    private boolean bIsRunningFlg = false;
    private static final int SETTING_100MILLISECOND_ID = 103;
    private static final int SETTING_SECOND_ID = 102;
    private int settingTimerUnitFlg = SETTING_100MILLISECOND_ID;
    // 1 from a stop until the next start. While it is 1, readings are not added to mapList, the
    // rate shows "---", and the next start clears the curve.
    private int start = 0;// 是否已结束记录
    // True from bindFhrService until unbindFhrDervice. Back and onDestroy check it so
    // unbindService runs only while bound.
    private boolean flag = false;// 判断是否打开服务
    // True while the user drags the volume bar, so volume broadcasts do not move the bar under the
    // finger.
    private boolean isScool = false;
    int numCount = 0;
    int firstDialog = 0;//第一次低电量标识
    private String photoPath = "";

    // Every rate passed to transmit, one per curve point. Its size at a tap becomes that
    // movement's position, so a tap after 40 points is stored as "40".
    public ArrayList<Integer> graList = GravadaList.run();
    // Rate strings from the readings, joined with commas for the upload and for the local record.
    public ArrayList<String> mapList = XinLvList.run();
    // Tap positions. Starting a recording and a successful upload clear this list.
    ArrayList<String> arrayList = new ArrayList<>();
    // Runs the connection and save steps on the main thread. 1 shows the waiting dialog, 2
    // connects, 3 closes the dialog after the first reading, and 0 ends a recording and asks to
    // save.
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://停止记录
                    // Order matters here. stop resets the clock, and loadUP fills data, the audio
                    // path that the save dialog's upload and the history screen read.
                    stop();//停止记录
                    timer.cancel();
                    timer = null;
                    loadUP();
                    quxianshangchuan();
                    break;
                case 1://等待连接
                    Utils.showProgressDialog(context, progressDialog);
                    break;
                case 2://连接蓝牙
                    connectBlueTooth();
                    break;

                case 3://收到数据后关闭等待弹窗
                    loading = 1;
                    // The dialog closes only once the service reports it is reading. Otherwise it
                    // stays open, and because loading is already 1 this message is not sent again.
                    if (mBluetoothService.getReadingStatus()) {
                        Utils.dismissProgressDialog(progressDialog);
                    }
                    break;
            }
        }

        ;
    };

    // 0 until the first start. While it is 0, each reading draws its own point. After a start
    // MyTask draws every 500 ms instead, so the curve gets two points a second whatever the
    // reading rate.
    int startPaint = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gravida);
        context = this;
        TishiDialog();
        progressDialogInstance();
        // The id is kept even when empty. Only a dialog reports the missing login.
        usersId = usersIdIsEmpty();
        saveHandler.sendEmptyMessage(1);
        initDatabase();
        init();
        position = getIntent().getIntExtra("position", 0);
        mBtDevice = deviceBt.get(position);
        dataList = new LinkedList<Listener.TimeData>();
        saveHandler.sendEmptyMessage(2);
        sounds();
    }

    private String usersId = "";

    public void init() {
        im_taidong = (ImageView) findViewById(R.id.im_taidong);

        tv_taixinlvnumber = (TextView) findViewById(R.id.tv_taixinlvnumber);
        tv_taidongnumber = (TextView) findViewById(R.id.tv_taidongnumber);
        startplay = (TextView) findViewById(R.id.startplay);
        mView = (MonitorTocoEcgView) findViewById(R.id.mview);
        im_dianliang = (ImageView) findViewById(R.id.im_dianliang);
        stopPlay = (TextView) findViewById(R.id.stopPlay);
        seekbar_system = (SeekBar) findViewById(R.id.seekbar_call);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tv_datas = (TextView) findViewById(R.id.tv_datas);
        im_back = (ImageView) findViewById(R.id.im_back);
        tv_datas.setText(getIntent().getStringExtra("datas"));
        bluetoothsList = new ArrayList<String>();

        //胎动
        im_taidong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The counter goes up by one per tap. The stored position is the number of points
                // drawn so far.
                tv_taidongnumber.setText(String.valueOf(++i));
                taidong = String.valueOf(graList.size());
                arrayList.add(taidong);
                mView.addSelfBeat();
            }
        });

        // 开始
        startplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free external storage in whole megabytes as text. Recording needs at least 150.
                String sdAvailableSize = getSDAvailableSize();
                if (Integer.parseInt(sdAvailableSize) >= 150) {
                    startPaint = 1;
                    if (mBluetoothService.getReadingStatus()) {
                        // Cancels a drawing timer left from an earlier recording before a new one
                        // is scheduled.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        tv_taidongnumber.setText("0");
                        mapList.clear();
                        dataList.clear();
                        graList.clear();
                        arrayList.clear();
                        // stop set bIsRunningFlg to false, so this call starts the clock rather
                        // than pausing it.
                        startTime();
                        mBluetoothService.recordStart();
                        Toast.makeText(context, "开始记录", Toast.LENGTH_LONG).show();
                        if (start == 1) {
                            mView.clear();
                            start = 0;
                        }
                        i = 0;
                        startplay.setVisibility(View.GONE);
                        stopPlay.setVisibility(View.VISIBLE);
                        timer = new Timer();
                        // MyTask runs at once and then every 500 ms on the timer's own thread,
                        // adding the current xinlv to the curve each time.
                        timer.schedule(new MyTask(), 0, 500);
                    } else {
                        Toast.makeText(context, "服务未连接", Toast.LENGTH_LONG).show();
                    }
                } else if (Integer.parseInt(sdAvailableSize) < 150) {
                    AlertDialog.Builder aBuilder = new AlertDialog.Builder(GravidaTaiXinActivity.this);
                    aBuilder.setTitle("百灵胎心监护提示");
                    aBuilder.setMessage("您的手机内存不足,请清理后再录制");
                    aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    aBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    aBuilder.show();
                }

            }


        });

        // 结束
        stopPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopdianji = 1;
                mBluetoothService.recordFinished();
                start = 1;
                tv_taixinlvnumber.setText("---");
                // Captured before stop resets the clock text, because this string is the duration
                // that gets uploaded and stored.
                taixinTime = (String) tvTime.getText();
                startplay.setVisibility(View.VISIBLE);
                stopPlay.setVisibility(View.GONE);
                // The clock shows "mm:ss", so "00:00" means not even one whole second was counted.
                // Then the session is only stopped and nothing is offered for saving.
                if (taixinTime.endsWith("00:00")) {
                    stop();
                    timer.cancel();
                    timer = null;
                    Toast.makeText(context, "录制时间过短，无法上传", Toast.LENGTH_LONG).show();
                } else {
                    // Handled by case 0 of saveHandler, which also cancels the drawing timer.
                    saveHandler.sendEmptyMessage(0);
                }


            }
        });

        // 返回键
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (flag) {
                    unbindFhrDervice();
                }
                finish();
            }
        });

        // 时间
        if (1000 == mlTimerUnit) {
            settingTimerUnitFlg = SETTING_SECOND_ID;
            tvTime.setText(R.string.init_time_second);
        } else if (100 == mlTimerUnit) {
            settingTimerUnitFlg = SETTING_100MILLISECOND_ID;
            tvTime.setText(R.string.init_time_100millisecond);
        }

        // Each tick adds one to mlCount and redraws the clock. In 100 ms mode, mlCount 754 gives
        // 75 seconds, which is 1 minute 15 and is shown as "01:15".
        handlerTime = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mlCount++;
                        int totalSec = 0;
                        if (SETTING_SECOND_ID == settingTimerUnitFlg) {
                            totalSec = (int) (mlCount);
                        } else if (SETTING_100MILLISECOND_ID == settingTimerUnitFlg) {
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
                            // Fallback without zero padding, such as "1:5".
                            tvTime.setText(min + ":" + sec);
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    // Creates the clock timer if none exists. A TimerTask can be scheduled only once, so a fresh
    // task is built after each cancel, and the pause path sets task to null for that reason. The
    // first call marks the clock as running and a second call while running pauses it.
    public void startTime() {
        if (null == time) {
            if (null == task) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // The first tick uses a new Message and later ticks take one from the
                        // pool. msg keeps the last one so its what can be used to remove pending
                        // ticks.
                        if (null == msg) {
                            msg = new Message();
                        } else {
                            msg = Message.obtain();
                        }
                        msg.what = 1;
                        handlerTime.sendMessage(msg);
                    }
                };
            }
            // Daemon timer, so its thread does not keep the process alive. The first tick comes
            // one unit after the start and then one every unit.
            time = new Timer(true);
            time.schedule(task, mlTimerUnit, mlTimerUnit);
        }
        if (!bIsRunningFlg) {
            // 计时开始
            bIsRunningFlg = true;
        } else {
            // 计时暂停
            try {
                bIsRunningFlg = false;
                task.cancel();
                task = null;
                time.cancel();
                time.purge();
                time = null;
                // Drops ticks already queued, so a paused clock does not move on.
                handlerTime.removeMessages(msg.what);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Cancels the clock if it runs. Then it always sets the count to zero, clears the running flag
    // and shows the initial text again.
    public void stop() {
        if (null != time) {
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

    // 设置蓝牙连接
    public void connectBlueTooth() {
        // There are three outcomes. If not bound yet, the service is bound. If already reading,
        // this is only reported. Otherwise the connection is cancelled and restarted to try again.
        if (mBtDevice != null) {
            if (mBluetoothService == null) {
                Toast.makeText(this, getResources().getString(R.string.bluetooth_service_start), Toast.LENGTH_SHORT).show();
                bindFhrService();
            } else if (mBluetoothService.getReadingStatus()) {
                Toast.makeText(this, getResources().getString(R.string.device_connected), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.device_connectting), Toast.LENGTH_SHORT).show();
                mBluetoothService.cancel();
                mBluetoothService.start();
            }
        } else {
            // Without a selected device the service is never bound, so Start later finds no
            // service.
            Toast.makeText(this, getResources().getString(R.string.no_device_select), Toast.LENGTH_SHORT).show();
        }
    }

    // flag is set before the bind. The service arrives later, asynchronously, in
    // mSCon.onServiceConnected.
    private void bindFhrService() {
        flag = true;
        Intent bindIntent = new Intent(this, BluetoothService.class);
        this.bindService(bindIntent, mSCon, Context.BIND_AUTO_CREATE);
    }

    // Clears the reference so connectBlueTooth would bind again.
    private void unbindFhrDervice() {
        flag = false;
        unbindService(mSCon);
        mBluetoothService = null;
    }

    // 启动一个Service来获取数据
    private ServiceConnection mSCon = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The device and callback are handed over before start, so the first readings already
            // reach mCallback.
            mBluetoothService = ((BluetoothService.BluetoothBinder) service).getService();
            mBluetoothService.setBluetoothDevice(mBtDevice);
            mBluetoothService.setCallback(mCallback);
            mBluetoothService.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service is lost. connectBlueTooth then takes the bind path again.
            mBluetoothService = null;
        }
    };

    // BluetoothService返回结果的处理
    BluetoothService.Callback mCallback = new BluetoothService.Callback() {
        // Passes the text to bluehandler as what 10 under the key "infor", so parsing and view
        // updates run on the handler's looper, which is the main thread where the activity built
        // it.
        public void dispInfor(String infor) {
            //收到的心率和电量信息
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.clear();
            bundle.putString("infor", infor);
            msg.setData(bundle);
            msg.what = 10;
            bluehandler.sendMessage(msg);
        }

        @Override
        public void dispServiceStatus(String sta) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.clear();
            bundle.putString("status", sta);
            msg.setData(bundle);
            msg.what = 11;
            bluehandler.sendMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that sounds registered, then stops both timers and unbinds if
        // still bound.
        unregisterReceiver(receiver);
        if (timer != null) {
            timer.cancel();
        }
        if (time != null) {
            time.cancel();
        }
        if (flag) {
            unbindFhrDervice();
        }
        super.onDestroy();
    }

    // Created as a field while the activity is built, so it runs on the main looper. Case 10
    // handles readings and case 11 handles service status.
    private Handler bluehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10: //收到数据
                    if (loading == 0) {
                        //首次收到数据时关闭等待弹窗
                        saveHandler.sendEmptyMessage(3);
                    }
                    String infor = msg.getData().getString("infor");
                    // The rate is the text before the first "电" and the battery level is the text
                    // after the first "量". For "140电量3" that gives "140" and "3".
                    taixinlv = infor.substring(0, infor.indexOf("电"));
                    String dianliang = infor.substring(infor.indexOf("量") + 1);
                    // Readings are kept until a recording stops. The list is emptied on start, on
                    // back, or after a successful upload, so it holds the readings of the last
                    // recording.
                    if (start == 0) {
                        mapList.add(taixinlv.trim());
                    }
                    // Checked in the order 0 to 4 with contains, so any level text holding "0"
                    // shows the empty battery. Only the first empty reading opens the warning.
                    if (dianliang.contains("0")) {
                        if (firstDialog == 0) {
                            dianliangDiaog();
                        }
                        im_dianliang.setBackground(getResources().getDrawable(R.drawable.battery0));
                    } else if (dianliang.contains("1")) {
                        im_dianliang.setBackground(getResources().getDrawable(R.drawable.battery1));
                    } else if (dianliang.contains("2")) {
                        im_dianliang.setBackground(getResources().getDrawable(R.drawable.battery2));
                    } else if (dianliang.contains("3")) {
                        im_dianliang.setBackground(getResources().getDrawable(R.drawable.battery3));
                    } else if (dianliang.contains("4")) {
                        im_dianliang.setBackground(getResources().getDrawable(R.drawable.battery4));
                    }

                    // After a stop the rate view shows "---" even though readings keep arriving.
                    if (start == 1) {
                        tv_taixinlvnumber.setText("---");
                    } else {
                        tv_taixinlvnumber.setText(taixinlv);
                    }
                    try {
                        // Parses the trimmed text, so " 140" gives 140. On failure xinlv keeps the
                        // previous rate.
                        xinlv = Integer.parseInt(taixinlv.trim());
                    } catch (NumberFormatException e) {
                    }
                    // Before the first start each reading draws one point. Afterwards MyTask does
                    // the drawing.
                    if (startPaint == 0) {
                        transmit();
                    }

                    break;

                case 11:
                    String status = msg.getData().getString("status");
                    break;

                default:
                    break;
            }
        }
    };

    //把当前心率加入曲线
    public void transmit() {
        try {
            mView.setDataList(dataList);
        } catch (NullPointerException e) {

        }

        graList.add(xinlv);
        Listener.TimeData t = new Listener.TimeData(xinlv);
        mView.addBeat(t);
    }

    //电池低电量显示
    public void dianliangDiaog() {
        firstDialog = 1;
        new AlertDialog.Builder(this).setTitle("警告")//标题
                .setMessage("胎心仪器电量不足，请及时充电！")//内容
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//确定按钮
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//取消按钮
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    // Returns the name of the newest entry in the data folder. It returns "" when that path is a
    // plain file, or when listing it gives null or nothing.
    public String getDatas() {
        String data = "";
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/luckcome/data/");
        if (file != null && file.isFile()) {
            data = "";
        } else {
            File[] fl = file.listFiles();
            if (fl != null && fl.length > 0) {
                List<File> fileList = new ArrayList<File>();
                for (int i = 0; i < fl.length; i++) {
                    fileList.add(fl[i]);
                }
                Collections.sort(fileList, new FileComparator());
                data = fileList.get(0).getName();
            }
        }
        return data;
    }

    // Deletes each direct entry of the data folder.
    public void delete() {
        File ff = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/luckcome/data/");
        for (File file : ff.listFiles()) {
            file.delete();
        }

    }

    // Builds the path of this recording's audio file from the service's fileName and keeps it in
    // data for the save callback and the history screen.
    public void loadUP() {

        String fileName = mBluetoothService.fileName;
        data = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + "luckcome" + "/" + "data" + "/" + fileName + ".wav";
    }


    // Movement positions and rates are sent as comma lists: taps at 12 and 40 give "12,40", and
    // rates "138","140" give "138,140". The tap count text is sent both as the movement number and
    // as isnormal. The server result counts as a key only when success is true.
    public void upLoadTX() {
        String url = GlobalVar.TXUrl + "fetalbeats/BlPFetalheartmonitor/createBlPFetalheartmonitor.action";
        Tiadongstring = TextUtils.join(",", arrayList);
        BlPFetalheartmonitor blPFetalheartmonitor = new BlPFetalheartmonitor();
        blPFetalheartmonitor.setUserid(usersId);
        String str = TextUtils.join(",", mapList);
        blPFetalheartmonitor.setImgfilepath(str);
        blPFetalheartmonitor.setMovement_number((String) tv_taidongnumber.getText());
        String taidongstr = TextUtils.join(",", arrayList);
        blPFetalheartmonitor.setFetal_position(taidongstr);
        blPFetalheartmonitor.setMonitortime(taixinTime);
        blPFetalheartmonitor.setIsnormal(tv_taidongnumber.getText().toString());
        Gson gson = new Gson();
        String json = gson.toJson(blPFetalheartmonitor);
        LogUtils.d(json);

        Utils.post(context, url, json, new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onSuccess(String result, Boolean success, String msg) {
                if (success) {
                    // The server result is kept as the record key. It is stored locally with the
                    // creation time and "0", and passed on to the history screen.
                    String serverkey = result;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String createtime = simpleDateFormat.format(new Date());
                    String txValue = TextUtils.join(",", mapList);
                    String tdValue = tv_taidongnumber.getText().toString();
                    taiXinEveryMethod.StopInsertData(txValue, tdValue, taixinTime, Tiadongstring, data, createtime, "0", serverkey);
                    // Closes the saving dialog that onPreExecutes created, so this path needs
                    // onPreExecutes to have run first.
                    dialog.dismiss();
                    // Besides start (and back for the readings), the lists are cleared here, so a
                    // retry from a failure dialog posts the same data again.
                    mapList.clear();
                    arrayList.clear();
                    Intent intent = new Intent(context, GrivadaHistoryActivity.class);
                    intent.putExtra("time", taixinTime);
                    intent.putExtra("dataFile", data);
                    intent.putExtra("taidong", tv_taidongnumber.getText().toString());
                    intent.putExtra("taidongzuobiao", Tiadongstring);
                    intent.putExtra("TaixinID", TaixinShujudian);
                    intent.putExtra("zhujian", serverkey);
                    intent.putExtra("dataloction", data);
                    startActivity(intent);
                } else {
                    dialog.dismiss();
                    AlertDialog.Builder ab = new AlertDialog.Builder(GravidaTaiXinActivity.this);
                    ab.setTitle("提示");
                    ab.setMessage("保存失败,请检查网络后重新保存");
                    ab.setPositiveButton("重新保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Posts again with the lists as they are, since only a successful save
                            // clears them.
                            upLoadTX();
                        }
                    });
                    ab.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Giving up clears the curve only. The lists stay until the next start
                            // or back.
                            mView.clear();
                        }
                    });
                    ab.show();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                // A request failure offers the same retry or discard choice as an unsuccessful
                // result.
                dialog.dismiss();
                AlertDialog.Builder ab = new AlertDialog.Builder(GravidaTaiXinActivity.this);
                ab.setTitle("提示");
                ab.setMessage("保存失败,请检查网络后重新保存");
                ab.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upLoadTX();
                    }
                });
                ab.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mView.clear();
                    }
                });
                ab.show();
            }

            @Override
            public void onCancelled() {
                // A cancelled request offers the same choice. Here discard clears the curve
                // without dismissing the dialog itself.
                dialog.dismiss();
                AlertDialog.Builder ab = new AlertDialog.Builder(GravidaTaiXinActivity.this);
                ab.setTitle("提示");
                ab.setMessage("保存失败,请检查网络后重新保存");
                ab.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upLoadTX();
                    }
                });
                ab.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mView.clear();
                    }
                });


                ab.show();
            }
        });
    }

    // The prompt cannot be dismissed without choosing. Save shows the saving dialog first and then
    // uploads, and discard only clears the curve.
    public void quxianshangchuan() {
        new AlertDialog.Builder(this).
                setTitle("百灵胎心监护")//标题
                .setCancelable(false)
                .setPositiveButton("保存", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPreExecutes();
                        upLoadTX();
                    }
                }).setNegativeButton("放弃", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mView.clear();
            }
        }).show();
    }

    // Stores the new dialog in the field that the upload callbacks dismiss. It cannot be cancelled
    // by back or by touching outside, so the user waits for the result.
    public void onPreExecutes() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在保存中...请勿操作");
        View v = LayoutInflater.from(context).inflate(R.layout.dialogview, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        mProgress.startAnimation(hyperspaceJumpAnimation);
        builder.setView(v);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    // Back clears the curve and rate lists and unbinds before finishing. It still returns the
    // superclass result for the key.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                graList.clear();
                dataList.clear();
                mapList.clear();
                if (flag) {
                    unbindFhrDervice();
                }
                GravidaTaiXinActivity.this.finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Must run before any save, because the success callback writes the record through this
    // object.
    public void initDatabase() {
        taiXinEveryMethod = new TaiXinEveryMethod(context);
    }

    /**
     * 获得SD卡剩余存储空间大小
     *
     * @return MB
     */
    private String getSDAvailableSize() {
        String type = Environment.getExternalStorageState();
        String availableSize = "0";
        if (Environment.MEDIA_MOUNTED.equals(type)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            long availableBlocks = statFs.getAvailableBlocks();
            Log.d("", "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + totalBlocks * blockSize / 1024 / 1024 + "MB");
            Log.d("", "可用的block数目：:" + availableBlocks + ",剩余空间:" + availableBlocks * blockSize / 1024 / 1024 + "MB");
            // Free space in whole megabytes as text: 51200 available blocks of 4096 bytes give
            // "200". Returns "0" when storage is not mounted.
            availableSize = availableBlocks * blockSize / 1024 / 1024 + "";
        }
        return availableSize;
    }


    //判断是否登录
    private String usersIdIsEmpty() {
        String users_Id = SharedPreferencesUtils.getUserId(context);
        LogUtils.d("users_Id=" + users_Id);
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


    //声音控制
    public void sounds() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekbar_system.setMax(max);
        numCount = max;
        int currentVolue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekbar_system.setProgress(currentVolue);
        //拖动监听
        seekbar_system.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean b) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, 0);
                int currentVolue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                seekbar_system.setProgress(currentVolue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isScool = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isScool = false;
            }
        });
        // Registered here and unregistered in onDestroy, so it keeps the bar in step with hardware
        // volume keys while the screen exists.
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(receiver, filter);
    }

    //声音变化监听
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                if (!isScool) {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int currentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    seekbar_system.setProgress(currentVolumn);
                }
            }
        }
    };

    /**
     * Function : 用于实例dialog
     */
    private void progressDialogInstance() {
        // Created only once. The same instance is shown while connecting and dismissed after the
        // first reading.
        if (null == progressDialog) {
            progressDialog = CustomProgressDialog.createDialog(context);
        }
    }

    // Shown when the screen opens and closed only by its button. It explains the movement button
    // and how long a measurement should last.
    public void TishiDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog
                .Builder(context);
        builder.setMessage("检测过程中，如果感到胎动，点击屏幕上的胎动按钮，连续的胎动算一次。每次监测请保持在15分钟以上，保证探头的良好接触，胎心曲线清晰完整，以便医生解读");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // Runs on the Timer thread and adds the latest rate as a curve point each time it fires, every
    // 500 ms while recording.
    class MyTask extends TimerTask {

        @Override
        public void run() {
            transmit();

        }
    }

}
