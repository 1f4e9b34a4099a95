/*
 * Reads a blood glucose value over Bluetooth LE. The four overrides hand the base class this
 * activity's receiver, device name, status view and service UUID. The receiver enables
 * notifications for the measurement characteristic when services are discovered, prompts the user
 * after a successful write and decodes incoming data with parseMmol. A decoded value is stored in
 * GlobalVar.glyValue and shown, and then the activity finishes. Data that cannot be decoded is
 * ignored, and the screen keeps waiting.
 */
package com.dratemex.healthcare.measureGLY;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.BleActivity;
import com.dratemex.healthcare.util.GlobalVar;

import java.util.List;
import java.util.Locale;

/**
 * 血糖仪测量：扫描并连接血糖仪 "Bluetooth BG"（蓝牙标准血糖服务 0x1808），
 * 收到血糖测量值（特征值 0x2A18）后换算成 mmol/L 写入 GlobalVar.glyValue 并返回。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceScanActivity extends BleActivity {
    public static final String GLUCOSE_SERVICE = "00001808-0000-1000-8000-00805f9b34fb";
    public static final String GLUCOSE_MEASUREMENT = "00002a18-0000-1000-8000-00805f9b34fb";

    private TextView state;
    private TextView tv_gly_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        state = (TextView) findViewById(R.id.state);
        tv_gly_value = (TextView) findViewById(R.id.tv_gly_value);
        ImageButton back = (ImageButton) findViewById(R.id.ib_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                List<BluetoothGattService> services = mBluetoothLeService.getSupportedGattServices();
                // A null service list ends handling of this broadcast without changes.
                if (services == null) {
                    return;
                }
                for (BluetoothGattService service : services) {
                    if (service.getUuid().toString().equalsIgnoreCase(GLUCOSE_SERVICE)) {
                        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                            if (c.getUuid().toString().equalsIgnoreCase(GLUCOSE_MEASUREMENT)) {
                                // Notifications are enabled only for characteristics that match
                                // both the glucose service and the measurement UUID. Other
                                // services are left untouched.
                                mBluetoothLeService.setCharacteristicNotification(c, true);
                            }
                        }
                    }
                }
            } else if ("ACTION_GATT_WRITE_SUCCESS".equals(action)) {
                // Shows entry 2 of the connect_state array, so that resource needs at least three
                // entries or the lookup throws.
                state.setText(getResources().getStringArray(R.array.connect_state)[2]);
                tv_gly_value.setText("请在血糖仪上测量");
            } else if ("ACTION_GATT_DISCONNECTED".equals(action)) {
                state.setText("未连接");
                bleState = -2;
            } else if ("ACTION_DATA_AVAILABLE".equals(action)) {
                String value = parseMmol(intent.getByteArrayExtra("data"));
                // A null result means no concentration or too few bytes, so the activity stays
                // open for another notification.
                if (value != null) {
                    GlobalVar.glyValue = value;
                    tv_gly_value.setText(value + " mmol/L");
                    Toast.makeText(DeviceScanActivity.this, "血糖值：" + value + " mmol/L", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };

    /**
     * 解析血糖测量值（蓝牙血糖服务格式）：flags(1) 序号(2) 时间(7) [时差(2)] 浓度(SFLOAT) ...
     * flags 第1位表示有时差，第2位表示带浓度，第3位为单位（0 kg/L，1 mol/L）。
     * 返回保留一位小数的 mmol/L，没有浓度时返回 null。
     */
    public static String parseMmol(byte[] data) {
        // Null or empty input has no flags byte, so there is nothing to decode.
        if (data == null || data.length < 1) {
            return null;
        }
        int flags = data[0] & 0xFF;
        // Without the concentration bit the record carries no value.
        if ((flags & 0x02) == 0) {
            return null;
        }
        // The concentration follows flags (1 byte), sequence (2) and time (7), so it starts at
        // byte 10, or at byte 12 when the 2-byte time offset is present.
        int offset = (flags & 0x01) != 0 ? 12 : 10;
        // Both bytes of the 16-bit value must be present.
        if (data.length < offset + 2) {
            return null;
        }
        // Little-endian: the low byte comes first.
        int raw = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
        // The low 12 bits are a signed mantissa and the high 4 bits a signed base-10 exponent,
        // each sign-extended from two's complement.
        int mantissa = raw & 0x0FFF;
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        int exponent = raw >> 12;
        if (exponent >= 0x8) {
            exponent -= 0x10;
        }
        double value = mantissa * Math.pow(10, exponent);
        // Example: bytes 0x50 0xB0 give raw 0xB050, mantissa 80 and exponent 11 - 16 = -5, so
        // 0.0008 kg/L. With the unit bit clear, × 100000 gives 80 mg/dL, and / 18 gives "4.4".
        // With the unit bit set, raw 0xC037 is 55 × 10^-4 = 0.0055 mol/L, and × 1000 gives "5.5".
        double mmol = (flags & 0x04) != 0 ? value * 1000 : value * 100000 / 18.0;
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        return String.format(Locale.US, "%.1f", mmol);
    }

    @Override
    public BroadcastReceiver getBroadCastReceiver() {
        return receiver;
    }

    @Override
    public String getDeviceName() {
        return "Bluetooth BG";
    }

    @Override
    public TextView getTipText() {
        return state;
    }

    @Override
    public String getUUID() {
        return GLUCOSE_SERVICE;
    }
}
