/*
 * Drives a Bluetooth LE blood-pressure measurement screen and returns the final readings to its
 * caller. GATT events arrive through mGattUpdateReceiver: service discovery subscribes to the
 * notify characteristic and keeps the write characteristic, and each incoming packet goes to
 * doWithData, which reads a header type and builds an Error, Data, Msg or Pressure bean. Once the
 * state label reads 已连接, a start click goes through toShowDataPage, which writes the start command
 * and switches to the measuring panel. Pressure beans then move the live gauge, and a Data bean
 * fills the result panel and enables saving. The before, measuring and finished panels are shown
 * one at a time, and save sends sys, dia and pul back with RESULT_OK.
 */
package com.dratemex.healthcare.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Data;
import com.dratemex.healthcare.model.Head;
import com.dratemex.healthcare.model.IBean;
import com.dratemex.healthcare.model.Msg;
import com.dratemex.healthcare.model.Pressure;
import com.dratemex.healthcare.util.CodeFormat;
import com.dratemex.healthcare.util.HeartBeatAnimationUtil;
import com.dratemex.healthcare.util.SampleGattAttributes;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Activity - 血压测量
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleMeasureActivity extends BleActivity {
    private TextView state;
    private TextView sdp;
    private TextView dia;
    private TextView sys;
    private TextView pul;
    private TextView error;
    private ImageView bluetooth;
    private Button start;
    private Button save;
    private ProgressBar progressbar;
    /**
     * Activity reference kept so onError can show its Toast from inside the receiver callbacks.
     */
    private Context context;
    private ImageView iv_sdp;
    private View rl_before_measure;
    private View rl_measuring;
    private View rl_finish_measure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_ble_measure);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        state = (TextView) findViewById(R.id.state);
        start = (Button) findViewById(R.id.start);
        save = (Button) findViewById(R.id.save);
        sdp = (TextView) findViewById(R.id.sdp);
        sys = (TextView) findViewById(R.id.sys);
        dia = (TextView) findViewById(R.id.dia);
        pul = (TextView) findViewById(R.id.pul);
        error = (TextView) findViewById(R.id.error);
        iv_sdp = (ImageView) findViewById(R.id.iv_sdp);
        bluetooth = (ImageView) findViewById(R.id.blue);
        progressbar = (ProgressBar) findViewById(R.id.progress);
        rl_before_measure = findViewById(R.id.rl_before_measure);
        rl_measuring = findViewById(R.id.rl_measuring);
        rl_finish_measure = findViewById(R.id.rl_finish_measure);
        // Gauge range is 0..300; onReceive feeds the raw Pressure value into it, so a value above
        // 300 leaves the bar full.
        progressbar.setMax(300);
        start.setOnClickListener(StartClick);
        save.setOnClickListener(SaveClick);
        HeartBeatAnimationUtil.with(iv_sdp).after(400).start();
        // Save stays disabled until onReceive gets a Data result, and onError disables it again.
        save.setEnabled(false);
    }

    private View.OnClickListener StartClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isFastDoubleClick()) // 过滤快速双击
                return;

            if (!mBluetoothAdapter.isEnabled()) {
                showBleDialog();
            } else {
                LogUtils.d("bleState:" + bleState);
                // Connection state is read back from the label text that onMessage and the
                // receiver write, so this string must match the R.array.connect_state entry
                // exactly.
                if (state.getText().toString().equals("已连接")) {
                    bluetooth.setImageResource(R.drawable.bluetooth);
                    if (isRecivced) {
                        isRecivced = false;
                    } else {
                        // isClickOn arms toShowDataPage, which ignores calls unless the flag is
                        // set and clears it after one write.
                        isClickOn = true;
                        toShowDataPage();
                    }
                } else {
                    // bleState is inherited and each tested value gets its own Toast; -2 is what
                    // the receiver stores on disconnect, and it also restarts scanning; any other
                    // value gives no feedback.
                    if (bleState == 0) {
                        Toast.makeText(getApplicationContext(), "蓝牙正在扫描中，请确保您的设备已打开", Toast.LENGTH_SHORT).show();
                    }
                    if (bleState == 1) {
                        Toast.makeText(getApplicationContext(), "蓝牙正在连接中，请稍等", Toast.LENGTH_SHORT).show();
                    }
                    if (bleState == -2) {
                        startScan();
                        Toast.makeText(getApplicationContext(), "蓝牙已断开，正在重新扫描", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    };

    private View.OnClickListener SaveClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Readings go back as the label strings, not numbers, under the keys sys, dia and pul.
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("sys", sys.getText().toString());
            bundle.putString("dia", dia.getText().toString());
            bundle.putString("pul", pul.getText().toString());
            data.putExtras(bundle);
            setResult(Activity.RESULT_OK, data);
            finish();

        }
    };

    /**
     * Static, so the debounce window is shared by every instance of this activity within the
     * process.
     */
    private static long lastClickTime;

    /**
     * Returns true when less than 1500 ms have passed since the last accepted click; dropped
     * clicks do not move lastClickTime. Example: accepted at 1000, a click at 2000 gives 1000 ms
     * and is dropped, a click at 2600 gives 1600 ms and is accepted. A zero or negative gap is
     * accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private boolean backStop;
    private boolean isRecivced;
    /**
     * Found by displayGattServices; toShowDataPage writes the start command into it, so discovery
     * must have stored it first.
     */
    private BluetoothGattCharacteristic gattCharacteristicWrite;

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Actions are compared as plain strings; the connected action and the custom
            // disconnected action arrive here but trigger nothing.
            if ("ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // 获得服务
                displayGattServices(mBluetoothLeService.getSupportedGattServices());

            } else if ("ACTION_DATA_AVAILABLE".equals(action)) {
                LogUtils.i("ble get data ");
                Bundle ex = intent.getExtras();
                byte[] data = ex.getByteArray("data");
                LogUtils.i(Arrays.toString(data));

                doWithData(data);
            } else if ("ACTION_GATT_DISCONNECTED".equals(action)) {
                state.setText("未连接");
                bluetooth.setImageResource(R.drawable.bluetoothno);
                // -2 is the value StartClick checks to restart scanning on the next press.
                bleState = -2;

            } else if ("ACTION_GATT_CONNECTED".equals(action)) {

            } else if ("ACTION_GATT_WRITE_SUCCESS".equals(action)) {

                // The write confirmation becomes a Msg with code 2, which onMessage uses as an
                // index into R.array.connect_state to relabel the state; bleState 3 is not one of
                // the values StartClick reports on.
                mState = 2;
                onMessage(new Msg(mState, ""));
                backStop = false;
                isRecivced = false;
                bleState = 3;

            } else if ("com.example.urionapp.disconnected".equals(action)) {

            }
        }
    };

    private boolean RecievedDataFix;
    private int mState;
    protected boolean isClickOn;

    /**
     * 展示蓝牙的所有服务
     *
     * @param gattServices
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // A null list leaves the notify subscription and the write characteristic unchanged.
        if (gattServices == null) {
            return;
        }

        // Loops through available GATT Services.
        Iterator<BluetoothGattService> itm_blue = gattServices.iterator();

        while (itm_blue.hasNext()) {
            BluetoothGattService gattService = itm_blue.next();
            String uuid = gattService.getUuid().toString();
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

            // Only the service matching SERVICE_UU is searched; inside it the notify
            // characteristic gets notifications enabled and the write characteristic is kept for
            // the start command.
            if (uuid.equalsIgnoreCase(SampleGattAttributes.SERVICE_UU)) {
                Iterator<BluetoothGattCharacteristic> itm_gatt = gattCharacteristics.iterator();
                while (itm_gatt.hasNext()) {
                    BluetoothGattCharacteristic gatt = itm_gatt.next();
                    String uuid1 = gatt.getUuid().toString();
                    if (uuid1.equalsIgnoreCase(SampleGattAttributes.NOTIFY_UU)) {
                        mBluetoothLeService.setCharacteristicNotification(gatt, true);
                    }

                    if (uuid1.equalsIgnoreCase(SampleGattAttributes.WRITE_UU)) {
                        gattCharacteristicWrite = gatt;
                    }

                }
            }
        }
    }

    /**
     * 分析蓝牙传来的数据
     */
    private void doWithData(byte[] buffer) {
        LogUtils.i("buffer - length:" + buffer.length);
        // Packets shorter than 6 bytes are dropped before CodeFormat turns them into the int
        // values every bean parses.
        if (buffer.length < 6)
            return;
        Head head = new Head();
        int[] values = CodeFormat.bytesToHexStringTwo(buffer, 6);
        // The same values array is parsed twice, first for the header type and then by the bean
        // chosen from it.
        head.analysis(values);
        LogUtils.i("head - type:" + head.getType());
        // Each known header type builds its own bean: 253 Error goes to onError, while 252 Data, 6
        // Msg and 251 Pressure go to onReceive. A Msg only reaches onReceive's default branch, so
        // it changes nothing, and any other type is ignored.
        if (head.getType() == 253) {
            com.dratemex.healthcare.model.Error error = new com.dratemex.healthcare.model.Error();
            error.analysis(values);
            error.setHead(head);
            onError(error);
        }

        if (head.getType() == 252) {
            Data data = new Data();
            data.analysis(values);
            data.setHead(head);
            onReceive(data);
        }

        if (head.getType() == 6) {
            Msg msg = new Msg();
            msg.analysis(values);
            msg.setHead(head);
            onReceive(msg);
        }

        if (head.getType() == 251) {
            Pressure pressure = new Pressure();
            pressure.analysis(values);
            pressure.setHead(head);
            onReceive(pressure);
        }
    }

    /**
     * 显示连接状态
     *
     * @param msg
     */
    public void onMessage(Msg msg) {
        LogUtils.i("onMessage - head:" + msg.getHead() + "; msg_code ：" + msg.getMsg_code());
        // Only messages without a head change the label; the code picks the connect_state entry by
        // index, so it must lie within that array.
        if (msg.getHead() == null) {
            state.setText(getResources().getStringArray(R.array.connect_state)[msg.getMsg_code()]);
            if (state.getText().toString().equals("连接中...")) {
                Toast.makeText(this, "配对中，请稍等...", Toast.LENGTH_SHORT).show();
            }
            if (state.getText().toString().equals("已连接")) {
                bluetooth.setImageResource(R.drawable.bluetooth);
                // Reaching 已连接 calls toShowDataPage, which sends the start command only if a start
                // click armed isClickOn.
                toShowDataPage();

            }
        }
    }

    /**
     * 异常处理
     *
     * @param receivedError
     */
    public void onError(com.dratemex.healthcare.model.Error receivedError) {
        // Broadcasts the custom disconnected action, which this activity's own receiver takes no
        // action on.
        sendBroadcast(new Intent("com.example.urionapp.disconnected"));
        String err_msg = "";
        // Codes 1, 2, 3, 5 and 12 share the wear-and-retry message, 11 is low battery and 14 a
        // device fault; any other code leaves err_msg empty, so an empty Toast and label are
        // shown.
        switch (receivedError.getError()) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 12:
                err_msg = "不正确的测量，请安说明佩戴血压计，保持平静重新测量.";
                break;
            case 11:
                err_msg = "电量低，请更换电池";
                break;
            case 14:
                err_msg = "血压计异常，请联系供货商";
                break;
        }
        Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
        error.setText(err_msg);
        // Start is re-enabled for another attempt, and save is disabled so no reading is returned
        // from a failed run.
        start.setEnabled(true);
        save.setEnabled(false);
    }

    public void onReceive(IBean bean) {
        switch (bean.getHead().getType()) {
            case 251: {
                // Panels switch only on the first packet of each phase; later packets just update
                // the values.
                if (rl_measuring.getVisibility() == View.GONE) {
                    rl_before_measure.setVisibility(View.GONE);
                    rl_finish_measure.setVisibility(View.GONE);
                    rl_measuring.setVisibility(View.VISIBLE);
                }
                int pressure = ((Pressure) bean).getPressure();
                // The label shows getPressureHL while the progress bar gets getPressure, on the
                // 0..300 scale set in initViews.
                sdp.setText(((Pressure) bean).getPressureHL() + "");
                progressbar.setProgress(pressure);
            }
            break;
            case 252: {

                if (rl_finish_measure.getVisibility() == View.GONE) {
                    rl_before_measure.setVisibility(View.GONE);
                    rl_measuring.setVisibility(View.GONE);
                    rl_finish_measure.setVisibility(View.VISIBLE);
                }
                Data data = (Data) bean;
                int sys = data.getSys();
                int dia = data.getDia();
                int pul = data.getPul();
                this.sys.setText(sys + "");
                this.dia.setText(dia + "");
                this.pul.setText(pul + "");
                // After the result the custom disconnected action is sent and both buttons are
                // enabled, so the user can save or measure again.
                sendBroadcast(new Intent("com.example.urionapp.disconnected"));
                save.setEnabled(true);
                start.setEnabled(true);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 跳转到测量界面
     */
    private void toShowDataPage() {
        // The flag is cleared before writing, so any further call, such as the one onMessage makes
        // on reaching 已连接, does nothing until the next start click.
        if (isClickOn) {
            byte[] b = {-3, -3, -6, 5, 13, 10};
            isClickOn = false;
            gattCharacteristicWrite.setValue(b);
            mBluetoothLeService.getmBluetoothGatt().writeCharacteristic(gattCharacteristicWrite);
            RecievedDataFix = true;
            // The UI is reset to the measuring panel at zero before any Pressure packet arrives;
            // start and save stay disabled until a Data result or onError re-enables them.
            rl_before_measure.setVisibility(View.GONE);
            rl_finish_measure.setVisibility(View.GONE);
            rl_measuring.setVisibility(View.VISIBLE);
            sdp.setText("0");
            progressbar.setProgress(0);
            start.setEnabled(false);
            save.setEnabled(false);

        }
    }

    /**
     * 设置广播接收者
     */
    @Override
    public BroadcastReceiver getBroadCastReceiver() {
        return mGattUpdateReceiver;
    }

    /**
     * 返回蓝牙设备名字
     */
    @Override
    public String getDeviceName() {
        return "Bluetooth BP";
    }

    /**
     * 返回文字显示框
     */
    @Override
    public TextView getTipText() {
        // Returns the state label, the same view whose text StartClick compares with 已连接.
        return state;
    }

    /**
     * 获取SERVICE_UUID
     */
    @Override
    public String getUUID() {
        // Same service UUID that displayGattServices matches when picking the characteristics.
        return SampleGattAttributes.SERVICE_UU;
    }
}
